package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbemex.dingsheng.bean.NewsBean;
import com.galbemex.dingsheng.service.NewsServer;
import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.dingsheng.ui.MainActivity;
import com.galbemex.dingsheng.ui.SettingActivity;
import com.galbemex.project.bean.ConfigBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ziso.dsnews.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen from the top bar: font size, push on/off, offline download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private App mApp;
	private MainActivity mMain;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.resetStore();
		mApp = App.getInstance();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View list = mMain.findViewById(R.id.news_list);
		TestSupport.waitUntil("the first channel", () -> list.getVisibility() == View.VISIBLE);
	}

	private SettingActivity openSettings() {
		mMain.findViewById(R.id.top_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
	}

	private Intent next(Class<?> screen) {
		Intent next = shadowOf(mMain).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void fontSizeAndPushChoicesAreWhatTheAppReads() {
		SettingActivity setting = openSettings();
		((RadioGroup) setting.findViewById(R.id.setting_font)).getChildAt(3).performClick();
		setting.findViewById(R.id.setting_push).performClick();
		assertFalse(new ConfigBean(mApp).getIsPush());

		ListView list = ((PullToRefreshListView) mMain.findViewById(R.id.news_list)).getRefreshableView();
		int row = list.getHeaderViewsCount() + 1; // after the headline slides
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		ArticlesActivity article = Robolectric.buildActivity(ArticlesActivity.class, next(ArticlesActivity.class)).setup().get();
		TestSupport.waitUntil("the article", () -> article.findViewById(R.id.item_txtimg_txt) != null);
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, mApp.getResources().getDisplayMetrics());
		assertEquals(px, ((TextView) article.findViewById(R.id.item_txtimg_txt)).getTextSize(), 0.01f);
	}

	@Test
	public void offlineDownloadStoresEveryListedArticle() {
		SettingActivity setting = openSettings();
		NewsServer server = NewsServer.getInst(mApp);
		List<NewsBean> listed = server.getNewsByOffline();
		assertFalse(listed.isEmpty());
		final TextView progress = (TextView) setting.findViewById(R.id.setting_offline_text);
		final List<String> shown = new ArrayList<String>();
		setting.findViewById(R.id.setting_offline).performClick();
		TestSupport.waitUntil("离线完成", () -> {
			shown.add(progress.getText().toString());
			return "离线完成".equals(progress.getText().toString());
		});
		assertTrue(shown.toString(), shown.get(0).matches("\\d+/" + listed.size()));
		for (NewsBean bean : listed) {
			NewsBean stored = server.getNewsById(bean.getAid());
			assertEquals(999, stored.getLoadstate());
			assertNotEquals("", stored.getContent());
		}
	}

	@Test
	public void storedChoicesShowOnReopenAndOfflineWithoutNetworkFails() {
		SettingActivity setting = openSettings();
		((RadioGroup) setting.findViewById(R.id.setting_font)).getChildAt(0).performClick();
		setting.findViewById(R.id.setting_push).performClick();
		setting = openSettings();
		assertTrue(((RadioButton) ((RadioGroup) setting.findViewById(R.id.setting_font)).getChildAt(0)).isChecked());
		assertFalse(((CheckBox) setting.findViewById(R.id.setting_push)).isChecked());

		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsBean first = NewsServer.getInst(mApp).getNewsByOffline().get(0);
		setting.findViewById(R.id.setting_offline).performClick();
		assertEquals("网络故障", ((TextView) setting.findViewById(R.id.setting_offline_text)).getText().toString());
		assertEquals(0, NewsServer.getInst(mApp).getNewsById(first.getAid()).getLoadstate());
	}
}
