/*
 * Tests the 图文 channel and PicActivity against the stub backend and a store emptied in setUp.
 * tapFirstPicture opens MainActivity, taps menu row 4 and waits until the fragment in main_root
 * holds a filled PullToRefreshGridView. It then stores that grid in mGrid, taps the first item and
 * returns the intent the tap started. The tests read mGrid only after calling it. openStored
 * instead writes one bean to the store under tuwenlsit and opens PicActivity on it directly, which
 * covers the single-picture and empty-content cases without the grid.
 */
package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.adapter.NewsPicAdapter;
import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.MainActivity;
import com.galbemex.dingsheng.ui.PicActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ziso.dsnews.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The 图文 channel and the picture article. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	private GridView mGrid;
	private MainActivity mMain;

	@Before
	public void setUp() {
		TestSupport.resetStore();
		TestSupport.startBackend();
	}

	/** 图文 shows the grid of the channel's six pictures; a tap opens PicActivity with that bean. */
	@Test
	public void pictureChannelShowsGridAndOpensPicture() {
		Intent intent = tapFirstPicture();
		assertTrue(mGrid.getAdapter() instanceof NewsPicAdapter);
		String[] titles = new String[mGrid.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			View item = mGrid.getAdapter().getView(i, null, mGrid);
			titles[i] = ((TextView) item.findViewById(R.id.item_pic_text)).getText().toString();
		}
		assertEquals(Arrays.asList("组图：湿地候鸟翩翩起舞", "组图：雪后古城 银装素裹美如画", "组图：早春花开 公园里一片烂漫",
				"组图：港口繁忙 集装箱吞吐量稳步增长", "组图：田间地头春耕忙", "组图：夜色中的城市灯光秀"), Arrays.asList(titles));
		assertEquals(PicActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped item's bean travels under "bean", and its aid is 1048, the same aid the next
		// test expects to find in the store.
		assertEquals(1048, ((NewsBean) intent.getSerializableExtra("bean")).getAid());
	}

	/** The tapped picture article pages through its picture URLs with a 1/N counter that follows the pager. */
	@Test
	public void pictureArticlePagesWithCounter() {
		PicActivity pic = Robolectric.buildActivity(PicActivity.class, tapFirstPicture()).setup().get();
		TextView counter = (TextView) pic.findViewById(R.id.activity_photo_count);
		// The counter stays empty until the pictures arrive, so its first non-empty text must
		// already read 1/4.
		TestSupport.waitUntil("the pictures", () -> counter.getText().length() > 0);
		assertEquals("1/4", counter.getText().toString());
		assertEquals("组图：湿地候鸟翩翩起舞", ((TextView) pic.findViewById(R.id.activity_photo_title)).getText().toString());
		// The pager is reached as photo_content's first child rather than by an id.
		ViewPager pager = (ViewPager) ((ViewGroup) pic.findViewById(R.id.photo_content)).getChildAt(0);
		assertEquals(4, pager.getAdapter().getCount());
		// The counter must follow setCurrentItem with no looper drain in between.
		pager.setCurrentItem(1);
		assertEquals("2/4", counter.getText().toString());
		// Opening the article must leave aid 1048 stored with load state 999.
		assertEquals(999, NewsServer.getInst(RuntimeEnvironment.getApplication()).getNewsById(1048).getLoadstate());
		pic.openComment();
		// openComment is checked through its first log line under the UMSocial tag, which must
		// carry the aid.
		assertEquals("comment: 1048", ShadowLog.getLogsForTag("UMSocial").get(0).msg);
	}

	/** Stored content of a single part shows that picture; empty content is a failed load: toast and tap-to-refresh, no pager. */
	@Test
	public void singlePictureIsShownAndNoPictureIsAFailedLoad() {
		// Content naming one picture gives a single page, a 1/1 counter and a visible pager area.
		PicActivity pic = openStored(5001, "http://api.example/pic/p1.pngabcdefghigklmnopqistuvwxyz");
		assertEquals("1/1", ((TextView) pic.findViewById(R.id.activity_photo_count)).getText().toString());
		assertEquals(View.VISIBLE, pic.findViewById(R.id.photo_content).getVisibility());

		// Empty content counts as a failed load even though the bean carries load state 999.
		pic = openStored(5002, "");
		assertEquals(View.VISIBLE, pic.findViewById(R.id.touchRefrush).getVisibility());
		assertEquals(View.INVISIBLE, pic.findViewById(R.id.photo_content).getVisibility());
		assertEquals("加载失败，服务器故障", ShadowToast.getTextOfLatestToast());
	}

	private static PicActivity openStored(int aid, String content) {
		NewsBean bean = new NewsBean();
		bean.setAid(aid);
		bean.setTitle("组图：只有一张");
		bean.setCategory("图文");
		bean.setContent(content);
		bean.setLoadstate(999);
		bean.setPage(1);
		// The bean is stored and also sent in the intent, so PicActivity finds a stored row with
		// the same aid.
		NewsServer.getInst(RuntimeEnvironment.getApplication()).insertNewsList(Collections.singletonList(bean), 1, "tuwenlsit");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class).putExtra("bean", bean);
		return Robolectric.buildActivity(PicActivity.class, intent).setup().get();
	}

	private Intent tapFirstPicture() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) mMain.findViewById(R.id.menu_left_listview);
		// Position 4 is the 图文 row; the clicked view is built fresh by the adapter, so the menu
		// need not be open or laid out.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		TestSupport.waitUntil("the 图文 grid", () -> {
			// The fragment is read again on each check because the tap replaces it, and its view
			// may still be null.
			View root = mMain.getSupportFragmentManager().findFragmentById(R.id.main_root).getView();
			View grid = root == null ? null : root.findViewById(R.id.news_list);
			// mGrid is set only when news_list is a PullToRefreshGridView, so the wait continues
			// while a list fragment is still in place.
			mGrid = grid instanceof PullToRefreshGridView ? ((PullToRefreshGridView) grid).getRefreshableView() : null;
			return mGrid != null && mGrid.getAdapter() != null && mGrid.getAdapter().getCount() > 0;
		});
		View first = mGrid.getAdapter().getView(0, null, mGrid);
		mGrid.performItemClick(first, 0, 0);
		return shadowOf(mMain).getNextStartedActivity();
	}
}
