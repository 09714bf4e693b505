/*
 * Settings screen for font size and whether history is recorded, with a link to an about screen.
 * initViews binds the views, registers click handling, and checks the radio button for the stored
 * font size before attaching the checked-change listener, so that initial check saves nothing. On
 * each font change the preference is written first, then all three radio backgrounds are redrawn
 * from the stored value. The history toggle writes its state on every click.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PrefsHelper;
import com.kk.poem.stats.LogUtil;
import com.kk.poem.util.ErrorReporter;
import com.kk.poem.util.StorageUtils;

/**
 * 系统设置界面
 */
public class SettingActivity extends BasicActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	// 分别为title、字体大小、下载功能包、关闭和关于
	private ImageButton closeButton;
	private TextView titleTv;
	private TextView fontSizeTitle;
	private TextView fontSizeDetail;
	
	
	// 字体设置RadioGroup
	private RadioGroup fontSizeGroup;
	
	private TextView recordHistoryTv;
	private TextView recordHistoryDetailTv;
	
	// 是否记录历史记录ToggleButton
	private ToggleButton recordHistoryToggle;
	
	private TextView downloadTv;
	private TextView downloadDetailTv;
	
	// 扩展功能包下载按钮
	private RelativeLayout downloadButton;
	private TextView feedbackTv;
	private TextView feedbackDetailTv;
	private TextView feedbackQunTv;
	
	private TextView aboutTv;
	private RelativeLayout aboutButton;
	private Button extraButton;
	private Button guliButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.onPageResume(this);
		LogUtil.onEvent(this, "setting_resume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.onPagePause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		// 点击关闭按钮退出设置界面
		if (v.equals(closeButton)) {
			// Each registered view is matched by equals against the fields bound in initViews.
			finish();
		} else if (v.equals(recordHistoryToggle)) {
			// Saves the toggle's new checked state right after each click.
			PrefsHelper.setRecordHistory(this, recordHistoryToggle.isChecked());
			LogUtil.onEvent(this, "setting_save_history");
		} else if (v.equals(aboutButton)) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (v.equals(guliButton) && !StorageUtils.isStorageAvailable(this)) {
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 小字体
		if (checkedId == R.id.fontsize_radiobutton_small_id) {
			// Levels 1, 2 and 3 are the same values ReadingActivity maps to small, medium and
			// large sizes. The toast appears only when setFontSize returns true.
			if (PrefsHelper.setFontSize(this, 1)) {
				Toast.makeText(this, R.string.fontsize_change_small, Toast.LENGTH_SHORT).show();
			}
			LogUtil.onEvent(this, "setting_fontsize_small");
		}
		// 中字体
		else if (checkedId == R.id.fontsize_radiobutton_medium_id) {
			if (PrefsHelper.setFontSize(this, 2)) {
				Toast.makeText(this, R.string.fontsize_change_medium, Toast.LENGTH_SHORT).show();
			}
			LogUtil.onEvent(this, "setting_fontsize_middle");
		}
		// 大字体
		else if (checkedId == R.id.fontsize_radiobutton_big_id) {

			if (PrefsHelper.setFontSize(this, 3)) {
				Toast.makeText(this, R.string.fontsize_change_big, Toast.LENGTH_SHORT).show();
			}
			LogUtil.onEvent(this, "setting_fontsize_large");
		} else {
			// An unknown id is reported, then the redraw below still runs from the stored size.
			ErrorReporter.report(checkedId);
		}
		
		// Re-reads the stored level instead of trusting checkedId. getChildAt(font - 1) assumes
		// the group's children are ordered small, medium, large and that font is 1 to 3.
		int font = PrefsHelper.getFontSize(this);
		RadioButton b = (RadioButton) fontSizeGroup.getChildAt(font - 1);
		b.setChecked(true);
		// Each branch gives the chosen button its selected drawable and the other two their plain
		// ones. For example, font 2 checks child 1 with setting_mid_selected, and children 0 and 2
		// get setting_small and setting_big.
		if (font == 1) {
			RadioButton b1 = (RadioButton) fontSizeGroup.getChildAt(1);
			RadioButton b2 = (RadioButton) fontSizeGroup.getChildAt(2);
			b1.setBackgroundResource(R.drawable.setting_mid);
			b2.setBackgroundResource(R.drawable.setting_big);
			b.setBackgroundResource(R.drawable.setting_small_selected);
		} else if (font == 2) {
			b.setBackgroundResource(R.drawable.setting_mid_selected);
			RadioButton b0 = (RadioButton) fontSizeGroup.getChildAt(0);
			RadioButton b1 = (RadioButton) fontSizeGroup.getChildAt(2);
			b0.setBackgroundResource(R.drawable.setting_small);
			b1.setBackgroundResource(R.drawable.setting_big);
		} else if (font == 3) {
			b.setBackgroundResource(R.drawable.setting_big_selected);
			RadioButton b0 = (RadioButton) fontSizeGroup.getChildAt(0);
			RadioButton b1 = (RadioButton) fontSizeGroup.getChildAt(1);
			b0.setBackgroundResource(R.drawable.setting_small);
			b1.setBackgroundResource(R.drawable.setting_mid);
		}
	}

	/**
	 * 初始化所有控件的信息
	 */
	private void initViews() {
		// 初始化title、字体大小、下载功能包、关闭和关于
		this.closeButton = (ImageButton) findViewById(R.id.setting_close_button_id);
		titleTv = (TextView) findViewById(R.id.text_title);
		
		fontSizeTitle = (TextView) findViewById(R.id.fontsize_title_textview_id);
		fontSizeDetail = (TextView) findViewById(R.id.fontsize_detail_title_textview_id);
		
		this.fontSizeGroup = (RadioGroup) findViewById(R.id.fontsize_radiogroup_id);
		
		recordHistoryTv = (TextView) findViewById(R.id.record_history_tv);
		recordHistoryDetailTv = (TextView) findViewById(R.id.record_history_detail_tv);
		
		this.recordHistoryToggle = (ToggleButton) findViewById(R.id.setting_record_history_togglebutton_id);
		
		downloadTv = (TextView) findViewById(R.id.functionpackagedownload_tv);
		downloadDetailTv = (TextView) findViewById(R.id.functionpackagedownload_detail_tv);
		
		this.downloadButton = (RelativeLayout) findViewById(R.id.setting_functionpackagedownload_button_id);
		
		feedbackTv = (TextView) findViewById(R.id.function_feedback_tv);
		feedbackDetailTv = (TextView) findViewById(R.id.function_feedback_detail_tv);
		feedbackQunTv = (TextView) findViewById(R.id.function_feedback_detail_tv_qun);
		
		aboutTv = (TextView) findViewById(R.id.text_about);
		
		aboutButton = (RelativeLayout) findViewById(R.id.setting_about_button_id);
		guliButton = (Button) findViewById(R.id.setting_guli_button_id);
		
		
		// All five views share the onClick above.
		this.closeButton.setOnClickListener(this);
		this.recordHistoryToggle.setOnClickListener(this);
		this.downloadButton.setOnClickListener(this);
		this.aboutButton.setOnClickListener(this);
		this.guliButton.setOnClickListener(this);
		
		// At start only the chosen button gets its selected drawable; the other two keep the
		// layout's defaults.
		int font = PrefsHelper.getFontSize(this);
		RadioButton b = (RadioButton) fontSizeGroup.getChildAt(font - 1);
		b.setChecked(true);
		if (font == 1) {
			b.setBackgroundResource(R.drawable.setting_small_selected);
		} else if (font == 2) {
			b.setBackgroundResource(R.drawable.setting_mid_selected);
		} else if (font == 3) {
			b.setBackgroundResource(R.drawable.setting_big_selected);
		}
		// Attached after the initial setChecked, so opening the screen does not trigger a save or
		// a toast.
		this.fontSizeGroup.setOnCheckedChangeListener(this);
		
		// The toggle starts from the stored preference that onClick writes back.
		boolean recording = PrefsHelper.isRecordHistory(this);
		recordHistoryToggle.setChecked(recording);
	}
	
}
