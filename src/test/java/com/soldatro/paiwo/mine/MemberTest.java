/*
 * Robolectric tests for the member screens: the mine tab of StartActivity, the settings screen
 * with its nickname, phone, gender and signature editors, the avatar chooser and clipper, and
 * logout from settings or from system settings. The helpers build on each other. settings() calls
 * login(), opens the mine tab, waits for the 96-pixel seeded avatar and clicks into settings.
 * edit() opens one editor from a settings row and runs the given steps in it, and closed() waits
 * for that editor to finish and hands its result back to settings through the shadow.
 * StartActivity.mark is static state shared by every build of the tab, so mineTab() sets it each
 * time.
 */
package com.soldatro.paiwo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldatro.paiwo.AppTest;
import com.soldatro.paiwo.LoginActivity;
import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.StartActivity;
import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.bean.MemberInfo;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.server.Backend;
import com.soldatro.paiwo.util.ShareFileUtil;
import com.soldatro.paiwo.view.MyIconViewActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member area: the mine tab, settings and its editors, the avatar, logout. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTest {

	/**
	 * The mine tab writes the downloaded avatar here and the clip step writes the chosen one here,
	 * so tests compare, seed and measure this file. A relative path is resolved against the
	 * emulated external storage root.
	 */
	private static File avatarFile() {
		return new File(Environment.getExternalStorageDirectory(), "paiwo/upload.png");
	}

	/**
	 * mark is a static field that is read while the activity is set up, so it must be assigned
	 * before buildActivity. The value 3 stays in place for later builds unless something changes
	 * it, as logout from system settings does when it leaves 1.
	 */
	private static StartActivity mineTab() {
		StartActivity.mark = 3;
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/**
	 * Goes through the decor view so the view-based text helper serves activities and list rows
	 * alike.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Assumes mine_userimg holds a BitmapDrawable. Another drawable type throws
	 * ClassCastException, and no drawable at all throws NullPointerException on getBitmap.
	 */
	private static Bitmap avatar(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.mine_userimg)).getDrawable()).getBitmap();
	}

	/**
	 * Robolectric's drawable shadow records the resource a drawable was inflated from, so
	 * comparing the result with an R.drawable id checks which image was set without looking at
	 * pixels.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The seeded member's settings, opened from the mine tab once its profile and avatar are in. */
	private static MySettingActivity settings() throws Exception {
		login();
		StartActivity s = mineTab();
		// The seeded member's avatar is 96 pixels wide, so this waits until that image has reached
		// the view, and with it the profile that names it.
		waitFor(() -> avatar(s).getWidth() == 96);
		click(s, R.id.mine_rl);
		// The mine_rl click starts MySettingActivity, as the first test asserts, so the activity
		// returned here is settings.
		return next(s);
	}

	/** Opens an editor from a settings row and runs the user's steps in it. */
	private static Activity edit(MySettingActivity set, int row, Consumer<Activity> steps) throws Exception {
		click(set, row);
		// The editor is built from the intent settings started. It is returned so that closed()
		// and the assertions can still reach it after the steps have run.
		Activity e = next(set);
		// The steps run at once, before any server reply arrives; callers that need the outcome
		// wait afterwards, for example through closed().
		steps.accept(e);
		return e;
	}

	/**
	 * The phone editor reuses the nickname_et field and the setting_save button, so
	 * type(R.id.nickname_et, "13900000001", R.id.setting_save) fills in a phone number too.
	 */
	private static Consumer<Activity> type(int field, String s, int save) {
		return e -> {
			((TextView) e.findViewById(field)).setText(s);
			click(e, save);
		};
	}

	/** Waits for the editor to close and hands its result to settings, as Android does. */
	private static void closed(MySettingActivity set, Activity e) {
		// The editor only finishes once its request has been answered, so this wait also waits for
		// the server.
		waitFor(e::isFinishing);
		// The editor's own start intent serves as the request, which lets the shadow match it to
		// the request code settings used. An editor that never set a result reports
		// RESULT_CANCELED, the Activity default.
		shadowOf(set).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/**
	 * The int array is all zeros, so every pixel is transparent black; only the width and height
	 * matter, e.g. png(f, 3, 2) later shows up as avatar(set).getWidth() == 3. The parent folder,
	 * such as DCIM or paiwo, is created first.
	 */
	private static File png(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(new int[w * h], w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void mineTabShowsSeededMemberSavesAvatarAndOpensRows() throws Exception {
		login();
		StartActivity s = mineTab();
		waitFor(() -> avatar(s).getWidth() == 96);
		assertEquals("小拍", text(s, R.id.mine_username));
		assertEquals("爱拍照的人", text(s, R.id.mine_userword));
		assertEquals(R.drawable.female, icon(s, R.id.mine_usersex));
		// sameAs compares every pixel, so the file the app saved must decode to exactly the stub
		// server's face.png. That path is relative to the working directory of the test run.
		assertTrue(BitmapFactory.decodeFile("stubs/server/images/face.png").sameAs(BitmapFactory.decodeFile(avatarFile().getPath())));

		click(s, R.id.mine_rl);
		// getNextStartedActivity removes each intent as it is read, so every click below is
		// checked against its own intent.
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(MySettingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", ((MemberInfo) i.getSerializableExtra("info")).getBody().getId());
		click(s, R.id.mine_rl_coupon);
		i = shadowOf(s).getNextStartedActivity();
		assertEquals(MyCouponListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		click(s, R.id.mine_rl_activity);
		i = shadowOf(s).getNextStartedActivity();
		assertEquals(MyActivities.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
	}

	@Test
	public void mineTabShowsJustRegisteredMemberWithoutNameOrAvatar() throws Exception {
		register("13911112222");
		StartActivity s = mineTab();
		// A new member has no avatar to wait for, so the sex icon being set is the sign that the
		// profile reply has been handled.
		waitFor(() -> ((ImageView) s.findViewById(R.id.mine_usersex)).getDrawable() != null);
		assertEquals(R.drawable.male, icon(s, R.id.mine_usersex));
		assertEquals("", text(s, R.id.mine_username));
		click(s, R.id.mine_rl_activity);
		// 1001 is the id of the newly registered member, in contrast to the seeded member's "1".
		assertEquals("1001", shadowOf(s).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void settingsShowsProfileAndEachEditorSavesItsField() throws Exception {
		MySettingActivity set = settings();
		assertEquals("小拍", text(set, R.id.usersetting_tv_nickname));
		assertEquals(PHONE, text(set, R.id.usersetting_tv_phone));
		assertEquals("爱拍照的人", text(set, R.id.usersetting_tv_sig));
		assertEquals("女士", text(set, R.id.usersetting_tv_gender));
		assertEquals(96, avatar(set).getWidth());

		// Each editor is closed and its result delivered before the next one opens, so settings
		// always holds the latest profile.
		closed(set, edit(set, R.id.usersetting_relative_nickname, type(R.id.nickname_et, "新名字", R.id.setting_save)));
		closed(set, edit(set, R.id.usersetting_relative_phone, type(R.id.nickname_et, "13900000001", R.id.setting_save)));
		closed(set, edit(set, R.id.usersetting_relative_gender, e -> {
			click(e, R.id.sex_iv_male);
			click(e, R.id.sex_button_confirm);
		}));
		// "+" and "%" are characters that URL and form encoding change, so this checks that the
		// signature comes back unaltered.
		closed(set, edit(set, R.id.usersetting_relative_sig, type(R.id.sig_et, "C++ 满分100%", R.id.sig_save)));
		assertEquals("新名字", text(set, R.id.usersetting_tv_nickname));
		assertEquals("13900000001", text(set, R.id.usersetting_tv_phone));
		assertEquals("先生", text(set, R.id.usersetting_tv_gender));
		// Settings shows male_small for a man, while the mine tab at the end shows male for the
		// same gender.
		assertEquals(R.drawable.male_small, icon(set, R.id.usersetting_iv_gender));
		assertEquals("C++ 满分100%", text(set, R.id.usersetting_tv_sig));
		// The signature editor opened again is prefilled with the saved text, not the seeded one.
		edit(set, R.id.usersetting_relative_sig, e -> assertEquals("C++ 满分100%", text(e, R.id.sig_et)));

		StartActivity s = mineTab();
		// A freshly built tab loads the profile again, so waiting for the new name shows that the
		// server kept the edits.
		waitFor(() -> text(s, R.id.mine_username).equals("新名字"));
		assertEquals("C++ 满分100%", text(s, R.id.mine_userword));
		assertEquals(R.drawable.male, icon(s, R.id.mine_usersex));
		click(s, R.id.mine_rl);
		MySettingActivity again = next(s);
		assertEquals("13900000001", text(again, R.id.usersetting_tv_phone));
		click(again, R.id.mine_relative_user);
		assertEquals("1", shadowOf(again).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void wechatMemberSignsInAgainWithoutAuthorizingAndSettingsShowGenderAndAvatar() throws Exception {
		signIn("Wechat");
		for (int i = 0; i < 2; i++) {
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			click(a, R.id.login_linear_wechat);
			int n = i + 1;
			// The click for pass n shows the n-th dialog. Waiting until it has been counted and
			// dismissed means the login reply has been handled; n is copied because the lambda
			// needs an effectively final value.
			waitFor(() -> ShadowDialog.getShownDialogs().size() == n && !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(a.isFinishing() && MainApplication.getLogin());
			// The userid_found toast appears only on the second pass, when the stub platform
			// already holds a token from the first authorization.
			assertEquals(i == 1, ShadowToast.showedToast(a.getString(R.string.userid_found)));
			// The first login opens the scan screen; a cached user opens the tabs, and only those.
			assertEquals((i == 0 ? MyImageTargets.class : StartActivity.class).getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// Null here proves the login opened exactly one screen.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		StartActivity s = mineTab();
		waitFor(() -> avatar(s).getWidth() == 96);
		click(s, R.id.mine_rl_activity);
		assertEquals("1001", shadowOf(s).getNextStartedActivity().getStringExtra("id"));
		click(s, R.id.mine_rl);
		MySettingActivity set = next(s);
		// A WeChat member's settings show "先生" and the 96-pixel avatar.
		assertEquals("先生", text(set, R.id.usersetting_tv_gender));
		assertEquals(96, avatar(set).getWidth());
	}

	@Test
	public void editorsOnServerErrorShowItsMessageOrCloseWithoutResult() throws Exception {
		MySettingActivity set = settings();
		// A nickname of only blanks gets the server's "昵称不能为空" message as a toast, and the editor
		// stays open.
		Activity nick = edit(set, R.id.usersetting_relative_nickname, type(R.id.nickname_et, "  ", R.id.setting_save));
		waitForToast("昵称不能为空");
		assertFalse(nick.isFinishing());
		Activity phone = edit(set, R.id.usersetting_relative_phone, type(R.id.nickname_et, "123", R.id.setting_save));
		closed(set, phone);
		// The phone editor closes without setting a result, so the default RESULT_CANCELED reaches
		// settings.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(phone).getResultCode());
		// The latest toast is still the nickname message, so the refused phone shows no toast of
		// its own.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, text(set, R.id.usersetting_tv_phone));
	}

	@Test
	public void loggedOutSettingsWithoutProfile() throws Exception {
		// Built without an "info" extra, so settings has no profile and every field starts empty.
		MySettingActivity set = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		assertEquals("", text(set, R.id.usersetting_tv_nickname));
		Activity nick = edit(set, R.id.usersetting_relative_nickname, type(R.id.nickname_et, "新名字", R.id.setting_save));
		// Saving a nickname while logged out opens LoginActivity directly, without a progress
		// dialog.
		assertTrue(next(nick) instanceof LoginActivity);
		assertNull(ShadowDialog.getLatestDialog());

		Activity sig = edit(set, R.id.usersetting_relative_sig, type(R.id.sig_et, "x", R.id.sig_save));
		waitForToast("请先登录");
		assertFalse(sig.isFinishing());
		Activity gender = edit(set, R.id.usersetting_relative_gender, e -> click(e, R.id.sex_button_confirm));
		closed(set, gender);
		// Two toasts have been shown so far, and the gender field stays empty because the editor
		// closed without changing anything.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("", text(set, R.id.usersetting_tv_gender));

		click(set, R.id.usersetting_logoff);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		// Logout while logged out only shows a third toast, asking the user to log in, and leaves
		// settings open.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
	}

	@Test
	public void avatarFromAlbumOrCameraIsSavedAndShownInSettings() throws Exception {
		MyIconChooserActivity c = Robolectric.buildActivity(MyIconChooserActivity.class).setup().get();
		click(c, R.id.picture_album);
		Intent pick = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = png(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"), 3, 2);
		// The album reply carries the picked file as a file: Uri, which is how the chooser learns
		// what was picked.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		MyIconViewActivity v = next(c);
		click(v, R.id.id_action_clip);
		MySettingActivity set = next(v);
		// The 3×2 picture reaches both the settings view and the saved file, at width 3 in each.
		assertEquals(3, avatar(set).getWidth());
		assertEquals(3, BitmapFactory.decodeFile(avatarFile().getPath()).getWidth());

		// The camera writes its shot to the file it was given; the media store keeps the copy.
		c = Robolectric.buildActivity(MyIconChooserActivity.class).setup().get();
		click(c, R.id.picture_capture);
		Intent shot = shadowOf(c).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The shot is written to whatever path the capture intent named in EXTRA_OUTPUT, here as a
		// 5×4 PNG.
		png(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 5, 4);
		// The test expects the media store copy at image row 1 under the external content URI.
		Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		ByteArrayOutputStream media = new ByteArrayOutputStream();
		// The stream captures the bytes the app writes for row 1. The supplier replays them on
		// each read, since every read needs a fresh stream.
		shadowOf(c.getContentResolver()).registerOutputStream(stored, media);
		shadowOf(c.getContentResolver()).registerInputStreamSupplier(stored, () -> new ByteArrayInputStream(media.toByteArray()));
		// The data is null because the shot lives in the EXTRA_OUTPUT file, not in the reply.
		shadowOf(c).receiveResult(shot, Activity.RESULT_OK, null);
		v = next(c);
		click(v, R.id.id_action_clip);
		set = next(v);
		assertEquals(5, avatar(set).getWidth());
	}

	@Test
	public void avatarCancelledOrUnreadableSavesNothing() throws Exception {
		MyIconChooserActivity c = Robolectric.buildActivity(MyIconChooserActivity.class).setup().get();
		click(c, R.id.picture_album);
		// A cancelled pick starts nothing and leaves the chooser open.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(c.isFinishing());

		MyIconViewActivity v = Robolectric.buildActivity(MyIconViewActivity.class, new Intent()
				.putExtra("uri", "file:///missing.png").putExtra("photoUri", avatarFile().getPath())).setup().get();
		click(v, R.id.id_action_clip);
		assertTrue(v.isFinishing());
		assertNull(shadowOf(v).getNextStartedActivity());
		// File.length gives 0 both for a missing file and for an empty one, so this holds as long
		// as nothing was written.
		assertEquals(0, avatarFile().length());

		// The camera is cancelled while the file still holds an earlier shot.
		png(avatarFile(), 5, 4);
		c = Robolectric.buildActivity(MyIconChooserActivity.class).setup().get();
		click(c, R.id.picture_capture);
		// The copy goes to a stream that is never read, so a cancelled capture can be checked
		// without a stored image.
		shadowOf(c.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(c.isFinishing());
	}

	@Test
	public void logoutFromSettingsEndsSessionAndOpensLogin() throws Exception {
		MySettingActivity set = settings();
		click(set, R.id.usersetting_logoff);
		waitFor(set::isFinishing);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(MainApplication.getLogin());
		assertFalse(ShareFileUtil.isLogin);
		// Logout from settings leaves the token "error", whereas logout from system settings
		// leaves an empty string.
		assertEquals("error", MainApplication.getToken());
		assertTrue(next(set) instanceof LoginActivity);
		mineTab();
		// A mine tab opened after logout asks the user to log in.
		waitForToast("请先登录");
	}

	@Test
	public void logoutFromSystemSettingsEndsSessionAndOpensTabs() throws Exception {
		login();
		MySysSettingActivity a = Robolectric.buildActivity(MySysSettingActivity.class).setup().get();
		// mark is set after the screen is built, so the final check that it equals 1 shows that
		// logout reset it.
		StartActivity.mark = 3;
		click(a, R.id.logoff);
		waitFor(a::isFinishing);
		assertFalse(MainApplication.getLogin());
		assertEquals("", MainApplication.getToken());
		assertTrue(next(a) instanceof StartActivity);
		assertEquals(1, StartActivity.mark);
		mineTab();
		waitForToast("请先登录");
	}

	@Test
	public void settingsWithoutGenderShowsMaleAndTheAvatar() throws Exception {
		png(avatarFile(), 3, 2);
		// The JSON has no gender field and names face.png as the Header. Because avatarFile was
		// seeded at 3×2, a width of 3 rather than the server's 96 shows that settings shows the
		// local file.
		MemberInfo info = new Gson().fromJson("{\"Body\": {\"Id\": \"7\", \"Header\": \"face.png\"}}", MemberInfo.class);
		MySettingActivity set = Robolectric.buildActivity(MySettingActivity.class, new Intent().putExtra("info", info)).setup().get();
		assertEquals("先生", text(set, R.id.usersetting_tv_gender));
		assertEquals(3, avatar(set).getWidth());
	}

	@Test
	public void failedRequestsOfEditorsAndLogoutCloseTheDialogAndSaySo() throws Exception {
		MySettingActivity set = settings();
		// The four editors are opened before the backend goes down, so opening them still works.
		// The list also holds settings itself and a system settings screen, each paired by index
		// with its save or logout button in save.
		Activity[] on = {edit(set, R.id.usersetting_relative_nickname, e -> {}), edit(set, R.id.usersetting_relative_phone, e -> {}),
				edit(set, R.id.usersetting_relative_gender, e -> {}), edit(set, R.id.usersetting_relative_sig, e -> {}), set,
				Robolectric.buildActivity(MySysSettingActivity.class).setup().get()};
		int[] save = {R.id.setting_save, R.id.setting_save, R.id.sex_button_confirm, R.id.sig_save, R.id.usersetting_logoff, R.id.logoff};
		Backend.down(true);
		for (int i = 0; i < on.length; i++) {
			// The count is taken per click, so each pass must add a toast of its own.
			int n = ShadowToast.shownToastCount();
			click(on[i], save[i]);
			waitFor(() -> ShadowToast.shownToastCount() > n);
			assertEquals(Constants.internetStatus, ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(on[i].isFinishing());
		}
		// None of the failed logouts ended the session.
		assertTrue(MainApplication.getLogin());
	}

	@Test
	public void mineTabMadeOfflineStaysBlankWhenResumedOnline() throws Exception {
		login();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network while the tab is set up, the tab shows Constants.internetStatus.
		shadowOf(cm).setActiveNetworkInfo(null);
		StartActivity.mark = 3;
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(Constants.internetStatus, ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(on);
		// Resuming after the network is restored does not build the tab's views.
		c.pause().resume();
		// Two seconds leave time for any request started on resume to be answered before the
		// check.
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		// mine_rl is still missing, so the tab built offline stays blank.
		assertNull(c.get().findViewById(R.id.mine_rl));
	}
}
