/*
 * Stores and reads reading bookmarks in the mark table through the content resolver at
 * PoemProvider.markUri, never opening the database directly. addMark trims the table before each
 * insert so that, counting the new row, at most MAX_MARK_COUNT rows remain. It also gives each new
 * mark a random UUID, which deleteMark later matches on. getMarksByBookName turns cursor rows into
 * MarkInfo objects. Read and add failures are caught and logged, so callers get an empty list or a
 * null uid instead of an exception, while clearMarks and deleteMark do not catch.
 */
package com.kk.poem.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kk.poem.log.LogUtil;

import java.util.ArrayList;
import java.util.UUID;

public class MarkHelper {
	public static final int MARK_TYPE_FIRST = 1;
	public static final int MARK_TYPE_SECOND = 2;
	
	/**
	 * Cap on stored marks; trimOldMarks keeps MAX_MARK_COUNT - 1 rows so that the insert that
	 * follows brings the total up to this value.
	 */
	private static final int MAX_MARK_COUNT = 20;
	
	public static final String TABLE_NAME = "mark";
	private static final String COLUMN_ID = "_id";
	public static final String COLUMN_CNAME = "cname"; // String, 文章名
	public static final String COLUMN_BNAME = "bname"; // String, 书籍名
	public static final String COLUMN_MARK_TYPE = "mark_type"; // int, 书签类型
	public static final String COLUMN_MARK_TIME = "mark_time"; // String, 时间
	public static final String COLUMN_MARK_POSY = "mark_posy"; // int, 位置
	public static final String COLUMN_MARK_UID = "mark_uid"; // String, 书签唯一ID
	public static final String COLUMN_MARK_CID = "mark_cid"; // int, 分类ID
	/**
	 * Used both by PoemDbHelper.onCreate and by the upgrade from version 1; IF NOT EXISTS lets
	 * either one run against a database that already has the table.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"( "
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_CNAME + " TEXT, "
			+ COLUMN_BNAME + " TEXT, "
			+ COLUMN_MARK_UID + " TEXT, "
			+ COLUMN_MARK_TIME + " TEXT, "
			+ COLUMN_MARK_CID + " INTEGER, "
			+ COLUMN_MARK_POSY + " INTEGER, "
			+ COLUMN_MARK_TYPE + " INTEGER)";
	
	/**
	 * One bookmark row. addMark reads only bookName, contentName, type, posY and categoryId, sets
	 * time and uid itself, and id is filled only when reading.
	 */
	public static class MarkInfo {
		public int id;
		public int categoryId;
		public int type;
		public String bookName;
		public String contentName;
		public String time;
		public int posY;
		public String uid;
	}
	
	/**
	 * Returns every mark whose bname equals bookName, ordered by the stored time text descending;
	 * the list is empty when nothing matches, the cursor is null or the query throws.
	 */
	public static ArrayList<MarkInfo> getMarksByBookName(Context context, String bookName) {
		String selection = COLUMN_BNAME + "=?";
		String[] selectionArgs = { bookName };
		
		ArrayList<MarkInfo> marks = new ArrayList<MarkInfo>(0);
        String[] projection = { COLUMN_ID, COLUMN_MARK_CID, COLUMN_CNAME, COLUMN_BNAME, 
        		COLUMN_MARK_UID, COLUMN_MARK_TIME, COLUMN_MARK_POSY, COLUMN_MARK_TYPE };
        Cursor cursor = null;
        try {
        	cursor = context.getContentResolver().query(PoemProvider.markUri,
        			projection, selection, selectionArgs, COLUMN_MARK_TIME + " DESC");
        	if(cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		marks = new ArrayList<MarkInfo>(cursor.getCount());
        		int indexId = cursor.getColumnIndex(COLUMN_ID);
        		int indexCName = cursor.getColumnIndex(COLUMN_CNAME);
        		int indexBookName = cursor.getColumnIndex(COLUMN_BNAME);
        		int indexMarkType = cursor.getColumnIndex(COLUMN_MARK_TYPE);
        		int indexMarkTime = cursor.getColumnIndex(COLUMN_MARK_TIME);
        		int indexMarkPosY = cursor.getColumnIndex(COLUMN_MARK_POSY);
        		int indexMarkUid = cursor.getColumnIndex(COLUMN_MARK_UID);
        		int indexCid = cursor.getColumnIndex(COLUMN_MARK_CID);
        		do {
        			MarkInfo markInfo = new MarkInfo();
        			markInfo.id = cursor.getInt(indexId);
        			markInfo.type = cursor.getInt(indexMarkType);
        			markInfo.bookName = cursor.getString(indexBookName);
        			markInfo.contentName = cursor.getString(indexCName);
        			markInfo.time = cursor.getString(indexMarkTime);
        			markInfo.posY = cursor.getInt(indexMarkPosY);
        			markInfo.uid = cursor.getString(indexMarkUid);
        			markInfo.categoryId = cursor.getInt(indexCid);
        			marks.add(markInfo);
        		} while (cursor.moveToNext());
        	}
        } catch (Exception e) {
			// The new Throwable's top frame is this method, so the log tag is this file and the
			// line that created it.
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
        } finally {
        	if (cursor != null) {
				cursor.close();
			}
        }
		
        return marks;
	}
	
	// 用于添加新的书签
	public static String addMark(Context context, MarkInfo markInfo) {
		// Trims first, then inserts with the current time in milliseconds stored as text and a
		// fresh UUID; returns that UUID string, or null if the insert yields no URI or anything
		// throws.
		try {
			ContentResolver cr = context.getContentResolver();
			trimOldMarks(cr);
			UUID uuid = UUID.randomUUID();
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_BNAME, markInfo.bookName);
			cv.put(COLUMN_CNAME, markInfo.contentName);
			cv.put(COLUMN_MARK_TIME, System.currentTimeMillis() + "");
			cv.put(COLUMN_MARK_TYPE, markInfo.type);
			cv.put(COLUMN_MARK_POSY, markInfo.posY);
			cv.put(COLUMN_MARK_UID, uuid.toString());
			cv.put(COLUMN_MARK_CID, markInfo.categoryId);
			if (cr.insert(PoemProvider.markUri, cv) != null) {
				return uuid.toString();
			}
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}
		
		return null;
	}
	
	/**
	 * Deletes every row of the mark table; exceptions from the resolver are not caught here.
	 */
	public static void clearMarks(Context context) {
		context.getContentResolver().delete(PoemProvider.markUri, null, null);
	}
	
	// 删除一条书签
	public static void deleteMark(Context context, String uid) {
		// Removes the mark whose mark_uid equals a value addMark returned; an unknown uid deletes
		// nothing.
		String selection = COLUMN_MARK_UID + "=?";
		String[] selectionArgs = { uid };
		context.getContentResolver().delete(PoemProvider.markUri, selection, selectionArgs);
	}
	
	// 当用户增加新书签时移除旧书签
	private static void trimOldMarks(ContentResolver cr) { // 当已经有20个书签时
		String[] projection = { COLUMN_ID, COLUMN_CNAME, COLUMN_BNAME,
				COLUMN_MARK_TIME, COLUMN_MARK_TYPE };

		Cursor result = null;
		try {
			result = cr.query(PoemProvider.markUri, projection, null, null, COLUMN_MARK_TIME + " DESC");
			if (result == null) {
				return;
			}
			if (result.getCount() == 0) {
				return;
			}

			ArrayList<Integer> idsToDelete = new ArrayList<Integer>();
			result.moveToFirst();
			int colIndex = result.getColumnIndex(COLUMN_ID);
			int i = 0;
			// Walks from newest to oldest with i as the 1-based rank, so ranks 20 and beyond are
			// collected. With 20 stored marks only the oldest goes, leaving 19; with 25 marks,
			// ranks 20 to 25 (six rows) go.
			do {
				i++;
				int bookmarkId = result.getInt(colIndex);
				if(i >= MAX_MARK_COUNT) {
					idsToDelete.add(bookmarkId);
				}
			} while (result.moveToNext());

			// Each id is deleted by its own call; if one throws, the remaining deletes are skipped
			// and the error is logged.
			for (int id : idsToDelete) {
				String selection = COLUMN_ID + "='" + id + "'";
				cr.delete(PoemProvider.markUri, selection, null);
			}
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}
}
