/*
 * Lists the books, each with its chapter count and the chapter last read. A tap on a book opens
 * its chapter list, and the head bar's right button opens the settings. onResume sends request 3
 * to PoemDataLoader, and onDataResult gets the books back on the main thread. It installs a new
 * adapter over them and jumps to the book named in the intent, if any. The books field stays null
 * until that first result arrives; taps and rows index it by position.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;
import com.kk.poem.data.BaseLoader.DataCallback;
import com.kk.poem.data.PoemDataLoader;
import com.kk.poem.data.model.PoemInfo;
import com.kk.poem.util.ReadHistory;
import com.kk.poem.util.ReadHistory.ReadRecord;
import com.kk.poem.util.ThemeUtils;

import java.util.List;

/**
 * The launcher: lists the books with their chapter counts and the chapter last read in each.
 */
public class ShelfActivity extends BasicActivity implements DataCallback,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView bookList;
	private List<PoemInfo> books;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelf_ac);
		bookList = (ListView) findViewById(R.id.listView);
		bookList.setOnItemClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		ThemeUtils.applyTheme(this, findViewById(R.id.head_tv));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded each time, so the rows show the chapters read meanwhile.
		PoemDataLoader.getInstance(this).load(3, null, null, null, null, null, null, null, 0L,
				null, this);
	}

	@Override
	public void onDataResult(int requestCode, Object result) {
		// A null result means the query failed, since BaseLoader delivers null after logging the
		// exception. In that case the previous list, if any, stays on screen.
		if (requestCode == 3 && result != null) {
			books = (List<PoemInfo>) result;
			bookList.setAdapter(new BookAdapter());
			// With no book-name extra, bookName is null, equals never matches and no row is
			// selected. Book names come from a GROUP BY, so at most one row matches.
			String bookName = getIntent().getStringExtra(MenuActivity.EXTRA_BOOK_NAME);
			for (int i = 0; i < books.size(); i++) {
				if (books.get(i).bookName.equals(bookName)) {
					bookList.setSelection(i);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, books.get(position).bookName);
		// The index is the book's place in shelf order, which is the order of each book's lowest
		// chapter id.
		intent.putExtra(MenuActivity.EXTRA_BOOK_INDEX, position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.book_item, parent, false);
			}
			PoemInfo book = books.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(book.bookName);
			((TextView) convertView.findViewById(R.id.book_count)).setText(
					getString(R.string.book_count, book.chapterCount));
			// The history is read for each row as it is drawn, so the reload in onResume is what
			// refreshes it; a book with no record shows an empty line.
			ReadRecord record = ReadHistory.get(ShelfActivity.this, book.bookName);
			((TextView) convertView.findViewById(R.id.section)).setText(
					record == null ? "" : record.chapterName);
			return convertView;
		}
	}
}
