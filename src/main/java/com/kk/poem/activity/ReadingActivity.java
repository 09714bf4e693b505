/*
 * Shows one chapter in yuanwen mode (isYuanwen true) or in the other mode. The data comes from
 * PoemDataLoader with code 1, ContentLoader with code 2, and a chapter list with code 5 when the
 * shared readChapterIds set lacks this id. Every result goes through onDataResult, which updates
 * fields, recomputes the previous and next ids from the set's order, and saves a reading record.
 * Next, previous and mode switching each start a fresh ReadingActivity with extras and finish this
 * one instead of reloading in place. Actions from MenuPopup and FontSizePopup come back through
 * listener methods.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.data.BaseLoader.DataCallback;
import com.kk.poem.data.ContentLoader;
import com.kk.poem.data.PoemDataLoader;
import com.kk.poem.data.content.Yiwen.YiwenDetail;
import com.kk.poem.data.model.PoemInfo;
import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.MarkHelper;
import com.kk.poem.provider.MarkHelper.MarkInfo;
import com.kk.poem.provider.PrefsHelper;
import com.kk.poem.stats.LogUtil;
import com.kk.poem.util.ReadHistory.ReadRecord;
import com.kk.poem.util.RecordHelper;
import com.kk.poem.util.ThemeUtils;
import com.kk.poem.view.FontSizePopup;
import com.kk.poem.view.MenuPopup;
import com.kk.poem.view.NightModePopup;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 显示文章详细内容的界面
 * 
 */
public class ReadingActivity extends BasicActivity implements View.OnClickListener,
		DataCallback, FontSizePopup.FontSizeListener, MenuPopup.MenuListener {
	
	public static final String TAG_PREFIX = "ReadingActivity_ ";
	
	/**
	 * Intent extra keys; MenuActivity and this class's own navigation pass values under them.
	 */
	public static final String EXTRA_IS_YUANWEN = "is_yuanwen";
	public static final String EXTRA_C_NAME = "c_name";
	
	private TextView contentTv;
	TextView titleTv;
	ImageView markBtn;
	private int poemId;
	private PoemInfo.Chapter currentPoem;
	private Context context;
	
	/**
	 * 将一本书的可阅读的章节（包括译文和原文）保存到ID列表中以便能够快速的进行上一首/下一首
	 */
	public static Set<Integer> readChapterIds = new LinkedHashSet<Integer>();
	private HashMap<Integer, View> viewCache;
	/**
	 * -1 means no neighbour; onPreClick and onNextClick treat any value below zero as the start or
	 * end of the book.
	 */
	private int prevId = -1;
	int nextId = -1;
	private ViewGroup bannerContainer;
	private BannerView bannerView;
	String bookName;
	
	boolean isYuanwen = true;
	private String chapterName;
	String markId;
	int markPos;
	YiwenDetail yiwenInfo;
	boolean noYiwen;
	View rootView;
	/**
	 * These are static, so pending scroll offsets are shared by every instance. showPoem and
	 * showYiwen post a scroll only when the value is positive, and resetScrollFlags zeroes both
	 * before leaving.
	 */
	static int pendingScrollTop = 0;
	static int pendingYiwenScroll = 0;
	ScrollView contentScroll;
	boolean dirty;
	MenuPopup moreMenu;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        viewCache = new HashMap<Integer, View>();
        
        Intent i = getIntent();
        // Defaults to 0 when absent; any id of 0 or less finishes the screen immediately below.
        poemId = i.getIntExtra("_id", 0);
        isYuanwen = i.getBooleanExtra(EXTRA_IS_YUANWEN, true);
        
        chapterName = i.getStringExtra(EXTRA_C_NAME);
        bookName = i.getStringExtra(MenuActivity.EXTRA_BOOK_NAME);
        markId = i.getStringExtra("mark_id");
        // Defaults to -1 when the screen is not opened from a bookmark; only a positive value
        // triggers the scroll-to-mark task.
        markPos = i.getIntExtra("mark_pos", -1);
        
        setContentView(R.layout.reading_ac);
        initViews();
        setupBanner();
        
        // A name containing "·" shows only its second segment. For example, "A·B·C" splits into
        // [A, B, C] and shows "B". A name without the separator is shown whole.
        if (!TextUtils.isEmpty(chapterName) && chapterName.contains("·")) {
            titleTv.setText(chapterName.split("·")[1]);
        } else {
        	titleTv.setText(chapterName);
        }
        
        if (poemId <= 0) {
        	finish();
        } else {
        	// 加载原文内容
        	if (isYuanwen) {
            	// Only yuanwen mode requests the chapter itself; the other mode shows just the
            	// code-2 text.
            	PoemDataLoader.getInstance(ReadingActivity.this).load(1, poemId, 
                        8231L, this);
        	}
        	
        	// 加载译文内容
        	ContentLoader.getInstance(ReadingActivity.this).load(2, poemId,
                    2L, this);
        	
        		if (!isYuanwen) {
        			findViewById(R.id.root).setBackgroundColor(Color.WHITE);
        		}
        		
        		// Skips the list request when an earlier screen already filled the shared set with
        		// a list containing this id.
        		if (!readChapterIds.contains(poemId)) {
        			// 加载章节名称
                	loadChapters();
        		}
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.onPageResume(this);
		LogUtil.onEvent(this, "detail_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.onPagePause(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	// 初始化视图
	private void initViews() {
		this.contentTv = (TextView) this.findViewById(R.id.content_tv);
		this.rootView = findViewById(R.id.root);
		this.rootView.setOnClickListener(this);
		this.contentTv.setOnClickListener(this);
		this.titleTv = (TextView) this.findViewById(R.id.head_tv);
		this.markBtn = (ImageView)this.findViewById(R.id.mark_btn);
		this.bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		contentScroll = (ScrollView)findViewById(R.id.content_scroll);
		contentScroll.setOnTouchListener(new ContentTouchListener(this));
		// Relies on isYuanwen and markId, which onCreate reads before calling initViews.
		updateMarkButton();
		
		if (!isYuanwen) {
			markBtn.setVisibility(View.GONE);
		} else {
			markBtn.setVisibility(View.VISIBLE);
		}
		ThemeUtils.applyTheme(context, titleTv);
	}
	
	private void updateMarkButton() {
		if (isYuanwen && !TextUtils.isEmpty(markId))
			markBtn.setBackgroundResource(R.drawable.mark_normal_big);
		else
			markBtn.setBackgroundResource(R.drawable.btnmark_pressed);
	}

	@Override
	public void onDataResult(int result, Object object) {
		switch (result) {
		// 原文
		case 1:
			// The instanceof test already rejects null; a non-chapter result is ignored.
			if (object != null && object instanceof PoemInfo.Chapter) {
				currentPoem = (PoemInfo.Chapter) object;
				if (currentPoem != null) {
						showPoem(currentPoem);
				}
			}
			break;
			
		// 译文
		case 2:
			// A null or wrong-typed result keeps any earlier yiwenInfo. noYiwen is only ever set
			// to true here, never cleared.
			if (object != null && object instanceof YiwenDetail) {
				yiwenInfo = (YiwenDetail)object;
			}
			if (yiwenInfo == null || TextUtils.isEmpty(yiwenInfo.text)) {
			    noYiwen = true;
			}
                // This class sends code 1 only in yuanwen mode, so in the other mode currentPoem
                // stays null and the chapter list is fetched to supply the title through case 5.
                if (!isYuanwen) {
                    if (currentPoem == null) {
                        loadChapters();
                    }
                    showYiwen();
                }
			break;
		case 5:
		    {
		        // A null list is treated as empty, which clears readChapterIds, so no neighbours
		        // are found afterwards.
		        List<PoemInfo.Chapter> chapters = object != null ? (List<PoemInfo.Chapter>)object
		                : new ArrayList<PoemInfo.Chapter>();
		        readChapterIds.clear();
		        for (PoemInfo.Chapter c : chapters) {
		            readChapterIds.add(c.id);
		            // The entry whose id matches this chapter sets the title with the same "·"
		            // rule as onCreate.
		            if (c.id == poemId) {
		                chapterName = c.name;
		                if (!TextUtils.isEmpty(chapterName) && chapterName.contains("·")) {
		                    titleTv.setText(chapterName.split("·")[1]);
		                } else {
		                    titleTv.setText(chapterName);
		                }
		            }
		        }
		    }
		    break;

		default:
			break;
		}
		
		// Runs for every result code, including unknown ones, so a reading record is saved once
		// per callback with whatever chapterName is current.
		computeNeighbors();
		saveReadingRecord();
	}
	
	public void onMarkClick(View v) {
		LogUtil.onEvent(context, "bookmark_click");
		// Toggles the bookmark. An existing markId is deleted; otherwise a mark is added at
		// markPos, which is -1 unless the screen came from a bookmark, and its returned id is kept
		// so the next tap deletes it.
		if (!TextUtils.isEmpty(markId)) {
			MarkHelper.deleteMark(this, markId);
			markId = null;
			Toast.makeText(context, R.string.bookmark_del, Toast.LENGTH_SHORT).show();
		} else {
			MarkInfo m = new MarkInfo();
			m.posY = markPos;
			m.contentName = chapterName;
			m.bookName = bookName;
			m.type = MarkHelper.MARK_TYPE_FIRST;
			m.categoryId = poemId;
			markId = MarkHelper.addMark(this, m);
			Toast.makeText(context, R.string.bookmark_add, Toast.LENGTH_SHORT).show();
		}
		updateMarkButton();
	}

	private void showPoem(PoemInfo.Chapter chapter) {
		contentTv.setText(chapter.content);
		chapterName = chapter.name;

        if (!TextUtils.isEmpty(chapterName) && chapterName.contains("·")) {
            titleTv.setText(chapterName.split("·")[1]);
        } else {
        	titleTv.setText(chapterName);
        }
        
        int fontSize = PrefsHelper.getFontSize(context);
        contentTv.setTextSize(textSizeFor(fontSize));
        // A bookmark position takes priority over pendingScrollTop; either scroll is posted 200 ms
        // later rather than run right after setText.
        if (markPos > 0) {
            new Handler().postDelayed(new ScrollToMarkTask(this), 200);
        } else if (pendingScrollTop > 0) {
        	new Handler().postDelayed(new ScrollToNormalTask(this), 200);
        }
	}
	
	private void showYiwen() {
		// With no text the toast appears and contentTv keeps whatever it showed before.
		if (yiwenInfo == null || TextUtils.isEmpty(yiwenInfo.text)) {
			Toast.makeText(context, R.string.empty_yiwen, Toast.LENGTH_SHORT).show();
		} else {
			contentTv.setText(yiwenInfo.text);
			
			int fontSize = PrefsHelper.getFontSize(context);
	        contentTv.setTextSize(textSizeFor(fontSize));
	        if(pendingYiwenScroll > 0) {
	        	new Handler().postDelayed(new ScrollToYiwenTask(this), 200);
	        }
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps on the root or on the text open the menu popup, which is created once and reused.
		if (v.getId() == R.id.root || v.getId() == R.id.content_tv) {
			if (moreMenu == null) {
				moreMenu = new MenuPopup(this, this, chapterName);
			}
			if (!moreMenu.isShowing()) {
				moreMenu.show();
			}
		}
	}
	
	@Override
	public void onFontClick() {
		LogUtil.onEvent(context, "font_click");
		FontSizePopup p = new FontSizePopup(this, this);
		p.show();
	}

	private void loadChapters() {
		PoemDataLoader.getInstance(context).load(5, null, null, null, bookName, null, String.valueOf(Integer.MAX_VALUE), 
				null, 4391L, null, ReadingActivity.this);
	}
	
	@Override
	public void onNextClick() {
		// A negative nextId, when the chapter is last or the list is empty, shows a toast instead
		// of navigating.
		if (nextId < 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.last_poem), Toast.LENGTH_SHORT).show();
		} else {
			resetScrollFlags();
			Intent intent = new Intent();
            intent.setClass(ReadingActivity.this, ReadingActivity.class);
            intent.putExtra("_id", nextId);
            // The mode is carried over, but no chapter name is sent, so the new screen's title
            // comes from the loaded chapter or the chapter list.
            intent.putExtra(EXTRA_IS_YUANWEN, isYuanwen);
            intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
            startActivity(intent);
            finish();
		}
	}
	
	@Override
	public void onPreClick() {
		if (prevId < 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.first_poem), Toast.LENGTH_SHORT).show();
		} else {
			resetScrollFlags();
			Intent intent = new Intent();
            intent.setClass(ReadingActivity.this, ReadingActivity.class);
            intent.putExtra("_id", prevId);
            intent.putExtra(EXTRA_IS_YUANWEN, isYuanwen);
            intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
            startActivity(intent);
            finish();
		}
	}
	
	@Override
	public void onMenuClick() {
		resetScrollFlags();
		LogUtil.onEvent(context, "menu_click");
		onBackPressed();
	}
	
	@Override
	public void onTransferClick() {
		LogUtil.onEvent(context, "translate_click");
		// The switch is blocked only when leaving yuanwen mode with no text available; from the
		// other mode it always switches back.
		if (isYuanwen && noYiwen) {
			Toast.makeText(context, R.string.empty_yiwen, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, ReadingActivity.class);
			intent.putExtra("_id", poemId);
			intent.putExtra(EXTRA_IS_YUANWEN, !isYuanwen);
			if (currentPoem != null) {
				intent.putExtra(EXTRA_C_NAME, currentPoem.name);
			}
			intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
			// CLEAR_TOP plus finish replaces this screen with the same chapter in the opposite
			// mode.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			finish();
		}
	}
	
	@Override
	public void onDictClick() {
		resetScrollFlags();
		LogUtil.onEvent(context, "dict_click");
		Intent i = new Intent(context, TradeActivity.class);
		context.startActivity(i);
	}

	@Override
    public void onNightClick() {
        new NightModePopup(ReadingActivity.this).show();
    }
	
	@Override
	public void onFontSizeChanged(int newSize) {
		contentTv.setTextSize(textSizeFor(newSize));
	}
	
	/**
	 * Maps the stored level 1, 2 or 3 (small, medium, large) to a text size; any other value falls
	 * back to medium.
	 */
	private int textSizeFor(int fontSize) {
		int size = PrefsHelper.TEXT_SIZE_MEDIUM;
		switch (fontSize) {
		case 1:
			size = PrefsHelper.TEXT_SIZE_SMALL;
			break;
		case 2:
			size = PrefsHelper.TEXT_SIZE_MEDIUM;
			break;
		case 3:
			size = PrefsHelper.TEXT_SIZE_LARGE;
			break;
		}
		return size;
	}
	
	private void computeNeighbors() {
		// Copies the ordered set into a list for index lookup. With ids [10, 11, 12] and poemId
		// 11, prev is 10 and next is 12; with 12, next is -1. If poemId is missing, indexOf gives
		// -1, so prev is -1 and next is the first id.
		List<Integer> chapters = new ArrayList<Integer>();
		chapters.addAll(readChapterIds);
		int index = chapters.indexOf(poemId);
		int prevIndex = index - 1;
		prevId = prevIndex >= 0 ? chapters.get(prevIndex) : -1;
		
		int nextIndex = index + 1;
		nextId = nextIndex < chapters.size() ? chapters.get(nextIndex) : -1;
	}
	
	public void onBackClick(View view) {
        resetScrollFlags();
		// In yuanwen mode the shelf opens; otherwise onTransferClick opens the yuanwen version of
		// this chapter.
		if (isYuanwen) {
			Intent i = new Intent(this, ShelfActivity.class);
			i.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
			context.startActivity(i);
		} else {
			onTransferClick();
		}
		finish();
	}
	
	private void saveReadingRecord() {
		// Snapshot of the current chapter and mode, written on every data callback.
		ReadRecord r = new ReadRecord();
		r.poemId = poemId;
		r.bookName = bookName;
		r.chapterName = chapterName;
		r.isYuanwen = isYuanwen;
		RecordHelper.save(context, r);
	}
	
	@Override
	public void onBackPressed() {
	    resetScrollFlags();
	    // The system Back key opens MarkActivity, while the on-screen back button opens the shelf
	    // or switches mode.
	    Intent i = new Intent(this, MarkActivity.class);
        i.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
        context.startActivity(i);
		super.onBackPressed();
	}
	
	/**
	 * Zeroes the static offsets, so no later instance performs a pending scroll.
	 */
	final void resetScrollFlags() {
	    pendingScrollTop = 0;
        pendingYiwenScroll = 0;
	}
	
	private void setupBanner() {
        bannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        LogUtil.onEvent(this, "ads_main", "ads_main_result", "BannerView");
        // Refresh interval 30 with a close button; the view is added to the container before
        // loading.
        bannerView.setRefresh(30);
        bannerView.setShowClose(true);
        bannerView.setADListener(new BannerAdListener(this));
        bannerContainer.addView(bannerView);
        bannerView.loadAD();
    }
	
}
