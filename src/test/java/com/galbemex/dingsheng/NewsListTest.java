/*
 * Tests MainActivity's news list against the stub backend and the content-provider store, driving
 * it as a user would. launch and start give a fresh store and main screen. The static helpers here
 * are also used by the other tests: openChannel, list, shownBeans, scrollToEnd and footer. They
 * read rows back through the list adapter and each title's tag. backendRows reads the backend's
 * tab-separated data file, so expected aids come from the same rows list.php serves, newest first.
 * The tests cover the first fetch and reuse of the store with a refresh once a day old. They also
 * cover pull-to-refresh, paging to 25 rows, a stored page two, read marks and the offline retry.
 */
package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.fragment.NewsFragment;
import com.galbemex.dingsheng.provider.dbContent;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.dingsheng.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ziso.dsnews.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The news list, its paging, read marks and load failures on the 军事 channel (type 0, classid 2,
 * 25 rows in the backend).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * The store's channel key for 军事, passed as the channel argument of NewsServer calls.
	 */
	static final String JUNSHI = "junshilsit";

	/** A fresh store and the main screen as the launcher opens it. */
	static ActivityController<MainActivity> launch() {
		TestSupport.startBackend();
		TestSupport.resetStore();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static MainActivity start() {
		return launch().get();
	}

	/** Opens the menu if needed and taps the channel's row, as a user does. */
	static void openChannel(MainActivity main, String name) {
		if (!MainScreenTest.menuShowing(main)) {
			MainScreenTest.press(main, KeyEvent.KEYCODE_MENU);
		}
		List<ChannelBean> channels = App.getInstance().getChannelList();
		int position = 0;
		// If no channel has that name, the loop runs off the end and channels.get throws
		// IndexOutOfBoundsException.
		while (!channels.get(position).getName().equals(name)) {
			position++;
		}
		ListView menu = (ListView) main.findViewById(R.id.menu_left_listview);
		// Child views are indexed from the first visible row, so the child index is the position
		// minus getFirstVisiblePosition, while the position and id stay absolute.
		menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position,
				menu.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	static PullToRefreshListView list(MainActivity main) {
		return (PullToRefreshListView) main.findViewById(R.id.news_list);
	}

	/** The beans of the shown news rows, in order (a slide header row is left out). */
	static List<NewsBean> shownBeans(MainActivity main) {
		ListView view = list(main).getRefreshableView();
		ListAdapter adapter = view.getAdapter();
		List<NewsBean> beans = new ArrayList<NewsBean>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh through getView. Rows without a news title view, such as a
			// slide header, are skipped, and the bean is read from the title's tag.
			View title = adapter.getView(i, null, view).findViewById(R.id.item_list_news_title);
			if (title != null) {
				beans.add((NewsBean) title.getTag());
			}
		}
		return beans;
	}

	static List<Integer> aids(List<NewsBean> beans) {
		List<Integer> aids = new ArrayList<Integer>();
		for (NewsBean bean : beans) {
			aids.add(bean.getAid());
		}
		return aids;
	}

	static List<Integer> shownAids(MainActivity main) {
		return aids(shownBeans(main));
	}

	/** Scrolls the list to its last row, as a user's fling does. */
	static void scrollToEnd(MainActivity main) {
		ListView view = list(main).getRefreshableView();
		// Selecting index count - 1 stands in for the fling; draining the looper then lets any
		// page-two request start.
		view.setSelection(view.getCount() - 1);
		ShadowLooper.idleMainLooper();
	}

	static void setTitle(MainActivity main, int aid, String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		// Writes straight to the store, so a later screen can show whether it drew stored rows or
		// fetched ones.
		main.getContentResolver().update(dbContent.tablenews.CONTENT_URI, values, "aid = ?",
				new String[] { String.valueOf(aid) });
	}

	static void waitForRows(MainActivity main, int count) {
		TestSupport.waitUntil(count + " rows", () -> shownAids(main).size() == count);
	}

	/** Aids of a class in the backend's data, newest first (as list.php pages them). */
	static List<Integer> backendAids(int classid) throws Exception {
		List<Integer> aids = new ArrayList<Integer>();
		for (String[] row : backendRows(classid)) {
			aids.add(Integer.valueOf(row[0]));
		}
		return aids;
	}

	/** Rows of a class in the backend's data (aid, classid, pubDate, title, description, image …). */
	static List<String[]> backendRows(int classid) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/backend/data/articles.tsv"))) {
			// A limit of -1 keeps trailing empty cells, so column indexes stay fixed even when the
			// last cells are blank.
			String[] cells = line.split("\t", -1);
			// cells[1] is the classid; the length check skips lines too short to have one, such as
			// a blank line.
			if (cells.length > 2 && cells[1].equals(String.valueOf(classid))) {
				rows.add(cells);
			}
		}
		// Sorts pubDate strings in descending order. That is time order only while every date has
		// the same fixed-width form, such as 2020-01-01 00:00:00.
		rows.sort((a, b) -> b[2].compareTo(a[2]));
		return rows;
	}

	/** The paging footer's text, "" while it is hidden. */
	static String footer(MainActivity main) {
		// Relies on the footer being the third child of the pull-to-refresh view; a change to that
		// layout breaks footer().
		TextView footer = (TextView) list(main).getChildAt(2);
		return footer.isShown() ? footer.getText().toString() : "";
	}

	@Test
	public void firstOpenFetchesPageOneStoresAndShowsIt() throws Exception {
		MainActivity main = start();
		openChannel(main, "军事");
		waitForRows(main, 20);
		// Page one is the first 20 of class 2's backend aids, newest first, and the same 20 must
		// be stored under JUNSHI.
		List<Integer> expected = backendAids(2).subList(0, 20);
		assertEquals(expected, shownAids(main));
		assertEquals(expected, aids(NewsServer.getInst(main).getNewsTop(20, JUNSHI)));
		assertEquals(View.VISIBLE, list(main).getVisibility());
		// touchRefrush is the retry view, and it stays invisible when the load succeeds.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.touchRefrush).getVisibility());
	}

	/** A list fragment given the 图文 channel (type 1) shows its rows as well. */
	@Test
	public void aListFragmentOnThePictureChannelShowsItsRows() throws Exception {
		MainActivity main = start();
		// Index 4 of the channel list is 图文. The list fragment is committed directly because a
		// menu tap on that row would give a NewsPicFragment instead.
		ChannelBean tuwen = App.getInstance().getChannelList().get(4);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_root, NewsFragment.create(tuwen)).commit();
		// All six class-5 rows fit on one page, so the whole backendAids(5) list is expected in
		// order.
		waitForRows(main, 6);
		assertEquals(backendAids(5), shownAids(main));
	}

	@Test
	public void reopeningReadsTheStoreAndRefreshesOnlyWhenADayOld() throws Exception {
		MainActivity main = start();
		openChannel(main, "军事");
		waitForRows(main, 20);
		String[] newest = backendRows(2).get(0);
		String title = newest[3];
		// Marking the stored copy of the newest row shows later whether a screen drew stored rows
		// or fetched ones.
		setTitle(main, Integer.parseInt(newest[0]), "存储里的旧标题");

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		openChannel(again, "军事");
		waitForRows(again, 20);
		assertEquals("存储里的旧标题", shownBeans(again).get(0).getTitle());
		// A short wait and a looper drain give any refresh time to land; the marked title must
		// still be there.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals("a fresh store is not refreshed", "存储里的旧标题", shownBeans(again).get(0).getTitle());

		// A part time far in the past makes the channel's store more than a day old, so the third
		// screen must fetch again and overwrite the marked title.
		NewsServer.getInst(main).SetPartTime(JUNSHI, "2020-01-01 00:00:00");
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		openChannel(third, "军事");
		TestSupport.waitUntil("the refresh", () -> shownBeans(third).get(0).getTitle().equals(title));
		assertEquals(backendAids(2).subList(0, 20), shownAids(third));
		assertEquals(title, NewsServer.getInst(main).getNewsTop(1, JUNSHI).get(0).getTitle());
	}

	@Test
	public void pullDownRefreshesAndTheLastRowAppendsPageTwoUntilAllAreLoaded() throws Exception {
		MainActivity main = start();
		openChannel(main, "军事");
		waitForRows(main, 20);
		setTitle(main, backendAids(2).get(0), "存储里的旧标题");
		// setRefreshing acts as a pull-down; the wait watches the store, not the view, for the
		// marked title to go.
		list(main).setRefreshing();
		TestSupport.waitUntil("page 1 again", () -> !NewsServer.getInst(main)
				.getNewsTop(1, JUNSHI).get(0).getTitle().equals("存储里的旧标题"));
		waitForRows(main, 20);

		scrollToEnd(main);
		// Page two adds the last 5 of the 25 rows. After that the footer reads 已全部加载, and a second
		// scroll leaves it unchanged.
		waitForRows(main, 25);
		assertEquals(backendAids(2), shownAids(main));
		assertEquals("已全部加载", footer(main));
		scrollToEnd(main);
		assertEquals("no page 3 is asked for", "已全部加载", footer(main));

		// Back at the top, a refresh drops the list to page one and hides the footer, so paging
		// can reach 25 rows again.
		list(main).getRefreshableView().setSelection(0);
		list(main).setRefreshing();
		waitForRows(main, 20);
		assertEquals("paging starts again", "", footer(main));
		scrollToEnd(main);
		waitForRows(main, 25);
	}

	@Test
	public void aStoredNextPageIsUsedAndRepeatedAidsAreShownOnce() throws Exception {
		MainActivity main = start();
		openChannel(main, "军事");
		waitForRows(main, 20);
		// Page one's beans are stored again as page 2 along with a new aid 9001. Only 9001 is new,
		// so the list grows from 20 to 21 rather than 41.
		List<NewsBean> page2 = NewsServer.getInst(main).getNewsTop(2, JUNSHI);
		NewsBean extra = new NewsBean();
		extra.setAid(9001);
		extra.setTitle("存储里的第二页");
		extra.setPubDate("2020-01-01 00:00:00");
		page2.add(extra);
		for (NewsBean bean : page2) {
			bean.setPage(2);
		}
		NewsServer.getInst(main).insertNewsList(page2, 0, JUNSHI);

		scrollToEnd(main);
		waitForRows(main, 21);
		List<Integer> expected = new ArrayList<Integer>(backendAids(2).subList(0, 20));
		expected.add(9001);
		assertEquals(expected, shownAids(main));
		assertEquals("已全部加载", footer(main));
	}

	@Test
	public void anOpenedRowIsDrawnAsReadWhenTheListIsBack() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		openChannel(main, "军事");
		waitForRows(main, 20);
		ListView view = list(main).getRefreshableView();
		// At least three laid-out rows are needed for the colour loop below.
		assertTrue(view.getChildCount() > 2);
		view.performItemClick(view.getChildAt(1), 1, view.getItemIdAtPosition(1));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticlesActivity.class.getName(), opened.getComponent().getClassName());
		NewsBean bean = (NewsBean) opened.getSerializableExtra("bean");
		assertEquals(shownBeans(main).get(1).getAid(), bean.getAid());

		// A full stop and restart stands in for coming back from the article. Afterwards row 1,
		// the one opened, must use the read-mark colour, and rows 0 and 2 the normal title colour.
		controller.pause().stop();
		controller.restart().start().resume();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) view.getChildAt(i).findViewById(R.id.item_list_news_title);
			assertEquals("row " + i, main.getResources().getColor(i == 1 ? R.color.main_list_item_read_mark
					: R.color.main_list_item_title), title.getCurrentTextColor());
		}
	}

	@Test
	public void withoutNetworkAnEmptyChannelAsksForATapThatLoadsItOnceOnline() {
		MainActivity main = start();
		ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
		// The real network info is kept so it can be restored once the offline behaviour is
		// checked.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the channel tap must fail before any rows appear.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		openChannel(main, "军事");
		assertRetryLoads(main, connectivity, online, 20);
	}

	/** Offline: the toast and the retry image instead of the list; a tap once online loads the rows. */
	static void assertRetryLoads(MainActivity main, ConnectivityManager connectivity, NetworkInfo online,
			int rows) {
		// Called right after the failed open; rows is the count expected once the retry tap
		// succeeds.
		assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
		View retry = main.findViewById(R.id.touchRefrush);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.INVISIBLE, list(main).getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		retry.performClick();
		waitForRows(main, rows);
		assertEquals(View.VISIBLE, list(main).getVisibility());
		assertEquals(View.INVISIBLE, retry.getVisibility());
	}
}
