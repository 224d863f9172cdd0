/*
 * Data access layer for cached news articles, reached through a ContentResolver and one shared
 * instance. The insert methods turn NewsBean lists into ContentValues rows tagged with type,
 * channel and a slide flag, and bulk-insert them under the channel's table URI. Queries build a
 * where clause and a sort order, which may carry a limit clause, and map cursor rows back into
 * NewsBean objects. Updates and deletes act by aid or channel on the tablenews URI, and a separate
 * SharedPreferences file stores last transfer times keyed by table name.
 */
package com.galbemex.dingsheng.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galbemex.dingsheng.App;
import com.galbemex.dingsheng.ChannelType;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.provider.dbContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
	private ContentResolver mResolver;
	private Context mContext;
	SharedPreferences mSP;
	SharedPreferences.Editor mEditor;
	private static NewsServer mInst;
	/**
	 * Loadstate of a fully downloaded article; getNewsByOffline selects every row whose loadstate
	 * differs from it.
	 */
	public static int LoadState_END = 999;// 已完整下载
	public static int LoadState_NULL = 0;// 初始状态
	/**
	 * Favorite value GetFavorite matches, passed to the query as a string argument.
	 */
	public static int Favorite_YES = 1;// 已收藏
	public static int Category_News = 0;// 新闻类型
	public static int Category_Pic = 1;// 图片类型

	/**
	 * Creates the instance on the first call only; later calls ignore their context and return
	 * that same instance.
	 */
	public static NewsServer getInst(Context con) {
		if (mInst == null)
			mInst = new NewsServer(con);
		return mInst;
	}

	private NewsServer(Context con) {
		mResolver = con.getContentResolver();
		mContext = con;
		// Preferences file read by getPartTime and written by SetPartTime.
		mSP = mContext.getSharedPreferences("parttiem", Context.MODE_PRIVATE);
		if (mSP.getString("NOT_EXIST", "none").equals("none")) {
			mEditor = mSP.edit();
		}
		// One editor kept for the instance's lifetime and committed by SetPartTime.
		mEditor = mSP.edit();

	}

	/**
	 * 插入数据集合(幻灯)
	 * 
	 * @param newsList
	 *            新闻集合
	 * @param type
	 *            类型(NewsServer.Category_News || NewsServer.Category_Pic)
	 * @param channelName
	 *            频道名
	 * @return
	 */
	public int instertSlideNewsList(List<NewsBean> newsList, int type, String channelName) {
		// Returns the row count bulkInsert reports, or 0 when it throws; an empty list still sends
		// an empty array.
		int temp = 0;
		ContentValues[] bulkToInsert;
		List<ContentValues> contentValues = new ArrayList<ContentValues>();
		ContentValues cv;

		for (int i = 0; i < newsList.size(); i++) {

			cv = new ContentValues();
			cv.put("title", newsList.get(i).getTitle());
			cv.put("aid", newsList.get(i).getAid());
			cv.put("description", newsList.get(i).getDescription());
			cv.put("image", newsList.get(i).getImage());
			cv.put("pubDate", newsList.get(i).getPubDate());
			cv.put("category", newsList.get(i).getCategory());
			cv.put("author", newsList.get(i).getAuthor());
			cv.put("comments", newsList.get(i).getComments());
			cv.put("link", newsList.get(i).getLink());
			cv.put("content", newsList.get(i).getContent());
			cv.put("pics", newsList.get(i).getPics());
			cv.put("click", newsList.get(i).getClick());
			cv.put("favorite", newsList.get(i).getFavorite());
			cv.put("loadstate", newsList.get(i).getLoadstate());
			// The type and channel arguments take the place of any type or channel the bean
			// carries, while page is copied from the bean.
			cv.put("type", type);
			cv.put("channel", channelName);
			cv.put("page", newsList.get(i).getPage());
			// The only difference from insertNewsList: these rows get isslide = 1, which
			// getSlideNewsTop filters on.
			cv.put("isslide", 1);
			contentValues.add(cv);
		}
		bulkToInsert = new ContentValues[contentValues.size()];
		contentValues.toArray(bulkToInsert);
		try {
			// The channel name picks the URI, so each channel's rows go to the URI App builds for
			// it.
			temp = mResolver.bulkInsert(App.getDBNewsTableUri(channelName), bulkToInsert);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;

	}

	/**
	 * 插入数据集合
	 * 
	 * @param newsList
	 *            新闻集合
	 * @param type
	 *            类型(NewsServer.Category_News || NewsServer.Category_Pic)
	 * @param channelName
	 *            频道名
	 * @return
	 */
	public int insertNewsList(List<NewsBean> newsList, int type, String channelName) {
		int temp = 0;
		ContentValues[] bulkToInsert;
		List<ContentValues> contentValues = new ArrayList<ContentValues>();
		ContentValues cv;

		for (int i = 0; i < newsList.size(); i++) {

			cv = new ContentValues();
			cv.put("title", newsList.get(i).getTitle());
			cv.put("aid", newsList.get(i).getAid());
			cv.put("description", newsList.get(i).getDescription());
			cv.put("image", newsList.get(i).getImage());
			cv.put("pubDate", newsList.get(i).getPubDate());
			cv.put("category", newsList.get(i).getCategory());
			cv.put("author", newsList.get(i).getAuthor());
			cv.put("comments", newsList.get(i).getComments());
			cv.put("link", newsList.get(i).getLink());
			cv.put("content", newsList.get(i).getContent());
			cv.put("pics", newsList.get(i).getPics());
			cv.put("click", newsList.get(i).getClick());
			cv.put("favorite", newsList.get(i).getFavorite());
			cv.put("loadstate", newsList.get(i).getLoadstate());
			cv.put("type", type);
			cv.put("channel", channelName);
			cv.put("page", newsList.get(i).getPage());
			// Normal rows get isslide = 0, the value getNewsTop selects; getNewsByPos matches both
			// kinds.
			cv.put("isslide", 0);
			contentValues.add(cv);

		}
		bulkToInsert = new ContentValues[contentValues.size()];
		contentValues.toArray(bulkToInsert);
		try {
			temp = mResolver.bulkInsert(App.getDBNewsTableUri(channelName), bulkToInsert);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	/**
	 * 查询
	 * 
	 * @return
	 */
	public List<NewsBean> QueryNews(String where, String[] whereArgs, final String sortOrder) {
		// Only an exact match of " pubDate desc", leading space included and case ignored, gives a
		// descending result; any other order, such as one with a limit appended, sorts ascending
		// by aid.
		final boolean isDesc = " pubDate desc".equalsIgnoreCase(sortOrder);
		// Runs the same query on two URIs, one for the TouTiaoJingXuan channel and one App builds
		// for a null channel; a limit in the sort order applies to each query separately.
		List<NewsBean> list1 = QueryNews(where, whereArgs, sortOrder, ChannelType.TouTiaoJingXuan.getStr());
		List<NewsBean> list2 = QueryNews(where, whereArgs, sortOrder, null);

		// Keyed by aid, so a row found by both queries appears once, and the second query's bean
		// replaces the first's.
		final Map<Integer, NewsBean> map = new HashMap<Integer, NewsBean>();
		for (NewsBean bean : list1) {
			map.put(bean.getAid(), bean);
		}
		for (NewsBean bean : list2) {
			map.put(bean.getAid(), bean);

		}

		List<NewsBean> list = new ArrayList<NewsBean>();
		list.addAll(map.values());

		// 为了保持最新的新闻靠前
		Collections.sort(list, new Comparator<NewsBean>() {
			@Override
			public int compare(NewsBean lhs, NewsBean rhs) {
				int flag = 0;

				// Orders by aid, not pubDate, because HashMap iteration loses the database order;
				// example: aids 5, 9, 7 give 9, 7, 5 when isDesc is true, otherwise 5, 7, 9.
				int laid = lhs.getAid();
				int raid = rhs.getAid();

				if (laid == raid) {
					flag = 0;
				} else if (laid < raid) {
					flag = isDesc ? 1 : -1;
				} else {
					flag = isDesc ? -1 : 1;
				}
				return flag;
			}

		});

		return list;
	}

	public List<NewsBean> QueryNews(String where, String[] whereArgs, final String sortOrder, String channel) {

		// The channel picks the content URI; where, arguments and sort order pass to the provider
		// unchanged, so the sort order can carry a limit clause.
		Cursor cursor = mResolver.query(App.getDBNewsTableUri(channel), null, where, whereArgs, sortOrder);

		List<NewsBean> newsList = new ArrayList<NewsBean>();
		if (cursor.moveToFirst() && cursor != null) {
			do {
				// Every stored column is copied, including type, channel, page and isslide, so
				// beans read back carry what the insert methods wrote.
				NewsBean artcile = new NewsBean();
				artcile.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				artcile.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				artcile.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				artcile.setImage(cursor.getString(cursor.getColumnIndex("image")));
				artcile.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
				artcile.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				artcile.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				artcile.setComments(cursor.getString(cursor.getColumnIndex("comments")));
				artcile.setLink(cursor.getString(cursor.getColumnIndex("link")));
				artcile.setContent(cursor.getString(cursor.getColumnIndex("content")));
				artcile.setPics(cursor.getString(cursor.getColumnIndex("pics")));
				artcile.setClick(cursor.getInt(cursor.getColumnIndex("click")));
				artcile.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
				artcile.setLoadstate(cursor.getInt(cursor.getColumnIndex("loadstate")));
				artcile.setType(cursor.getInt(cursor.getColumnIndex("type")));
				artcile.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				artcile.setPage(cursor.getInt(cursor.getColumnIndex("page")));
				artcile.setIsslide(cursor.getInt(cursor.getColumnIndex("isslide")));
				newsList.add(artcile);

			} while (cursor.moveToNext());

			cursor.close();
		} else
			cursor.close();

		// Returns an empty list when no row matches.
		return newsList;
	}

	/**
	 * 设置加载状态。
	 * 
	 * @param state
	 *            分为未下载，已完整加载
	 * @param id
	 *            文章ID
	 */
	public void SetLoadState(int state, int id) {

		// Updates every row with this aid under the tablenews URI; the state is stored as its
		// decimal string, so LoadState_END becomes "999".
		String where = "aid = ?";
		String whereArgs[] = { String.valueOf(id) };

		ContentValues values = new ContentValues();
		values.put("loadstate", String.valueOf(state));

		try {
			mResolver.update(dbContent.tablenews.CONTENT_URI, values, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过文章ID查找文章内容
	 * 
	 */
	public NewsBean getNewsById(int aid) {
		// Looks up the aid with a null channel first and, if the result's aid is 0, tries again
		// with the TouTiaoJingXuan channel, so aid 0 also means not found.
		NewsBean bean = getNewsById(aid, null);
		if (bean.getAid() == 0)
			bean = getNewsById(aid, ChannelType.TouTiaoJingXuan.getStr());
		return bean;
	}

	public NewsBean getNewsById(int aid, String channel) {
		String where = "aid = ?";
		String[] whereArgs = { String.valueOf(aid) };
		String sortOrder = " pubDate desc";
		Cursor cursor;
		// Returned unfilled when no row matches or the query throws, so callers must test it, as
		// getNewsById does with aid 0.
		NewsBean artcile = new NewsBean();
		try {
			// With pubDate descending, the newest row wins when several rows share this aid, since
			// only the first row is read.
			cursor = mResolver.query(dbContent.tablenews.CONTENT_URI, null, where, whereArgs, sortOrder);
			if (cursor.moveToFirst() && cursor != null) {
				artcile.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				artcile.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				artcile.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				artcile.setImage(cursor.getString(cursor.getColumnIndex("image")));
				artcile.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
				artcile.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				artcile.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				artcile.setComments(cursor.getString(cursor.getColumnIndex("comments")));
				artcile.setLink(cursor.getString(cursor.getColumnIndex("link")));
				artcile.setContent(cursor.getString(cursor.getColumnIndex("content")));
				artcile.setPics(cursor.getString(cursor.getColumnIndex("pics")));
				artcile.setClick(cursor.getInt(cursor.getColumnIndex("click")));
				artcile.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
				artcile.setLoadstate(cursor.getInt(cursor.getColumnIndex("loadstate")));
				artcile.setType(cursor.getInt(cursor.getColumnIndex("type")));
				artcile.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				artcile.setPage(cursor.getInt(cursor.getColumnIndex("page")));
				artcile.setIsslide(cursor.getInt(cursor.getColumnIndex("isslide")));
				cursor.close();

			} else
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return artcile;
	}

	/**
	 * 获取前N条幻灯
	 * 
	 * @param l
	 *            数目
	 * @return
	 */
	public List<NewsBean> getSlideNewsTop(int l, String channelName) {
		// Slides come only from page 1 of the channel; example: l = 5 gives the sort order "
		// pubDate desc limit 5", the newest five.
		String where = "channel = ? and page = 1 and isslide = 1";
		String[] whereArgs = { channelName };
		String sortOrder = " pubDate desc limit " + String.valueOf(l);
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<NewsBean> newsList = null;
		try {
			newsList = QueryNews(where, whereArgs, sortOrder, channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 获取前N条新闻
	 * 
	 * @param l
	 *            数目
	 * @return
	 */
	public List<NewsBean> getNewsTop(int l, String channelName) {
		// Same as getSlideNewsTop, but for the isslide = 0 rows that insertNewsList writes.
		String where = "channel = ? and page = 1 and isslide = 0";
		String[] whereArgs = { channelName };
		String sortOrder = " pubDate desc limit " + String.valueOf(l);
		List<NewsBean> newsList = null;
		try {
			newsList = QueryNews(where, whereArgs, sortOrder, channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 获取未完整下载的文章
	 * 
	 * @return
	 */
	public List<NewsBean> getNewsByOffline() {
		// Goes through the merging QueryNews, so rows from both URIs are combined and ordered by
		// aid, descending, not by pubDate.
		String where = "loadstate != ?";
		String whereArgs[] = { String.valueOf(LoadState_END) };
		String sortOrder = " pubDate desc";
		List<NewsBean> newsList = null;
		try {
			newsList = QueryNews(where, whereArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 通过页码获取新闻列表
	 * 
	 * @param page
	 *            页码
	 * @param l
	 *            数目
	 * @return
	 */
	public List<NewsBean> getNewsByPos(int page, int l, String channelName) {
		// Matches slide and non-slide rows on the page alike; rows DeletePageByChannel set to page
		// -1 never match a positive page.
		String where = "page = ? and channel = ?";
		String[] whereArgs = { String.valueOf(page), channelName };
		String sortOrder = " pubDate desc limit " + String.valueOf(l);
		List<NewsBean> newsList = null;
		try {
			newsList = QueryNews(where, whereArgs, sortOrder, channelName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newsList;
	}

	/*******************************************************************************************************
	 * 保存和获取上次下载/上传的时间。传入表名
	 **********************************************************************************************************/
	public String getPartTime(String Table) {
		// Empty string when no time has been saved for this table.
		return mSP.getString(Table, "");

	}

	public void SetPartTime(String Table, String time) {
		mEditor.putString(Table, time);

		// commit writes synchronously, so the time is saved before this returns.
		mEditor.commit();

	}

	/**
	 * 设置收藏。
	 * 
	 * @param Favorite
	 *            字段设为已收藏||未收藏
	 * @param aid
	 *            作为文章唯一标识
	 */
	public void SetFavorite(String Favorite, String aid) {

		String where = "aid = ?";
		String whereArgs[] = { aid };

		ContentValues values = new ContentValues();
		// Stored as the given string; rows count as favorites for GetFavorite when this value
		// matches Favorite_YES.
		values.put("favorite", Favorite);

		try {
			mResolver.update(dbContent.tablenews.CONTENT_URI, values, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取已收藏的文章
	 * 
	 * @return
	 */
	public List<NewsBean> GetFavorite(int type) {

		// Combines the favorite filter with a type such as Category_News or Category_Pic, through
		// the merging QueryNews.
		String where = "favorite = ? and type = ?";
		String whereArgs[] = { String.valueOf(Favorite_YES), String.valueOf(type) };
		String sortOrder = " pubDate desc";
		List<NewsBean> newsList = null;
		try {
			newsList = QueryNews(where, whereArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newsList;
	}

	/********************************************************************************************************
	 * 以下为更新内容区
	 * 
	 ********************************************************************************************************/

	public void UpdateContentById(NewsBean bean) {
		String where = "aid = ? ";
		String[] whereArgs = { String.valueOf(bean.getAid()) };
		ContentValues values = new ContentValues();
		// Writes only the download fields: loadstate, content, pics and link. Title, dates and the
		// other columns keep their stored values.
		values.put("loadstate", bean.getLoadstate());
		values.put("content", bean.getContent());
		values.put("pics", bean.getPics());
		values.put("link", bean.getLink());
		try {
			mResolver.update(dbContent.tablenews.CONTENT_URI, values, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过aid更新文章
	 * 
	 * @param con
	 *            文章内容
	 * @param loadstate
	 *            加载状态
	 * @param aid
	 *            唯一id
	 */
	public void UpdateContentById(String con, int loadstate, int aid) {

		String where = "aid = ? ";
		String[] whereArgs = { String.valueOf(aid) };
		ContentValues values = new ContentValues();
		// Unlike the bean overload, this leaves pics and link unchanged.
		values.put("loadstate", String.valueOf(loadstate));
		values.put("content", con);

		try {
			mResolver.update(dbContent.tablenews.CONTENT_URI, values, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/********************************************************************************************************
	 * 以下为删除数据
	 * 
	 ********************************************************************************************************/
	/**
	 * 将该频道数据的页码置为-1
	 * 
	 * @param channelName
	 */
	public void DeletePageByChannel(String channelName) {
		String where = "channel = ? ";
		String[] whereArgs = { channelName };
		ContentValues values = new ContentValues();
		// Rows stay in the table with page -1, so page-based queries such as getNewsTop and
		// getNewsByPos stop returning them, while GetFavorite and aid lookups still find them.
		values.put("page", "-1");
		// Unlike the update methods above, this does not catch resolver exceptions, so they reach
		// the caller.
		mResolver.update(dbContent.tablenews.CONTENT_URI, values, where, whereArgs);

	}

	/**
	 * 根据channelName 删除数据
	 * 
	 * @param channelName
	 */
	public void DeleteByChannel(String channelName) {
		String where = "channel = ? ";
		String[] whereArgs = { channelName };
		// Removes the channel's rows outright, favorites included.
		mResolver.delete(dbContent.tablenews.CONTENT_URI, where, whereArgs);

	}

	/**
	 * 一次清空所有数据
	 * 
	 */

	public void DeleteAll() {
		// A null selection and null arguments delete every row under the tablenews URI.
		mResolver.delete(dbContent.tablenews.CONTENT_URI, null, null);
	}
}
