/*
 * Exercises NewsServer directly against a store that setUp empties and then fills under two
 * channel keys. In that data, pubDate rises with aid, so newest first means highest aid first.
 * Each test reads results back as aid lists through the local aids helper. The tests cover top-N,
 * page and slide queries, the merged query and lookup by id, favourites, load state and content
 * updates, and deletes and per-channel update times.
 */
package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;

import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news store as its callers use it. */
@RunWith(RobolectricTestRunner.class)
public class NewsServerTest {
	private NewsServer mServer;

	@Before
	public void setUp() {
		TestSupport.resetStore();
		mServer = NewsServer.getInst(RuntimeEnvironment.getApplication());
		// junshi: page 1 aids 1..3 (3 newest), one page-2 row and two slides; redian: one row
		mServer.insertNewsList(Arrays.asList(bean(1, "2026-01-01 08:00:00", 1), bean(3, "2026-01-03 08:00:00", 1),
				bean(2, "2026-01-02 08:00:00", 1), bean(4, "2026-01-04 08:00:00", 2)), 0, "junshilsit");
		mServer.instertSlideNewsList(Arrays.asList(bean(8, "2026-01-08 08:00:00", 1), bean(9, "2026-01-09 08:00:00", 1)),
				2, "junshilsit");
		mServer.insertNewsList(Arrays.asList(bean(5, "2026-01-05 08:00:00", 1)), 0, "redianlsit");
	}

	/** Top-N, by page and slides: limit honoured, newest first, isslide / page / channel filters. */
	@Test
	public void topPageAndSlideQueries() {
		// Aid 4 (page 2) and the slides are newer but left out, so getNewsTop returns only
		// page-one, non-slide rows of the channel.
		assertEquals(Arrays.asList(3, 2), aids(mServer.getNewsTop(2, "junshilsit")));
		assertEquals(Arrays.asList(3, 2, 1), aids(mServer.getNewsTop(20, "junshilsit")));
		// With page 2, getNewsByPos returns only aid 4.
		assertEquals(Arrays.asList(4), aids(mServer.getNewsByPos(2, 20, "junshilsit")));
		assertEquals(Arrays.asList(9), aids(mServer.getSlideNewsTop(1, "junshilsit")));
		assertEquals(Arrays.asList(9, 8), aids(mServer.getSlideNewsTop(5, "junshilsit")));
		assertEquals(Arrays.asList(5), aids(mServer.getNewsTop(20, "redianlsit")));
	}

	/** The merged query drops repeated aids and orders by aid; getNewsById falls back and never gives null. */
	@Test
	public void mergedQueryAndLookupById() {
		// Aid 2 is stored again under redianlsit with the newest date. It still appears once and
		// in aid order, so the merged query orders by aid, in the direction the sort argument
		// gives.
		mServer.insertNewsList(Arrays.asList(bean(2, "2026-01-10 08:00:00", 1)), 0, "redianlsit");
		assertEquals(Arrays.asList(9, 8, 5, 4, 3, 2, 1), aids(mServer.QueryNews(null, null, " pubDate desc")));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 8, 9), aids(mServer.QueryNews(null, null, "pubDate")));
		assertEquals(Arrays.asList(8, 9), aids(mServer.QueryNews("isslide = ?", new String[] { "1" }, null)));

		NewsBean found = mServer.getNewsById(2);
		// The lookup returns the redianlsit copy of aid 2, the one added last.
		assertEquals("redianlsit", found.getChannel());
		assertEquals("新闻2", found.getTitle());
		NewsBean missing = mServer.getNewsById(77);
		// An unknown aid gives an empty bean, with aid 0 and title "", rather than null.
		assertEquals(0, missing.getAid());
		assertEquals("", missing.getTitle());
	}

	/** Favourites, load state, offline list and both content updates. */
	@Test
	public void stateAndContentUpdates() {
		// Arguments are the flag, then the aid. GetFavorite's argument matches the number given at
		// insert time: 0 for the news rows, 2 for the slides.
		mServer.SetFavorite("1", "3");
		mServer.SetFavorite("1", "9");
		assertEquals(Arrays.asList(3), aids(mServer.GetFavorite(0)));
		assertEquals(Arrays.asList(9), aids(mServer.GetFavorite(2)));

		// The state comes first and the aid second.
		mServer.SetLoadState(1, 2);
		assertEquals(1, mServer.getNewsById(2).getLoadstate());

		NewsBean update = bean(3, "", 0);
		update.setContent("正文");
		update.setPics("p1,");
		update.setLink("http://x/3");
		update.setLoadstate(999);
		mServer.UpdateContentById(update);
		NewsBean three = mServer.getNewsById(3);
		// Content, pics, link and load state are written. The stored title and pubDate remain,
		// even though the update bean's pubDate is empty.
		assertEquals(Arrays.asList("正文", "p1,", "http://x/3", "新闻3", "2026-01-03 08:00:00"),
				Arrays.asList(three.getContent(), three.getPics(), three.getLink(), three.getTitle(), three.getPubDate()));
		assertEquals(999, three.getLoadstate());
		// The offline query leaves out aid 3, now at load state 999, and returns every other
		// stored aid, newest first.
		assertEquals(Arrays.asList(9, 8, 5, 4, 2, 1), aids(mServer.getNewsByOffline()));

		// This form takes content, load state and aid, in that order.
		mServer.UpdateContentById("新正文", 999, 1);
		assertEquals("新正文", mServer.getNewsById(1).getContent());
		assertEquals(999, mServer.getNewsById(1).getLoadstate());
	}

	/** Page reset keeps rows, deletes by channel or all, and the per-channel update times. */
	@Test
	public void deletesAndUpdateTimes() {
		// The page reset empties the page-one query, but getNewsByPos with page -1 still returns
		// all six junshilsit rows; redianlsit is untouched.
		mServer.DeletePageByChannel("junshilsit");
		assertEquals(0, mServer.getNewsTop(20, "junshilsit").size());
		assertEquals(Arrays.asList(9, 8, 4, 3, 2, 1), aids(mServer.getNewsByPos(-1, 20, "junshilsit")));
		assertEquals(Arrays.asList(5), aids(mServer.getNewsTop(20, "redianlsit")));

		mServer.DeleteByChannel("junshilsit");
		assertEquals(Arrays.asList(5), aids(mServer.QueryNews(null, null, null)));
		mServer.DeleteAll();
		assertEquals(0, mServer.QueryNews(null, null, null).size());

		// A channel with no stored time gives "", not null.
		assertEquals("", mServer.getPartTime("junshilsit"));
		mServer.SetPartTime("junshilsit", "2026-01-01 08:00:00");
		assertEquals("2026-01-01 08:00:00", mServer.getPartTime("junshilsit"));
		assertEquals("", mServer.getPartTime("redianlsit"));
	}

	private static NewsBean bean(int aid, String pubDate, int page) {
		NewsBean bean = new NewsBean();
		bean.setAid(aid);
		bean.setTitle("新闻" + aid);
		bean.setPubDate(pubDate);
		bean.setPage(page);
		return bean;
	}

	private static List<Integer> aids(List<NewsBean> list) {
		List<Integer> aids = new ArrayList<Integer>();
		for (NewsBean bean : list) {
			aids.add(bean.getAid());
		}
		return aids;
	}
}
