/*
 * Drives the login flow under Robolectric. setUp gives each test a stub backend, an emptied store
 * and a MainActivity. From there, tapLabel starts LoginActivity from the menu label, signIn fills
 * its two fields and clicks its button, and assertLabel reads the label back. These helpers share
 * mMain and mApp, so setUp must run before any of them. One test checks that a good sign-in writes
 * the name and uid to the loginbean preferences, that a new screen keeps them, and that a second
 * tap logs out. The other checks the empty-field and bad-password toasts, with a single login
 * request reaching the backend.
 */
package com.galbemex.dingsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbemex.dingsheng.ui.LoginActivity;
import com.galbemex.dingsheng.ui.MainActivity;
import com.ziso.dsnews.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login from the menu label, and logout by tapping it again. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private App mApp;
	private ActivityController<MainActivity> mMain;
	private List<String> mRequests;

	@Before
	public void setUp() {
		// Kept so a test can count which backend paths were requested, as the second test does for
		// login.php.
		mRequests = TestSupport.startBackend();
		TestSupport.resetStore();
		mApp = App.getInstance();
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
	}

	private LoginActivity tapLabel() {
		mMain.get().findViewById(R.id.menu_left_login_layout).performClick();
		// The click only records the intent it started. The LoginActivity is then built from that
		// same intent, so it sees what MainActivity put in it.
		Intent next = shadowOf(mMain.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private static void signIn(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_user)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private void assertLabel(String text, int color) {
		TextView label = (TextView) mMain.get().findViewById(R.id.menu_left_login_text);
		assertEquals(text, label.getText().toString());
		assertEquals(mApp.getResources().getColor(color), label.getCurrentTextColor());
	}

	@Test
	public void loginStoresTheUserAndLogoutResetsTheLabel() {
		LoginActivity login = tapLabel();
		signIn(login, "reader", "reader123");
		TestSupport.waitUntil("the login answer", login::isFinishing);
		SharedPreferences user = mApp.getSharedPreferences("loginbean", Context.MODE_PRIVATE);
		assertEquals("reader", user.getString("username", ""));
		assertEquals(501, user.getInt("uid", 0));
		// The label is checked only after a pause/resume cycle, so the change has to reach
		// MainActivity through its resume path rather than from the login screen itself.
		mMain.pause().resume();
		assertLabel("退出", R.color.menu_left_login_exit);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitUntil("the list", () -> again.findViewById(R.id.news_list).getVisibility() == View.VISIBLE);
		assertEquals("a new screen keeps the login", 501, user.getInt("uid", 0));

		mMain.get().findViewById(R.id.menu_left_login_layout).performClick();
		assertLabel("登录", R.color.menu_left_login_login);
		// Once logged out, the label must open LoginActivity again; tapLabel's own class-name
		// assertion is the check here.
		tapLabel();
	}

	@Test
	public void emptyFieldsPostNothingAndBadCredentialsShowTheNotes() {
		LoginActivity login = tapLabel();
		signIn(login, "reader", "");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		signIn(login, "", "reader123");
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

		signIn(login, "reader", "wrong");
		TestSupport.waitUntil("the login answer",
				() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Two empty-field tries plus one bad try give exactly one login.php request, so the
		// empty-field checks must not post anything.
		assertEquals(1, TestSupport.count(mRequests, "login.php"));
		assertFalse(login.isFinishing());
		mMain.pause().resume();
		assertLabel("登录", R.color.menu_left_login_login);
	}
}
