/*
 * Robolectric tests of the launcher's first channel. The expected slides and rows are derived from
 * the backend's own data. The tests then start MainActivity and check the slide header, the list
 * below it, the stored slides and a reopen. The no-network test hands the retry check to
 * NewsListTest's assertRetryLoads. slides and slideAids read the header back as the list's row 0
 * view and its children's bean tags.
 */
package com.galbemex.dingsheng;

import static com.galbemex.dingsheng.NewsListTest.aids;
import static com.galbemex.dingsheng.NewsListTest.assertRetryLoads;
import static com.galbemex.dingsheng.NewsListTest.backendRows;
import static com.galbemex.dingsheng.NewsListTest.list;
import static com.galbemex.dingsheng.NewsListTest.shownAids;
import static com.galbemex.dingsheng.NewsListTest.start;
import static com.galbemex.dingsheng.NewsListTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.dingsheng.ui.MainActivity;
import com.ziso.dsnews.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slide header and the no-network case of the channel the launcher opens, 头条精选 (type 2,
 * classid 0).
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineTest {

	static ViewFlipper slides(MainActivity main) {
		ListView view = list(main).getRefreshableView();
		// Asking the adapter for position 0 yields the flipper that heads the list.
		return (ViewFlipper) view.getAdapter().getView(0, null, view);
	}

	static List<Integer> slideAids(ViewFlipper slides) {
		List<Integer> aids = new ArrayList<Integer>();
		for (int i = 0; i < slides.getChildCount(); i++) {
			// Each slide carries its bean as its tag, so the aid is read from there.
			aids.add(((NewsBean) slides.getChildAt(i).getTag()).getAid());
		}
		return aids;
	}

	@Test
	public void rowsWithAnImageAmongTheFirstFiveBecomeSlidesThatOpenTheirArticle() throws Exception {
		List<Integer> expectedSlides = new ArrayList<Integer>();
		List<Integer> expectedRows = new ArrayList<Integer>();
		// Each backend row is a string array: aid at 0, title at 3, image at 5.
		List<String[]> rows = backendRows(0);
		for (int i = 0; i < rows.size(); i++) {
			// Only rows 0 to 4 with an image become slides. With images on rows 0 and 2 but not
			// row 1, rows 0 and 2 are slides and row 1 stays a list row. From row 5 on, every row
			// is a list row.
			boolean slide = i < 5 && !rows.get(i)[5].isEmpty();
			(slide ? expectedSlides : expectedRows).add(Integer.valueOf(rows.get(i)[0]));
		}
		MainActivity main = start();
		// Only the list rows are awaited, and the slides are checked afterwards.
		waitForRows(main, expectedRows.size());
		ViewFlipper slides = slides(main);
		assertEquals(expectedSlides, slideAids(slides));
		// This assumes the first backend row has an image, making it slide 0.
		assertEquals(rows.get(0)[3], ((TextView) slides.getChildAt(0).findViewById(R.id.item_big_pic_title))
				.getText().toString());
		assertEquals(expectedRows, shownAids(main));
		// The slides must also be in the store under that channel key, read back with a limit of
		// 5.
		List<Integer> stored = aids(NewsServer.getInst(main).getSlideNewsTop(5, "toutiaojingxuanlsit"));
		assertTrue(stored + " holds the slides", stored.containsAll(expectedSlides));

		// showNext moves to the second slide, so the tap must open expectedSlides.get(1), which
		// needs at least two slides.
		slides.showNext();
		slides.getCurrentView().performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticlesActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(expectedSlides.get(1).intValue(), ((NewsBean) opened.getSerializableExtra("bean")).getAid());

		// A second MainActivity must rebuild the same header and rows, and the message marks the
		// slides as coming from the store.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForRows(again, expectedRows.size());
		assertEquals("the stored slides come back", expectedSlides, slideAids(slides(again)));
		assertEquals(expectedRows, shownAids(again));
	}

	@Test
	public void withoutNetworkTheFirstChannelAsksForATapThatLoadsItOnceOnline() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// The current network is kept so assertRetryLoads can put it back for the online retry.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = start();
		assertRetryLoads(main, connectivity, online, 8);
		// Once loaded, the header holds four slides from the backend data.
		assertEquals(4, slides(main).getChildCount());
	}
}
