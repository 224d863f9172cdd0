/*
 * Names the provider authority, the one table and its content URI. Every column of that table is
 * listed as an enum entry carrying its position, SQL name and SQL type. NewsProvider walks these
 * entries in order to build its create statement.
 */
package com.galbemex.dingsheng.provider;

import android.net.Uri;

import com.galbemex.dingsheng.provider.util.ColumnMetadata;

/**
 * The contract of the news store: its authority, tables and columns.
 */
public class dbContent {
	public static final String AUTHORITY = "com.ziso.dsnews.provider";

	public static final class tablenews {
		public static final String TABLE_NAME = "tablenews";
		/**
		 * NewsProvider never looks at the path, so this one URI serves every call on the table.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public enum Columns implements ColumnMetadata {
			/**
			 * Indexes run from 0 in declaration order. The create statement relies on ID being
			 * first and the only 0, and the names match NewsBean's field names.
			 */
			ID(0, "_id", "integer primary key autoincrement"),
			TITLE(1, "title", "text"),
			AID(2, "aid", "integer"),
			DESCRIPTION(3, "description", "text"),
			IMAGE(4, "image", "text"),
			PUBDATE(5, "pubDate", "text"),
			CATEGORY(6, "category", "text"),
			AUTHOR(7, "author", "text"),
			COMMENTS(8, "comments", "text"),
			LINK(9, "link", "text"),
			CONTENT(10, "content", "text"),
			PICS(11, "pics", "text"),
			CLICK(12, "click", "integer"),
			FAVORITE(13, "favorite", "integer"),
			LOADSTATE(14, "loadstate", "integer"),
			TYPE(15, "type", "integer"),
			CHANNEL(16, "channel", "text"),
			PAGE(17, "page", "integer"),
			ISSLIDE(18, "isslide", "integer");

			private final int mIndex;
			private final String mName;
			private final String mType;

			Columns(int index, String name, String type) {
				mIndex = index;
				mName = name;
				mType = type;
			}

			@Override
			public int getIndex() {
				return mIndex;
			}

			@Override
			public String getName() {
				return mName;
			}

			@Override
			public String getType() {
				return mType;
			}
		}
	}
}
