package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.BGPushNewsService;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.project.bean.ConfigBean;
import com.galbemex.project.bean.PushBean;
import com.google.gson.Gson;
import com.ziso.dsnews.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push service polls the push list and posts the newest entry once. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** The newest entry of stubs/backend/data/push.tsv and its article. */
	private static final String NEWEST_TIME = "2026-02-13 12:00:00";
	private static final int NEWEST_AID = 1021;
	private static final String NEWEST_TITLE = "无人机分队开展侦察训练";

	private App mApp;
	private ServiceController<BGPushNewsService> mService;
	private List<String> mRequests;

	@Before
	public void setUp() {
		mRequests = TestSupport.startBackend();
		TestSupport.resetStore();
		mApp = App.getInstance();
	}

	@After
	public void tearDown() {
		// The service's thread outlives the test: with push off it ends at its next wake
		// instead of posting a poll into a later test's main looper.
		new ConfigBean(mApp).setIsPush(false);
		if (mService != null) {
			mService.destroy();
		}
	}

	/** The thread sleeps 10 s on the real clock before its first poll: runs the main looper up to 13 s. */
	private static boolean pastFirstPoll(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 13000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return condition.getAsBoolean();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) mService.get().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void newestPushIsNotifiedAndOpensItsArticle() {
		mService = Robolectric.buildService(BGPushNewsService.class).create();
		assertTrue("no notification", pastFirstPoll(() -> notifications().size() > 0));
		Notification posted = notifications().getAllNotifications().get(0);
		assertEquals(NEWEST_TITLE, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("官兵们在山地环境下练习精准投送与侦察。", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(NEWEST_TIME, new ConfigBean(mApp).getPushTime());

		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(ArticlesActivity.class.getName(), open.getComponent().getClassName());
		NewsBean bean = (NewsBean) open.getSerializableExtra("bean");
		assertEquals(NEWEST_AID, bean.getAid());
		assertEquals("", bean.getTitle());
		ArticlesActivity article = Robolectric.buildActivity(ArticlesActivity.class, open).setup().get();
		final TextView title = (TextView) article.findViewById(R.id.news_title);
		TestSupport.waitUntil("the pushed article", () -> NEWEST_TITLE.equals(title.getText().toString()));
	}

	@Test
	public void pushOffPollsNothingAndASeenPushTimeIsNotPostedAgain() {
		new ConfigBean(mApp).setIsPush(false);
		mService = Robolectric.buildService(BGPushNewsService.class).create();
		assertFalse(pastFirstPoll(() -> notifications().size() > 0));
		assertEquals(0, TestSupport.count(mRequests, "ds_android.json"));

		BGPushNewsService service = mService.get();
		Gson gson = new Gson();
		PushBean newest = gson.fromJson("{\"push_time\":\"" + NEWEST_TIME + "\"}", PushBean.class);
		assertFalse(service.isPush(newest));
		assertTrue(service.isPush(newest));
		PushBean newer = gson.fromJson("{\"push_time\":\"2026-02-14 08:00:00\"}", PushBean.class);
		assertFalse(service.isPush(newer));
		assertEquals("2026-02-14 08:00:00", new ConfigBean(mApp).getPushTime());
	}
}
