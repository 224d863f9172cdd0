/*
 * Robolectric tests of the article screen against a test backend and a local store, both reset and
 * started before each test. Each test builds an ArticlesActivity from an intent carrying a
 * NewsBean. That bean comes either from a list tap in MainActivity or from open with an aid alone.
 * The test then polls with TestSupport.waitUntil until the body or the refresh image shows, and
 * checks the texts, the stored row and the toasts. rows, text and count read views for those
 * checks.
 */
package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.dingsheng.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ziso.dsnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The article screen, and a failed article load with and without a network. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	private Application mApp;

	@Before
	public void setUp() {
		// The store is emptied first because a stored, loaded article is shown from the store
		// without a request, as the second open in the first test shows.
		TestSupport.resetStore();
		TestSupport.startBackend();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** The 军事 list is stored, a row is tapped: fetched, shown, stored with 999; a second open shows the store. */
	@Test
	public void tappedRowIsFetchedShownAndStored() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menu_left_listview);
		// Taps the second menu row. rows answers only once the fragment's header reads 军事, so this
		// row must open that channel.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		// The search below walks rows until it meets aid 1028, so that article must be among the
		// loaded rows.
		TestSupport.waitUntil("the 军事 list", () -> rows(main) != null && rows(main).getCount() >= 20);
		ListView list = rows(main);
		int pos = 0;
		while (((NewsBean) list.getAdapter().getItem(pos)).getAid() != 1028) {
			pos++;
		}
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// The tap started ArticlesActivity, and its intent is reused for both opens so they carry
		// the same bean.
		Intent intent = shadowOf(main).getNextStartedActivity();

		ArticlesActivity article = Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
		// The scroll body turning visible marks a finished load.
		TestSupport.waitUntil("the article", () -> article.findViewById(R.id.article_scroll).getVisibility() == View.VISIBLE);
		assertEquals("海军航空兵开展对海攻击训练", text(article, R.id.news_title));
		assertEquals("2026-02-01 14:49:01", text(article, R.id.news_time));
		ViewGroup head = (ViewGroup) article.findViewById(R.id.article_head);
		// count checks each direct child's subtree for the id, giving four text blocks and two
		// pictures in the head.
		assertEquals(4, count(head, R.id.item_txtimg_txt));
		assertEquals(2, count(head, R.id.item_img));
		TextView first = (TextView) head.findViewById(R.id.item_txtimg_txt);
		// Each paragraph is shown with two ideographic spaces in front, as the stored text on the
		// second open shows too.
		assertTrue(first.getText().toString().startsWith("　　多型战机协同出动"));
		// getTextSize is in pixels, and dividing by scaledDensity converts back to sp, so the
		// check holds at any screen density.
		assertEquals(17f, first.getTextSize() / mApp.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		NewsServer server = NewsServer.getInst(mApp);
		// The screen wrote the fetched body to the store with loadstate 999.
		assertEquals(999, server.getNewsById(1028).getLoadstate());

		// the stored content (not the server's) shows at once: no request was made
		server.UpdateContentById("本机保存的正文", 999, 1028);
		ArticlesActivity again = Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.article_scroll).getVisibility());
		assertEquals("　　本机保存的正文", text(again, R.id.item_txtimg_txt));
	}

	/** A push opens an aid-only bean: getArticlesByAid fetches, stores and shows it. */
	@Test
	public void aidOnlyBeanIsFetchedByAid() {
		// The bean holds only aid 1013, so the title and body shown can come only from the fetch.
		ArticlesActivity article = open(1013);
		TestSupport.waitUntil("the article", () -> article.findViewById(R.id.article_scroll).getVisibility() == View.VISIBLE);
		assertEquals("海军舰艇编队完成远海综合训练", text(article, R.id.news_title));
		assertEquals(4, count((ViewGroup) article.findViewById(R.id.article_head), R.id.item_txtimg_txt));
		NewsBean stored = NewsServer.getInst(mApp).getNewsById(1013);
		assertEquals("海军舰艇编队完成远海综合训练", stored.getTitle());
		// The fetch also wrote the article into the store, with its title and loadstate 999.
		assertEquals(999, stored.getLoadstate());
	}

	/** An unknown article fails with the server toast and the refresh image; a tap retries. */
	@Test
	public void unknownArticleFailsAndTapRetries() {
		// The backend has no article under 99999, so the load fails.
		ArticlesActivity article = open(99999);
		View refresh = article.findViewById(R.id.touchRefrush);
		TestSupport.waitUntil("the failure", () -> refresh.getVisibility() == View.VISIBLE);
		assertEquals("加载失败，服务器故障", ShadowToast.getTextOfLatestToast());

		// Counting toasts first proves the retry shows a new toast rather than leaving the first
		// one as the latest.
		int toasts = ShadowToast.shownToastCount();
		refresh.performClick();
		// Right after the tap, before any answer, the refresh image hides and the wait indicator
		// shows.
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		assertEquals(View.VISIBLE, article.findViewById(R.id.wait).getVisibility());
		TestSupport.waitUntil("the second failure", () -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("加载失败，服务器故障", ShadowToast.getTextOfLatestToast());
	}

	/** A failed load with no active network asks to check the network. */
	@Test
	public void noNetworkAsksToCheckTheNetwork() {
		// With no active network, the failed load picks the check-network message instead of the
		// server-fault one.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ArticlesActivity article = open(99999);
		TestSupport.waitUntil("the failure", () -> article.findViewById(R.id.touchRefrush).getVisibility() == View.VISIBLE);
		assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The body stays hidden after a failure.
		assertEquals(View.INVISIBLE, article.findViewById(R.id.article_scroll).getVisibility());
	}

	/**
	 * Builds what a push hands over: a bean with only its aid set, passed as the "bean" extra.
	 */
	private ArticlesActivity open(int aid) {
		NewsBean bean = new NewsBean();
		bean.setAid(aid);
		Intent intent = new Intent(mApp, ArticlesActivity.class).putExtra("bean", bean);
		return Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
	}

	private static ListView rows(MainActivity main) {
		View root = main.getSupportFragmentManager().findFragmentById(R.id.main_root).getView();
		// Gives null until the main fragment's header reads 军事, so waitUntil keeps polling while
		// the previous channel is still shown.
		if (root == null || !"军事".equals(((TextView) root.findViewById(R.id.top_text)).getText().toString())) {
			return null;
		}
		return ((PullToRefreshListView) root.findViewById(R.id.news_list)).getRefreshableView();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Counts direct children whose subtree holds the id, so a nested match counts for its
	 * top-level child only once.
	 */
	private static int count(ViewGroup group, int id) {
		int n = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).findViewById(id) != null) {
				n++;
			}
		}
		return n;
	}
}
