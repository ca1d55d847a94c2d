/*
 * Robolectric tests that drive StartActivity's three tabs and its pull-to-refresh plaza list, and
 * call TitleBar, CommentsAdapter and PullViewAdapter directly. Most list tests build the screen
 * through plaza(), which also stores the activity in the static start field so a test can later
 * read the intents it started. Server replies arrive asynchronously, so the tests wait on list
 * counts, texts, logs or toasts rather than asserting straight after a click. Follow tests call
 * login() first, and the logged-out path is checked on its own. Any test that takes the backend
 * down with Backend.down switches it back on before it expects rows.
 */
package com.soldatro.paiwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldatro.paiwo.adapter.CommentsAdapter;
import com.soldatro.paiwo.adapter.PullViewAdapter;
import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.bean.Comment;
import com.soldatro.paiwo.bean.SquareData;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.common.TitleBar;
import com.soldatro.paiwo.server.Backend;

import java.util.ArrayList;
import java.util.Arrays;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Tabs, the plaza list with paging, follow and share from its rows; the TitleBar and CommentsAdapter calls. */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest extends AppTest {
	/**
	 * Indexes here match the page order in shows(): 0 is the plaza list, 1 the subway page and 2
	 * the mine page.
	 */
	private static final int[] TABS = { R.id.start_linear_activity, R.id.start_linear_subway, R.id.start_linear_mine };

	/**
	 * Asserts that only the page at index tab is visible and that only its tab button has the
	 * focus_yellow background, while the other two have main_Red.
	 */
	private static void shows(StartActivity a, int tab) {
		waitFor(() -> true);
		ArrayList<View> subway = new ArrayList<>();
		// The subway page is found by its text because no id is read for it here, and
		// findViewsWithText matches any view whose text contains the string, ignoring case.
		a.findViewById(R.id.show_layout).findViewsWithText(subway, "地铁", View.FIND_VIEWS_WITH_TEXT);
		subway.removeIf(t -> !"地铁".contentEquals(((TextView) t).getText())); // the page, not a row naming it
		View[] pages = { a.findViewById(R.id.pull_refresh_list), subway.isEmpty() ? null : subway.get(0), a.findViewById(R.id.mine_rl) };
		for (int i = 0; i < 3; i++) {
			// For tab 1, for example, index 0 expects the plaza list to be missing or hidden, and
			// index 1 expects the subway view to be shown.
			assertEquals(i == tab, pages[i] != null && pages[i].isShown());
			int colour = i == tab ? R.color.focus_yellow : R.color.main_Red;
			// Each tab's background must be a ColorDrawable, or the cast throws.
			assertEquals(a.getResources().getColor(colour), ((ColorDrawable) a.findViewById(TABS[i]).getBackground()).getColor());
		}
	}

	@Test
	public void opensOnMarkedTabAndEachTapShowsOnlyThatPage() throws Exception {
		// mark is one more than the tab index, as scanBarOpensEachTab shows by asserting i + 1 for
		// bar button i, so 2 opens on the subway page, index 1. It is static, so it must be set
		// before the activity is built.
		StartActivity.mark = 2;
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		shows(a, 1);
		// The first move is from the starting tab 1 to 0, and each later tap also moves away from
		// the tab shown just before it.
		int[] order = { 0, 2, 1, 0 };
		for (int tab : order) {
			click(a, TABS[tab]);
			shows(a, tab);
		}
		// The scan button is not in TABS. Instead of switching the page it opens MyImageTargets.
		click(a, R.id.start_linear_scan);
		assertTrue(next(a) instanceof MyImageTargets);
	}

	/**
	 * Each plaza() call overwrites this field, so after two calls it holds the second activity.
	 */
	private static StartActivity start;

	/** The plaza tab as the app opens it, once its first page is shown. */
	private static ListView plaza() {
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) start.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Returns only once the adapter has laid out at least one row, so getChildAt(0) is safe
		// for the caller.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/**
	 * Gives the resource id that Robolectric recorded for the ImageView's drawable, so it can be
	 * compared with R.drawable ids.
	 */
	private static int drawable(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void plazaShowsFirstPageAppendsNextOnPullAndOpensDetail() throws Exception {
		ListView list = plaza();
		View row = list.getChildAt(0);
		assertEquals("春日拍照大赛", text(row, R.id.item_tv_title));
		assertEquals("2030-01-28", text(row, R.id.item_date));
		assertEquals("参加  10", text(row, R.id.item_tv_join));
		assertEquals("关注  1", text(row, R.id.item_tv_follow));
		assertEquals("分享  0", text(row, R.id.item_tv_share));
		// The first page holds 10 items.
		assertEquals(10, list.getCount());

		row.findViewById(R.id.imageview).performClick();
		Intent i = shadowOf(start).getNextStartedActivity();
		assertEquals(ContentContainerActivity.class.getName(), i.getComponent().getClassName());
		// The row's id is passed as the string "101", not as a number.
		assertEquals("101", i.getStringExtra("id"));

		// The false argument asks for the next page after the last row is selected, while the last
		// test uses true to reload the first page. The first pull adds two rows, going from 10 to
		// 12. The second finds no further page, so the count stays 12 and the toast appears.
		for (int pulls = 0; pulls < 2; pulls++) { // page 2, then past the last page
			list.setSelection(list.getCount() - 1);
			pull((View) list.getParent(), false);
			Thread.sleep(500);
			System.gc(); // the reply must still be handled if a collection runs before it is
			// Both conditions are needed because the second pull leaves the count at 12, so only
			// the end of refreshing shows its reply was handled.
			waitFor(() -> list.getCount() == 12 && !((PullToRefreshListView) list.getParent()).isRefreshing());
		}
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followAndUnfollowFromRowFlipIconAfterServerAndRefetchCount() throws Exception {
		login();
		ListView list = plaza();
		// Row 0 is already followed and row 1 is not, as the two icon checks assert.
		View followed = list.getChildAt(0), other = list.getChildAt(1);
		assertEquals(R.drawable.item_collect, drawable(followed, R.id.item_iv_collect));
		assertEquals(R.drawable.item_collect_off, drawable(other, R.id.item_iv_collect));

		other.findViewById(R.id.item_iv_collect).performClick();
		// The count is read again from the server after the follow, and the icon is checked only
		// after that. This shows the icon flips on the reply and not on the tap.
		waitFor(() -> "关注  4".equals(text(other, R.id.item_tv_follow)));
		assertEquals(R.drawable.item_collect, drawable(other, R.id.item_iv_collect));

		followed.findViewById(R.id.item_iv_collect).performClick();
		waitFor(() -> "关注  0".equals(text(followed, R.id.item_tv_follow)));
		assertEquals(R.drawable.item_collect_off, drawable(followed, R.id.item_iv_collect));
	}

	@Test
	public void refusedFollowKeepsIconShowsMessageAndStillRefetchesCount() throws Exception {
		login();
		// The two plaza() calls build two separate activities, and both load row 1 as not followed
		// before any tap. The first follow succeeds. The second is refused because the member now
		// follows it, so its icon stays off and the toast is shown, yet its count is still read
		// again as 4.
		View first = plaza().getChildAt(1), second = plaza().getChildAt(1);
		first.findViewById(R.id.item_iv_collect).performClick();
		waitFor(() -> "关注  4".equals(text(first, R.id.item_tv_follow)));
		second.findViewById(R.id.item_iv_collect).performClick();
		waitFor(() -> "关注  4".equals(text(second, R.id.item_tv_follow)));
		assertEquals(R.drawable.item_collect_off, drawable(second, R.id.item_iv_collect));
		assertEquals("您已关注该活动", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutFollowOpensLoginAndSendsNothing() throws Exception {
		View row = plaza().getChildAt(1);
		row.findViewById(R.id.item_iv_collect).performClick();
		// Logged out, the tap opens LoginActivity without the "请先登录" toast.
		assertTrue(next(start) instanceof LoginActivity);
		login();
		assertFalse(ShadowToast.showedToast("请先登录"));
		// The icon is still off after login(), so the earlier tap did not leave a follow waiting
		// to be sent.
		assertEquals(R.drawable.item_collect_off, drawable(row, R.id.item_iv_collect));
	}

	@Test
	public void offlinePlazaShowsNetworkHintAndNoList() {
		// A null active network makes StartActivity show Constants.internetStatus as a toast and
		// never add the plaza list, so findViewById returns null.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(Constants.internetStatus, ShadowToast.getTextOfLatestToast());
		assertNull(a.findViewById(R.id.pull_refresh_list));
	}

	/**
	 * Counts the log entries under tag "aa" whose message equals msg exactly, across the whole
	 * test.
	 */
	private static long logged(String msg) {
		return ShadowLog.getLogsForTag("aa").stream().filter(l -> msg.equals(l.msg)).count();
	}

	@Test
	public void sharePopupSharesToWechatAndMomentsCountsThemHintsOthersAndCloses() throws Exception {
		signIn("Wechat");
		signIn("WechatMoments");
		// Row 1's share icon opens the latest popup window that the application shadow records.
		plaza().getChildAt(1).findViewById(R.id.item_iv_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View v = pop.getContentView();
		v.findViewById(R.id.pop_linear_wechat).performClick();
		waitFor(() -> logged("on complete") == 1);
		assertTrue(ShadowToast.showedToast("分享成功") && ShadowToast.showedToast("分享到微信"));
		v.findViewById(R.id.pop_linear_wechatmoment).performClick();
		waitFor(() -> logged("on complete") == 2);
		assertEquals(0, logged("on error"));
		// plaza() builds a fresh activity here, so the 3 is the share count the server returns
		// after both shares, not a count kept on the device.
		assertEquals("分享  3", text(plaza().getChildAt(1), R.id.item_tv_share));
		for (int id : new int[] { R.id.pop_linear_qqzone, R.id.pop_linear_sina }) {
			// The reset ensures the latest toast comes from this click and not from an earlier
			// one.
			ShadowToast.reset();
			v.findViewById(id).performClick();
			assertEquals("暂不支持该分享方式!", ShadowToast.getTextOfLatestToast());
		}
		v.findViewById(R.id.pop_close).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void titleBarWrapsViewUnderBannerAndBackFinishes() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TitleBar bar = new TitleBar();
		TextView body = new TextView(a);
		// The returned group holds the banner as child 0 and the given view as child 1.
		ViewGroup v = (ViewGroup) bar.addActivityBanner("标题", body, a);
		assertSame(body, v.getChildAt(1));
		assertEquals("标题", text(v.getChildAt(0), R.id.tv_title));
		assertEquals(View.GONE, bar.getBannerRightButton().getVisibility());
		v.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());

		// The six-argument form with a right-button text makes that button visible and sets its
		// label.
		bar.addActivityBanner("", new View(a), a, "保存", null, null);
		assertEquals(View.VISIBLE, bar.getBannerRightButton().getVisibility());
		assertEquals("保存", ((TextView) bar.getBannerRightButton()).getText().toString());
	}

	@Test
	public void commentsAdapterBindsDecodedNameAndText() {
		// The name and content are URL-encoded. The adapter shows them decoded, and a '+' becomes
		// a space in "好 玩", while the date is shown as given.
		Comment c = new Gson().fromJson("{MemberName:'%E5%B0%8F%E6%8B%8D',Content:'%E5%A5%BD+%E7%8E%A9',DateText:'2030-01-05 18:20',"
				+ "MemberHeader:'https://api.example/images/face.png'}", Comment.class);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View row = new CommentsAdapter(a, Arrays.asList(c)).getView(0, null, new ListView(a));
		assertEquals("小拍", text(row, R.id.item_user_name));
		assertEquals("好 玩", text(row, R.id.item_user_comment));
		assertEquals("2030-01-05 18:20", text(row, R.id.item_user_commentdate));
	}

	@Test
	public void rowRecycledBeforeFollowReplyKeepsItsOwnIconAndCountAndFollowSurvivesRebind() throws Exception {
		login();
		ListView list = plaza();
		ListAdapter ad = list.getAdapter();
		View row = list.getChildAt(1);
		row.findViewById(R.id.item_iv_collect).performClick();
		// Rebinds the same view to position 3 before the follow reply for position 1 arrives, as
		// scrolling would.
		ad.getView(3, row, list); // scrolled before the reply came: the view now shows activity 104
		waitFor(() -> ShadowLog.getLogsForTag("aa").stream().anyMatch(l -> l.msg.startsWith("成功获取指定活动数据")));
		// After the reply, the view shows activity 104's count and off icon, so the reply for 102
		// did not write into a view that now shows another item.
		assertEquals("关注  5", text(row, R.id.item_tv_follow));
		assertEquals(R.drawable.item_collect_off, drawable(row, R.id.item_iv_collect));

		ad.getView(1, row, list); // scrolled back to activity 102
		// Binding the view back to position 1 shows the follow, so the follow state is stored with
		// the item and not with the view.
		assertEquals(R.drawable.item_collect, drawable(row, R.id.item_iv_collect));
		row.findViewById(R.id.item_iv_collect).performClick();
		// The second tap on a followed row unfollows it. The toast appears at once, and the icon
		// changes only after the server replies.
		assertEquals("取消关注该活动！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> drawable(row, R.id.item_iv_collect) == R.drawable.item_collect_off);
	}

	@Test
	public void rowReboundToActivityWithoutImagesDropsPreviousPicture() {
		Gson g = new Gson();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullViewAdapter ad = new PullViewAdapter(a, Arrays.asList(g.fromJson("{Images:['https://api.example/images/red.png'],Count:{}}",
				SquareData.class), g.fromJson("{Images:[],Count:{}}", SquareData.class)));
		View row = ad.getView(0, null, new ListView(a));
		// Waits until the image from the first item has replaced the launcher placeholder.
		waitFor(() -> drawable(row, R.id.imageview) != R.drawable.launcher);
		ad.getView(1, row, new ListView(a));
		// An item with an empty Images list puts the launcher drawable back instead of keeping the
		// recycled picture.
		assertEquals(R.drawable.launcher, drawable(row, R.id.imageview));
	}

	@Test
	public void commentsAdapterShowsNoNameForNamelessComment() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View row = new CommentsAdapter(a, Arrays.asList(new Gson().fromJson("{Content:'x'}", Comment.class))).getView(0, null, new ListView(a));
		// A comment without a name shows an empty string.
		assertEquals("", text(row, R.id.item_user_name));
	}

	@Test
	public void failedLoadsEndRefreshAndNextPullAsksThatPageAgain() {
		// The first page load fails, and the test waits for its loading dialog to close before
		// switching the backend back on.
		Backend.down(true);
		PullToRefreshListView p = (PullToRefreshListView) Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(R.id.pull_refresh_list);
		ListView list = p.getRefreshableView();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Backend.down(false);
		// The pull from the top reloads page one, giving 10 rows.
		pull(p, true);
		waitFor(() -> list.getCount() == 10);
		Backend.down(true);
		list.setSelection(9);
		// This next-page pull fails and must still end refreshing. The following pull then asks
		// for the same page again, bringing the count to 12.
		pull(p, false);
		waitFor(() -> !p.isRefreshing());
		Backend.down(false);
		pull(p, false);
		waitFor(() -> list.getCount() == 12);
	}
}
