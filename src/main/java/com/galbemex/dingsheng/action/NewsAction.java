/*
 * Serves one channel's news out of the shared NewsServer store: it loads the first screen from the
 * database, pages further rows, and merges freshly fetched lists back into storage. Two values are
 * held between calls. mCurIndex is the pubDate of the last item loaded, and it is cleared whenever
 * new data is inserted. mLastUpdateTime mirrors the channel's stored part time; the constructor
 * reads it at once, and SetPartTime writes it through.
 */
package com.galbemex.dingsheng.action;

import android.content.Context;

import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;

import java.util.HashMap;
import java.util.List;

public class NewsAction {
	private Context mContext;
	private ChannelBean mChannel;
	private NewsServer mDB;
	private String mLastUpdateTime = "";
	private String mCurIndex = "";
	/**
	 * Items per load. In type 2 channels the budget is split into 5 slide requests plus 15 regular
	 * items.
	 */
	private static final int LOADCOUNT = 20;

	public NewsAction(Context context, ChannelBean channel, String curindex) {
		mContext = context;
		mDB = NewsServer.getInst(mContext);
		mChannel = channel;
		mCurIndex = curindex;
		mLastUpdateTime = getPartTime();
	}

	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setCurIndex(String curindex) {
		mCurIndex = curindex;
	}

	public String getCurIndex() {
		return mCurIndex;
	}

	public void setReadState(int read, int aid) {
		mDB.SetLoadState(read, aid);
	}

	public List<NewsBean> getOldList() {
		List<NewsBean> list;
		// channel type 2 shows slide news at the top of the list
		if (2 == mChannel.getType()) {
			list = mDB.getSlideNewsTop(5, mChannel.getListname());
			// If the slide query returns an empty list, the whole 20 regular items are used.
			// Otherwise 15 regular items are appended after the slides.
			if (list != null && list.size() < 1) {
				list = mDB.getNewsTop(LOADCOUNT, mChannel.getListname());
			} else {
				List<NewsBean> newslist = mDB.getNewsTop(LOADCOUNT - 5,	mChannel.getListname());
				list.addAll(newslist);
			}
		} else {
			list = mDB.getNewsTop(LOADCOUNT, mChannel.getListname());
		}
		if (null != list && list.size() > 0) {
			// The cursor becomes the pubDate of the last row loaded, whether that row is a slide
			// or a regular item.
			mCurIndex = list.get(list.size() - 1).getPubDate();
		}
		return list;
	}

	public List<NewsBean> getNextNewsList(int index) {
		return getNewsListByDB(index, LOADCOUNT);
	}

	public void deletePage() {
		mDB.DeletePageByChannel(mChannel.getListname());
	}

	public int AddSlideNewsListToDB(List<NewsBean> newslist, int index) {
		if (null != newslist) {
			HashMap<Integer, NewsBean> hashmap = new HashMap<Integer, NewsBean>();
			// Loads the stored rows through getNewsByPos with page -1 and count 20, keyed by aid.
			// A re-fetched article then keeps its local favorite flag and read state; if an aid
			// repeats, the later stored row wins.
			List<NewsBean> olddata = getNextNewsList(-1);
			for (NewsBean tmp : olddata) {
				hashmap.put(tmp.getAid(), tmp);
			}
			for (NewsBean bean : newslist) {
				bean.setPage(index);
				int aid = bean.getAid();
				if (hashmap.containsKey(aid)) {
					NewsBean tmp = hashmap.get(aid);
					bean.setFavorite(tmp.getFavorite());
					bean.setLoadstate(tmp.getLoadstate());
				}
			}
			// New data invalidates the previous paging cursor.
			mCurIndex = "";
			return mDB.instertSlideNewsList(newslist, mChannel.getType(),
					mChannel.getListname());
		} else {
			return 0;
		}
	}

	/**
	 * Works the same way as AddSlideNewsListToDB but stores through insertNewsList. It returns the
	 * store's result, or 0 for a null list.
	 */
	public int AddNewsListToDB(List<NewsBean> newslist, int index) {
		if (null != newslist) {
			HashMap<Integer, NewsBean> hashmap = new HashMap<Integer, NewsBean>();
			List<NewsBean> olddata = getNextNewsList(-1);
			for (NewsBean tmp : olddata) {
				hashmap.put(tmp.getAid(), tmp);
			}
			for (NewsBean bean : newslist) {
				bean.setPage(index);
				int aid = bean.getAid();
				if (hashmap.containsKey(aid)) {
					NewsBean tmp = hashmap.get(aid);
					bean.setFavorite(tmp.getFavorite());
					bean.setLoadstate(tmp.getLoadstate());
				}
			}
			mCurIndex = "";
			return mDB.insertNewsList(newslist, mChannel.getType(),
					mChannel.getListname());
		} else {
			return 0;
		}
	}

	public List<NewsBean> getNewsListByDB(int page, int count) {
		return mDB.getNewsByPos(page, count,
				mChannel.getListname());
	}

	/**
	 * Also refreshes the cached field, so getLastUpdateTime reflects the database afterwards.
	 */
	public String getPartTime() {
		mLastUpdateTime = mDB.getPartTime(mChannel.getListname());
		return mLastUpdateTime;
	}

	/**
	 * Updates the cache and the database together so the two cannot drift.
	 */
	public void SetPartTime(String time) {
		mLastUpdateTime = time;
		mDB.SetPartTime(mChannel.getListname(), time);
	}

	public NewsBean GetNewsById(int newsid) {
		return mDB.getNewsById(newsid);
	}

	public void UpdateConById(int newsid, int page, String con) {
		mDB.UpdateContentById(con, page, newsid);
	}
}
