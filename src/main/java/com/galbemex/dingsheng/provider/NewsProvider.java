/*
 * Serves one SQLite table through the ContentProvider calls. DBHelper creates the table from the
 * column enum in dbContent, and query, insert, update and delete pass their arguments straight to
 * that table. None of them reads the URI except insert, which appends the new row id to it.
 * onCreate only makes the helper, so the database file is opened by the first call that asks for
 * it.
 */
package com.galbemex.dingsheng.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galbemex.dingsheng.provider.dbContent.tablenews;

/**
 * SQLite store behind dbContent.tablenews.CONTENT_URI. Selections, arguments and sort orders are
 * the caller's; a sort order may end in "limit N".
 */
public class NewsProvider extends ContentProvider {
	private static final String DB_NAME = "dsnews.db";
	private static final int DB_VERSION = 1;
	private SQLiteOpenHelper mHelper;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The statement comes from Columns.values() in declaration order, with a comma before
			// every column whose index is above 0. For example, ID then TITLE gives "_id integer
			// primary key autoincrement, title text". Exactly one column, listed first, may carry
			// index 0.
			StringBuilder sql = new StringBuilder("create table " + tablenews.TABLE_NAME + " (");
			for (tablenews.Columns column : tablenews.Columns.values()) {
				if (column.getIndex() > 0) {
					sql.append(", ");
				}
				sql.append(column.getName()).append(' ').append(column.getType());
			}
			db.execSQL(sql.append(")").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every stored row and rebuilds the table from the current columns.
			db.execSQL("drop table if exists " + tablenews.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// No groupBy or having is passed, and sortOrder goes in as the ORDER BY text.
		return mHelper.getReadableDatabase().query(tablenews.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same directory type, since the provider has just one table.
		return "vnd.android.cursor.dir/vnd.dsnews." + tablenews.TABLE_NAME;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(tablenews.TABLE_NAME, null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		// All inserts share one transaction, so they are written together. A row whose insert
		// returns -1 is left out of the count without undoing the others. An exception skips
		// setTransactionSuccessful, so endTransaction rolls back every row.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insert(tablenews.TABLE_NAME, null, value) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(tablenews.TABLE_NAME, values, selection,
				selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(tablenews.TABLE_NAME, selection, selectionArgs);
	}
}
