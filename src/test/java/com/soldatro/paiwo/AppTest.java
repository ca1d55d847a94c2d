package com.soldatro.paiwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldatro.paiwo.server.Backend;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the job tests: the server replacement, the device's ids and waiting for replies. */
public abstract class AppTest {
	public static final String PHONE = "13800000000";

	@Before
	public void device() {
		Backend.start();
		Backend.reset();
		StartActivity.mark = 1;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity the given one started last, started as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) throw new AssertionError("nothing started from " + from);
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger drag on a pull-to-refresh list: down from its top, else up from its end. */
	public static void pull(View list, boolean down) {
		waitFor(() -> true);
		int from = down ? 300 : 700, to = down ? 700 : 300;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Logs the seeded member in through the login screen, as a user does. */
	public static void login() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.login_et_username)).setText(PHONE);
		click(a, R.id.login_sms_code);
		waitFor(() -> Backend.lastSms(PHONE) != null);
		((TextView) a.findViewById(R.id.login_et_password)).setText(Backend.lastSms(PHONE));
		click(a, R.id.login_tv_login);
		waitFor(MainApplication::getLogin);
	}

	/** Puts a signed-in user where the ShareSDK stand-in keeps one for that platform (see README). */
	public static void signIn(String platform) {
		RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE).edit()
				.putString("userId", "wx-42").putString("userName", "微信用户")
				.putString("userIcon", "https://api.example/images/face.png").commit();
	}

	/** Registers a new member (male) through the register screen, as a user does; returns that screen. */
	public static RegisterActivity register(String phone) {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((TextView) r.findViewById(R.id.register_et_username)).setText(phone);
		click(r, R.id.register_tv_sms);
		waitFor(() -> Backend.lastSms(phone) != null);
		((TextView) r.findViewById(R.id.register_et_password)).setText(Backend.lastSms(phone));
		click(r, R.id.sex_iv_male);
		click(r, R.id.register_tv);
		waitFor(MainApplication::getLogin);
		return r;
	}

	/** The view with that id on page i of a ViewPager (found by the tag its FragmentPagerAdapter gives). */
	@SuppressWarnings("unchecked")
	public static <T extends View> T onPage(FragmentActivity a, int pager, int i, int id) {
		return (T) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView().findViewById(id);
	}
}
