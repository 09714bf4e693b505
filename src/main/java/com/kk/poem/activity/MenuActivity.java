/*
 * Shows a book's chapter list. On create it reads the book name and index from the launching
 * intent and asks PoemDataLoader for the chapters with request code 5. The result comes back
 * through onDataResult, which attaches ChapterAdapter to the ListView and refills
 * ReadingActivity's static readChapterIds in list order. Tapping a row opens ReadingActivity for
 * that chapter. Back opens ShelfActivity with the book name, then finishes.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.data.BaseLoader.DataCallback;
import com.kk.poem.data.PoemDataLoader;
import com.kk.poem.data.model.PoemInfo.Chapter;
import com.kk.poem.buildinfo.R;
import com.kk.poem.stats.LogUtil;
import com.kk.poem.util.ThemeUtils;

import java.util.List;

/**
 * 目录展示的界面
 * 
 */
public class MenuActivity extends BasicActivity implements DataCallback{
	
	/**
	 * Intent extra keys shared with ReadingActivity, which reads and forwards them under the same
	 * names.
	 */
	public static final String EXTRA_BOOK_NAME = "book_name";
	public static final String EXTRA_BOOK_INDEX = "book_index";
	
	private ListView menuList;
	TextView headTv;
	private Context context;
	private String bookName;
	private int bookIndex;
	private List<Chapter> chapters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    context = this;
	    Intent intent = getIntent();
	    bookName = intent.getStringExtra(EXTRA_BOOK_NAME);
	    // Becomes -1 when the launcher sent no index; the value is only forwarded to
	    // ReadingActivity on a row tap.
	    bookIndex = intent.getIntExtra(EXTRA_BOOK_INDEX, -1);
	    
	    setContentView(R.layout.menu_ac);
	    
	    initViews();
		
		loadChapters();
		
		
	}

	private void initViews() {

		// 初始化视图
		menuList = (ListView)findViewById(R.id.menu_list);
		headTv = (TextView) findViewById(R.id.head_tv);
		ThemeUtils.applyTheme(this, headTv);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.onPageResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.onPagePause(this);
	}
	
	private void loadChapters() {
		// Request code 5 is the value onDataResult switches on, so the two must stay equal; the
		// remaining arguments are passed exactly as written.
		PoemDataLoader.getInstance(context).load(5, null, null, null, bookName, null, String.valueOf(Integer.MAX_VALUE), 
				null, 4391L, null, MenuActivity.this);
	}
	
	@Override
	public void onDataResult(int result, Object object) {
		
		switch (result) {
		case 5:
			// A null result leaves the list without an adapter and leaves readChapterIds as it
			// was.
			if (object != null) {
				chapters = (List<Chapter>)object;
				menuList.setAdapter(new ChapterAdapter());
				
				// Clearing before refilling keeps the static set limited to this book; insertion
				// order follows the list, which ReadingActivity uses to find previous and next
				// chapters by position.
				ReadingActivity.readChapterIds.clear();
				for (Chapter c : chapters) {
					ReadingActivity.readChapterIds.add(c.id);
				}
			}
			break;

		default:
			break;
		}
	}
	
	class ChapterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// chapters is non-null here because the adapter is attached only after chapters is
			// assigned.
			return chapters.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is handed in; a recycled row still holds the old
			// text and listener, so both are reset below for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.book_menu_item, null);
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.chapter_name_split);
			tv.setText(chapters.get(position).name);
			// The click listener sits on the TextView rather than the row and captures the row's
			// position.
			tv.setOnClickListener(new ChapterClickListener(position));
			ThemeUtils.applyTheme(context, tv);
			
			return convertView;
		}
		
	}
	
	class ChapterClickListener implements View.OnClickListener {

		int position;
		
		public ChapterClickListener(int p) {
			position = p;
		}
		
		@Override
		public void onClick(View v) {
			// "_id" carries the chapter id that ReadingActivity loads; EXTRA_IS_YUANWEN true opens
			// it in yuanwen mode, the only mode that fetches chapter text.
			Intent intent = new Intent(MenuActivity.this, ReadingActivity.class);
			intent.putExtra("_id", chapters.get(position).id);
			intent.putExtra(ReadingActivity.EXTRA_IS_YUANWEN, true);
			intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
			intent.putExtra(MenuActivity.EXTRA_BOOK_INDEX, bookIndex);
			intent.putExtra(ReadingActivity.EXTRA_C_NAME, chapters.get(position).name);
			context.startActivity(intent);
		}
		
	}
	
	public void onBackClick(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// The shelf is started first, then super.onBackPressed finishes this screen.
		Intent intent = new Intent(this, ShelfActivity.class);
		intent.putExtra(EXTRA_BOOK_NAME, bookName);
		context.startActivity(intent);
		super.onBackPressed();
	}
	
	
	
}
