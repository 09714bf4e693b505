/*
 * Lists the saved bookmarks of the book named in the intent, each with its chapter name and save
 * time, and reopens the tapped chapter at its mark. onCreate only reads the book name and wires
 * the list. onResume reloads the marks every time the screen comes back and installs a new
 * adapter. This keeps the marks field, which both onItemClick and MarkAdapter index by position,
 * matched to the rows on screen.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.MarkHelper;
import com.kk.poem.provider.MarkHelper.MarkInfo;
import com.kk.poem.util.ThemeUtils;

import java.util.List;

/**
 * The bookmarks of one book, newest first. A tap reopens the chapter at the mark.
 */
public class MarkActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	private ListView markList;
	private String bookName;
	private List<MarkInfo> marks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookName = getIntent().getStringExtra(MenuActivity.EXTRA_BOOK_NAME);
		setContentView(R.layout.bookmark_ac);
		TextView headTv = (TextView) findViewById(R.id.head_tv);
		headTv.setText(bookName);
		ThemeUtils.applyTheme(this, headTv);
		markList = (ListView) findViewById(R.id.mark_list);
		markList.setEmptyView(findViewById(R.id.empty));
		markList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up marks added or removed while another
		// screen was on top, and the fresh adapter counts the new list.
		marks = MarkHelper.getMarksByBookName(this, bookName);
		markList.setAdapter(new MarkAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches this list because MarkAdapter builds its rows straight from marks,
		// in the same order.
		MarkInfo mark = marks.get(position);
		Intent intent = new Intent(this, ReadingActivity.class);
		intent.putExtra("_id", mark.categoryId);
		intent.putExtra("mark_id", mark.uid);
		intent.putExtra("mark_pos", mark.posY);
		intent.putExtra(ReadingActivity.EXTRA_C_NAME, mark.contentName);
		intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, bookName);
		// A mark always opens in the original text rather than the translation, with mark_pos
		// carrying the mark's posY as the scroll target.
		intent.putExtra(ReadingActivity.EXTRA_IS_YUANWEN, true);
		startActivity(intent);
	}

	class MarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return marks.size();
		}

		@Override
		public Object getItem(int position) {
			return marks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered; both text fields are
				// refilled on every call, so a reused row does not keep an old mark.
				convertView = getLayoutInflater().inflate(R.layout.book_mark_item, parent, false);
			}
			// mark.time holds a millisecond count as text, so it is parsed to a long before
			// DateFormat renders it as year-month-day hours:minutes.
			MarkInfo mark = marks.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(mark.contentName);
			((TextView) convertView.findViewById(R.id.time)).setText(
					DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(mark.time)));
			return convertView;
		}
	}
}
