/*
 * Drives the login screen, third-party login and both register steps as a user would: it types
 * into fields, clicks, and then runs the main looper until the Backend records an SMS code, a
 * toast appears or another activity is started. Each test inherits AppTest's setup, so the Backend
 * is reset and StartActivity.mark is 1 when the test begins. The assertions check the shared state
 * the screens leave behind: MainApplication's login flag and token, StartActivity.mark, and
 * whether a screen is finishing.
 */
package com.soldatro.paiwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code, third-party login through ShareSDK, and the two register steps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/**
	 * Sets a field's text directly by id; the cast fails if that id does not belong to a TextView.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Waits until the activity has asked to start another one. It only peeks at the intent and
	 * does not consume it, so next() can still read it afterwards.
	 */
	private static void waitStarted(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	@Test
	public void loginWithSmsCodeStoresTokenAndOpensScanScreen() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_et_username, PHONE);
		click(a, R.id.login_sms_code);
		// The code request is asynchronous, so the test waits until the Backend has recorded a
		// code for PHONE and then types that same code.
		waitFor(() -> Backend.lastSms(PHONE) != null);
		type(a, R.id.login_et_password, Backend.lastSms(PHONE));
		click(a, R.id.login_tv_login);
		waitStarted(a);
		assertTrue(next(a) instanceof MyImageTargets);
		assertTrue(a.isFinishing());
		assertTrue(MainApplication.getLogin());
		// A token of "error" counts as a failed login here, so the stored token must be something
		// else.
		assertNotEquals("error", MainApplication.getToken());
		String token = MainApplication.getToken();
		// Setting the version after login must leave the stored token unchanged.
		MainApplication.setVersion("1.0", a);
		assertEquals(token, MainApplication.getToken());
	}

	@Test
	public void wrongOrEmptyLoginInputShowsMessagesAndStays() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.login_sms_code);
		// Both empty-input checks show their toast right after the click, and no progress dialog
		// opens for them.
		assertEquals("请填写您的手机号码！！！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.login_tv_login).performClick();
		assertEquals("用户名和密码均不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(a, R.id.login_et_username, PHONE);
		// A code that cannot match the one sent: the server's refusal arrives as a toast, and the
		// screen stays open with the user still logged out.
		type(a, R.id.login_et_password, "000000x");
		click(a, R.id.login_tv_login);
		waitForToast("动态密码错误");
		assertFalse(a.isFinishing());
		assertFalse(MainApplication.getLogin());

		// For a number that is not registered, the code request is refused with a toast, and no
		// SMS is recorded for it.
		type(a, R.id.login_et_username, "13900000009");
		click(a, R.id.login_sms_code);
		waitForToast("该手机号码尚未注册");
		assertNull(Backend.lastSms("13900000009"));
	}

	@Test
	public void wechatLoginWithSignedInUserReachesServerElseAuthError() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No WeChat user has been signed in yet, so authorization ends with the auth_error toast
		// and no activity is started.
		click(a, R.id.login_linear_wechat);
		waitForToast(a.getString(R.string.auth_error));
		assertNull(shadowOf(a).peekNextStartedActivity());
		// QQ and Sina show the unsupported-login hint right after the click.
		click(a, R.id.login_linear_qq);
		assertEquals(com.soldatro.paiwo.common.Constants.unauthorizeLoginHint, ShadowToast.getTextOfLatestToast());
		click(a, R.id.login_linear_sina);
		assertEquals(com.soldatro.paiwo.common.Constants.unauthorizeLoginHint, ShadowToast.getTextOfLatestToast());

		// Seeds a signed-in WeChat user in preferences; the same button then logs in and opens the
		// scan screen.
		signIn("Wechat");
		click(a, R.id.login_linear_wechat);
		waitStarted(a);
		assertTrue(next(a) instanceof MyImageTargets);
		assertTrue(MainApplication.getLogin());
	}

	@Test
	public void registerBothStepsThenTabs() throws Exception {
		// register() completes step one and waits for login; next() then builds the second step
		// that it started.
		RegisterNextActivity n = next(register("13900000001"));

		type(n, R.id.register2_nickname, "新人");
		// A nickname alone is refused, because a birthday is also required.
		click(n, R.id.register2_button_confirm);
		assertEquals("昵称生日不能为空", ShadowToast.getTextOfLatestToast());
		click(n, R.id.next_rl_birthday);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so (2000, 2, 5) is shown as 2000/3/5.
		d.updateDate(2000, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The birthday text is read only after the dialog has closed, so the date-set callback has
		// already run.
		waitFor(() -> !d.isShowing());
		assertEquals("2000/3/5", text(n.getWindow().getDecorView(), R.id.regiser2_birthday));
		// Cleared to 0 so that the check below proves the confirm step itself set it to 1, and not
		// AppTest's setup.
		StartActivity.mark = 0;
		click(n, R.id.register2_button_confirm);
		waitStarted(n);
		assertTrue(next(n) instanceof StartActivity);
		assertEquals(1, StartActivity.mark);
	}

	@Test
	public void registerRulesRegisteredPhoneWrongCodeAndSkip() throws Exception {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Empty fields show a toast. PHONE is the seeded member, so asking for its code is refused
		// and no SMS is recorded.
		click(r, R.id.register_tv);
		assertEquals("手机号码，验证码均不能为空", ShadowToast.getTextOfLatestToast());
		type(r, R.id.register_et_username, PHONE);
		click(r, R.id.register_tv_sms);
		waitForToast("该手机号码已注册");
		assertNull(Backend.lastSms(PHONE));
		String phone = "13900000001";
		type(r, R.id.register_et_username, phone);
		click(r, R.id.register_tv_sms);
		waitFor(() -> Backend.lastSms(phone) != null);
		// Putting "1" in front makes the code one character longer, so it can never equal the code
		// sent, and the server reports a wrong code.
		type(r, R.id.register_et_password, "1" + Backend.lastSms(phone));
		click(r, R.id.register_tv);
		waitForToast("校验码错误");
		assertFalse(MainApplication.getLogin());

		// The second step is opened directly. No wait comes before next(), so the skip button must
		// start StartActivity, with mark 1, during the click or the looper idle that follows it.
		RegisterNextActivity n = Robolectric.buildActivity(RegisterNextActivity.class).setup().get();
		StartActivity.mark = 0;
		click(n, R.id.register2_skip);
		assertTrue(next(n) instanceof StartActivity);
		assertEquals(1, StartActivity.mark);
	}

	/** Waits until the n-th dialog shown in this test is closed again. */
	private static void closed(int n) {
		// n counts every dialog shown since the test began: login makes 1, WeChat 2, register 3,
		// and the birthday picker plus the confirm dialog make 5.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == n && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void networkFailureClosesLoginAndRegisterDialogs() throws Exception {
		// With the Backend down every request fails; each step waits until its own progress dialog
		// has closed again.
		Backend.down(true);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_et_username, PHONE);
		type(a, R.id.login_et_password, "123456");
		click(a, R.id.login_tv_login);
		closed(1);
		signIn("Wechat");
		click(a, R.id.login_linear_wechat);
		closed(2);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.register_et_username, "13900000001");
		type(r, R.id.register_et_password, "123456");
		click(r, R.id.register_tv);
		closed(3);
		RegisterNextActivity n = Robolectric.buildActivity(RegisterNextActivity.class).setup().get();
		type(n, R.id.register2_nickname, "新人");
		click(n, R.id.next_rl_birthday);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		click(n, R.id.register2_button_confirm);
		// The date picker was dialog 4, so the confirm's progress dialog is the fifth.
		closed(5);
		// The failed confirm leaves the user logged out and the second step still open.
		assertFalse(MainApplication.getLogin());
		assertFalse(n.isFinishing());
	}
}
