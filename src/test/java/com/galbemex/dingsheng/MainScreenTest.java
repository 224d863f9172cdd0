/*
 * Checks MainActivity's sliding menu, its key handling and channel switching, reusing
 * NewsListTest.start and openChannel for setup and channel taps. menuShowing reads whether the
 * menu's channel list is shown. press sends a down/up key pair, then drains the main looper so the
 * next assertion sees the result. The tests cover toggling the menu by the top button and the menu
 * key, and the back-key order: close the menu, then show an exit tip, then finish. They also cover
 * replacing the fragment in main_root with row highlighting, and switching channel while the
 * picture channel's first answer is still pending.
 */
package com.galbemex.dingsheng;

import static com.galbemex.dingsheng.NewsListTest.openChannel;
import static com.galbemex.dingsheng.NewsListTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.dingsheng.fragment.NewsFragment;
import com.galbemex.dingsheng.fragment.NewsPicFragment;
import com.galbemex.dingsheng.ui.MainActivity;
import com.ziso.dsnews.R;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The sliding menu, the keys, and switching channels from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The menu is showing while its channel list is on screen (the menu view is gone otherwise). */
	static boolean menuShowing(MainActivity main) {
		// isShown is used rather than getVisibility because it also needs every ancestor to be
		// visible, which is what hides this list while the menu is closed.
		return main.findViewById(R.id.menu_left_listview).isShown();
	}

	static void press(MainActivity main, int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Runs whatever the key handling posted to the main looper before the caller asserts on
		// it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void menuButtonAndMenuKeyToggleTheMenu() {
		MainActivity main = start();
		assertFalse(menuShowing(main));
		main.findViewById(R.id.top_menu).performClick();
		assertTrue(menuShowing(main));
		main.findViewById(R.id.top_menu).performClick();
		assertFalse(menuShowing(main));
		press(main, KeyEvent.KEYCODE_MENU);
		assertTrue(menuShowing(main));
		press(main, KeyEvent.KEYCODE_MENU);
		assertFalse(menuShowing(main));
	}

	@Test
	public void backClosesTheMenuThenAsksOnceThenFinishes() {
		MainActivity main = start();
		press(main, KeyEvent.KEYCODE_MENU);
		press(main, KeyEvent.KEYCODE_BACK);
		assertFalse(menuShowing(main));
		assertNull("closing the menu shows no tip", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		press(main, KeyEvent.KEYCODE_BACK);
		assertEquals(main.getString(R.string.str_exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void secondBackAfterTwoSecondsOnlyAsksAgain() throws InterruptedException {
		MainActivity main = start();
		press(main, KeyEvent.KEYCODE_BACK);
		// Waits just past two seconds, so the second back counts as a new first press: two tips
		// are shown and nothing finishes.
		Thread.sleep(2100);
		press(main, KeyEvent.KEYCODE_BACK);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void tappingAChannelHighlightsItAndReplacesTheFragment() {
		MainActivity main = start();
		press(main, KeyEvent.KEYCODE_MENU);
		openChannel(main, "图文");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof NewsPicFragment);
		assertFalse(menuShowing(main));
		// Index 4 is the 图文 row's position in App's channel list, the same row openChannel looked
		// up by name.
		assertHighlighted(main, 4);

		press(main, KeyEvent.KEYCODE_MENU);
		openChannel(main, "军事");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof NewsFragment);
		// A single child in main_root shows the earlier NewsPicFragment's view was replaced, not
		// stacked under the new one.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_root)).getChildCount());
		assertEquals("军事", ((TextView) main.findViewById(R.id.top_text)).getText().toString());
		assertFalse(menuShowing(main));
		assertHighlighted(main, 1);
	}

	@Test
	public void leavingThePictureChannelBeforeItsFirstListIsShown() throws InterruptedException {
		MainActivity main = start();
		// Set before the channel tap and counted down after it, so the gate spans the 图文 request
		// that openChannel starts.
		TestSupport.gate = new CountDownLatch(1);
		openChannel(main, "图文");
		// loopj queues 图文's first list answer as four messages (start, progress, success, finish)
		// and posts its parsed form from another thread when the success runs. Only those four are
		// run, so the parsed form waits, with the menu open, for the tap on 军事.
		TestSupport.gate.countDown();
		// The sleeps give loopj's worker threads time to queue their messages and later post the
		// parsed form, since the main looper does not drive either.
		Thread.sleep(2000);
		for (int i = 0; i < 4; i++) {
			ShadowLooper.shadowMainLooper().runOneTask();
		}
		// The menu is opened by the top button, not the menu key, because press would drain the
		// looper and run the waiting parsed form too early.
		main.findViewById(R.id.top_menu).performClick();
		Thread.sleep(2000);
		openChannel(main, "军事");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof NewsFragment);
	}

	/** Only the row at selected is drawn in the selected colour; the menu is opened to lay it out. */
	private static void assertHighlighted(MainActivity main, int selected) {
		press(main, KeyEvent.KEYCODE_MENU);
		ListView menu = (ListView) main.findViewById(R.id.menu_left_listview);
		// The row for selected must be laid out, or the loop below would never test it.
		assertTrue(menu.getChildCount() > selected);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			int colour = ((TextView) row.findViewById(R.id.item_left_text)).getCurrentTextColor();
			// Child indexes count only laid-out rows, so the first visible position is added. For
			// example, with the first visible row at 0 and selected 1, only child 1 must use the
			// selected colour.
			int expected = main.getResources().getColor(menu.getFirstVisiblePosition() + i == selected
					? R.color.menu_left_list_selected : R.color.menu_left_list_normal);
			assertEquals("row " + i, expected, colour);
		}
		// Closes the menu again, leaving the screen as the caller had it.
		press(main, KeyEvent.KEYCODE_MENU);
	}
}
