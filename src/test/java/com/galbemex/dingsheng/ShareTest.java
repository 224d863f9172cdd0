package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.ui.ArticlesActivity;
import com.galbemex.dingsheng.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ziso.dsnews.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Share and comment from an opened article reach the Umeng social stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** The third row under the slides of 头条精选 (stubs/backend/data/articles.tsv), one with an image. */
	private static final String TITLE = "跨境电商综合试验区再添新成员";

	@Test
	public void shareAndCommentHandTheOpenedArticleToUmeng() {
		TestSupport.startBackend();
		TestSupport.resetStore();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View news = main.findViewById(R.id.news_list);
		TestSupport.waitUntil("the first channel", () -> news.getVisibility() == View.VISIBLE);
		ListView list = ((PullToRefreshListView) news).getRefreshableView();
		int row = list.getHeaderViewsCount() + 3; // the slides row, then two rows
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		ArticlesActivity article = Robolectric.buildActivity(ArticlesActivity.class, open).setup().get();
		final TextView title = (TextView) article.findViewById(R.id.news_title);
		TestSupport.waitUntil("the article", () -> TITLE.equals(title.getText().toString()));

		article.findViewById(R.id.news_share_but).performClick();
		article.findViewById(R.id.news_comment_but).performClick();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMSocial");
		assertEquals(2, logs.size());
		assertEquals("share: text=" + TITLE + "http://news-backend.example/a/1008.html"
				+ " image=http://api.example/pic/p1.png", logs.get(0).msg);
		assertEquals("comment: 1008", logs.get(1).msg);
	}
}
