package com.galbemex.dingsheng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.bean.ChannelBean;
import com.galbemex.dingsheng.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ziso.dsnews.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as the manifest joins it, opens the main screen,
 * lets the first channel settle, prints what the screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {
	@Test
	public void show() throws Exception {
		TestSupport.startBackend();
		TestSupport.resetStore();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View list = main.findViewById(R.id.news_list);
		final View failed = main.findViewById(R.id.touchRefrush);
		TestSupport.waitUntil("the first channel", () -> list.getVisibility() == View.VISIBLE
				|| failed.getVisibility() == View.VISIBLE);

		StringBuilder menu = new StringBuilder();
		for (ChannelBean channel : App.getInstance().getChannelList()) {
			menu.append(channel.getName()).append(' ');
		}
		System.out.println("menu: " + menu.toString().trim());
		System.out.println("login label: "
				+ ((TextView) main.findViewById(R.id.menu_left_login_text)).getText());
		System.out.println("channel: " + ((TextView) main.findViewById(R.id.top_text)).getText());
		if (failed.getVisibility() == View.VISIBLE) {
			System.out.println("加载失败 (tap-to-refresh shown)");
		} else {
			ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, (ListView) ((PullToRefreshListView) list).getRefreshableView());
				TextView title = (TextView) row.findViewById(R.id.item_list_news_title);
				if (title != null) {
					System.out.println("row: " + title.getText());
				} else {
					System.out.println("slides: " + slideTitles(row));
				}
			}
		}
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}

	private static String slideTitles(View slides) {
		StringBuilder titles = new StringBuilder();
		android.view.ViewGroup group = (android.view.ViewGroup) slides;
		for (int i = 0; i < group.getChildCount(); i++) {
			titles.append(((TextView) group.getChildAt(i).findViewById(R.id.item_big_pic_title)).getText()).append(" | ");
		}
		return titles.toString();
	}
}
