/*
 * Builds the popup's view once in the constructor. Each call to show creates a new full-width
 * PopupWindow at the bottom of the activity's window. A tap on either choice saves night mode,
 * which is on only for the night button. It then recolours the activity's head_tv and dismisses
 * the window from the latest show.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PrefsHelper;
import com.kk.poem.util.ThemeUtils;

/**
 * Bottom popup that switches night mode on or off, saves it and recolours the open screen's
 * title bar.
 */
public class NightModePopup implements View.OnClickListener {

	private Activity activity;
	private View contentView;
	private PopupWindow popupWindow;

	public NightModePopup(Activity activity) {
		this.activity = activity;
		contentView = LayoutInflater.from(activity).inflate(R.layout.brightness_setting_popup, null);
		contentView.findViewById(R.id.day_tv).setOnClickListener(this);
		contentView.findViewById(R.id.night_tv).setOnClickListener(this);
	}

	public void show() {
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		PrefsHelper.setNightMode(activity, v.getId() == R.id.night_tv);
		ThemeUtils.applyTheme(activity, activity.findViewById(R.id.head_tv));
		// onClick needs show to have run first, since popupWindow stays null until then.
		popupWindow.dismiss();
	}
}
