package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.fragment.NewsFragment;
import com.galbemex.dingsheng.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ziso.dsnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void appStartsAndShowsTheMainScreen() {
		App app = App.getInstance();
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(13, app.getChannelList().size());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.menu_left_listview);
		assertEquals(13, menu.getAdapter().getCount());
		assertEquals("登录", ((TextView) main.findViewById(R.id.menu_left_login_text)).getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof NewsFragment);
	}
}
