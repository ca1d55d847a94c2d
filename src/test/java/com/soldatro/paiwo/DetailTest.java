/*
 * Tests the activity detail screen and the standalone comment list against the Backend's seeded
 * activities 101 and 102. The helpers read the screen back: text by view id, the drawable resource
 * of the follow icon, and comment rows built straight from the list's adapter. Most tests log in
 * first through AppTest.login; one test covers the logged-out path. Every request is answered
 * asynchronously, so the tests wait on the main looper. Some of them run the looper for a fixed
 * second of real time to show that no toast or change arrives.
 */
package com.soldatro.paiwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.server.Backend;

import java.time.Duration;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activity detail (info, toggles, images, join, follow, share) and its comments, in the tab and standalone. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {

	/** Started as the plaza starts it: the activity id in the "id" extra. */
	private static <T extends Activity> T open(Class<T> c, String id) {
		// setup() runs the full launch sequence up to a visible activity before the test touches
		// it.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id)).setup().get();
	}

	private static ContentContainerActivity detail(String id) {
		ContentContainerActivity a = open(ContentContainerActivity.class, id);
		// The title stays empty until the detail reply has been applied, so a non-empty title
		// means the data has loaded.
		waitFor(() -> t(a, R.id.info_tv_title).length() > 0);
		return a;
	}

	private static String t(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean followed(Activity a) {
		ImageView v = (ImageView) a.findViewById(R.id.info_iv_collect);
		// Reads the follow state from the drawable the icon was last given: item_collect means
		// followed.
		return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.item_collect;
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView, and rows are read from that list.
		return ((PullToRefreshListView) a.findViewById(R.id.comment_pull_refresh_list)).getRefreshableView();
	}

	/** Row i of the comment list: name, then text. */
	private static String row(Activity a, int i) {
		// Builds the row from the adapter without a recycled view, so the result shows what the
		// adapter holds at that position, whatever the scroll position is.
		View v = list(a).getAdapter().getView(i, null, list(a));
		return text(v, R.id.item_user_name) + ":" + text(v, R.id.item_user_comment);
	}

	private static int rows(Activity a) {
		// A list whose reply has not arrived yet has no adapter, and counts as zero rows.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	private static void send(Activity a, int button, String s) {
		((TextView) a.findViewById(R.id.comment_et_mycomment)).setText(s);
		click(a, button);
	}

	@Test
	public void detailShowsActivityTogglesRulesAndPrizesAndJoinOpensScan() throws Exception {
		login();
		ContentContainerActivity a = detail("101");
		// The expected values come from seeded activity 101, which has 10 joins, 1 follow and 0
		// shares, written with the label spacing the screen uses.
		assertEquals("春日拍照大赛|人民广场|2030-01-01至2030-01-28|参加   10|关注  1|分享   0", t(a, R.id.info_tv_title) + "|"
				+ t(a, R.id.info_tv_place2) + "|" + t(a, R.id.info_tv_time2) + "|" + t(a, R.id.info_tv_join2) + "|"
				+ t(a, R.id.info_tv_follow) + "|" + t(a, R.id.info_tv_share));
		// The logged-in member already follows 101, so the icon starts in the followed state.
		assertTrue(followed(a));
		View rule = a.findViewById(R.id.info_tv_rulenames), prize = a.findViewById(R.id.info_tv_prizenames);
		assertEquals("扫描海报即可参加|优惠券一张", t(a, R.id.info_tv_rulenames) + "|" + t(a, R.id.info_tv_prizenames));
		assertEquals(View.GONE, rule.getVisibility());
		// The rule text starts hidden; opening one section leaves the other one hidden.
		click(a, R.id.info_rl_rule);
		assertEquals(View.VISIBLE, rule.getVisibility());
		assertEquals(View.GONE, prize.getVisibility());
		click(a, R.id.info_rl_rule);
		click(a, R.id.info_rl_prize);
		assertEquals(View.GONE, rule.getVisibility());
		assertEquals(View.VISIBLE, prize.getVisibility());

		ViewPager images = (ViewPager) a.findViewById(R.id.home_viewPager);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.home_navig_dots)).getChildCount());
		// Two seconds of looper time move the two-image carousel on to its second image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, images.getCurrentItem());

		click(a, R.id.info_tv_join);
		assertTrue(next(a) instanceof MyImageTargets);
		// Join also sets the static flag isFromContent, which stays set for the rest of the
		// process.
		assertTrue(ContentDetailFragment.isFromContent);
	}

	@Test
	public void followFlipsOnlyAfterServerAndRefetchesCount() throws Exception {
		login();
		ContentContainerActivity a = detail("101");
		// The click is made without idling the looper: the toast is already there while the reply
		// has not been processed, so the icon must still show followed.
		a.findViewById(R.id.info_iv_collect).performClick();
		assertEquals("取消关注该活动!", ShadowToast.getTextOfLatestToast());
		assertTrue(followed(a));
		// The count is fetched again after the reply; the follow count goes from 1 to 0, and only
		// then does the icon change.
		waitFor(() -> t(a, R.id.info_tv_follow).equals("关注  0"));
		assertFalse(followed(a));
		click(a, R.id.info_iv_collect);
		waitFor(() -> t(a, R.id.info_tv_follow).equals("关注  1"));
		assertTrue(followed(a));
	}

	@Test
	public void followRefusedByServerKeepsIconAndCounts() throws Exception {
		login();
		// Two screens are opened on 102. The second one follows first, taking the count from 3 to
		// 4. Then the first one, which still shows not followed, tries to follow and is refused.
		ContentContainerActivity stale = detail("102"), a = detail("102");
		click(a, R.id.info_iv_collect);
		waitFor(() -> followed(a) && t(a, R.id.info_tv_follow).equals("关注  4"));
		click(stale, R.id.info_iv_collect);
		waitForToast("您已关注该活动");
		assertFalse(followed(stale));
		// A refused follow changes neither the icon nor the count that screen shows.
		assertEquals("关注  3", t(stale, R.id.info_tv_follow));
	}

	@Test
	public void loggedOutDetailOpensLoginAndFollowSendsNothing() throws Exception {
		ContentContainerActivity a = detail("101");
		// Without login, the detail opens LoginActivity straight away; the follow tap opens it
		// once more and starts nothing else.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(followed(a));
		click(a, R.id.info_iv_collect);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Runs the looper for a second of real time, so any late toast would have appeared by
		// then.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The count stays at the seeded 1 because the follow was never sent.
		assertEquals("关注  1", t(a, R.id.info_tv_follow));
		send(a, R.id.comment_bottom_right, "hi");
		waitForToast("请先登录");
		// The two seeded comments still load for a logged-out user, but sending one asks the user
		// to log in first.
		assertEquals(2, rows(a));
	}

	@Test
	public void shareButtonOpensPopup() throws Exception {
		login();
		ContentContainerActivity a = detail("101");
		click(a, R.id.info_iv_share);
		// Popups are tracked by the application's shadow; the latest one must be showing and must
		// contain the WeChat entry.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(pop.getContentView().findViewById(R.id.pop_linear_wechat) != null);
	}

	@Test
	public void commentTabListsDecodedSendReloadsFirstPageAndEmptyPullSaysNoMore() throws Exception {
		login();
		ContentContainerActivity a = detail("101");
		// slip_tv_right switches to the comments tab, which then loads its list.
		click(a, R.id.slip_tv_right);
		waitFor(() -> rows(a) == 2);
		assertEquals("小拍:拍到了，奖品不错！", row(a, 0));
		assertEquals("路人甲:海报在哪里？", row(a, 1));
		// Text with a space and a percent sign must come back unchanged, and the reload puts the
		// new comment at the top.
		send(a, R.id.comment_bottom_right, "好玩 100%");
		waitFor(() -> rows(a) == 3);
		assertEquals("小拍:好玩 100%", row(a, 0));
		// Dragging up asks for the next page. There is none, so a toast says so and the three rows
		// stay.
		pull(a.findViewById(R.id.comment_pull_refresh_list), false);
		waitForToast("没有数据了");
		assertEquals(3, rows(a));
	}

	@Test
	public void userCommentsPagesAndSendPutsNewCommentFirst() throws Exception {
		login();
		UserCommentsActivity a = open(UserCommentsActivity.class, "101");
		waitFor(() -> rows(a) == 2);
		for (int i = 1; i <= 9; i++) {
			String s = "第" + i + "条";
			// Each send replaces the adapter object, so a new adapter means the reload has
			// finished.
			Object before = list(a).getAdapter();
			send(a, R.id.comment_iv_mycommentimg, s);
			waitFor(() -> list(a).getAdapter() != before);
			assertEquals("小拍:" + s, row(a, 0));
		}
		// Two seeded comments plus nine sent ones make eleven, but the first page shows only ten
		// of them.
		assertEquals(10, rows(a));
		// After scrolling to the last row, the upward pull loads page two, which adds the eleventh
		// row: the older seeded comment.
		list(a).setSelection(9);
		pull(a.findViewById(R.id.comment_pull_refresh_list), false);
		waitFor(() -> rows(a) == 11);
		assertEquals("路人甲:海报在哪里？", row(a, 10));
	}

	@Test
	public void emptyRefusedAndMissingCommentPages() throws Exception {
		login();
		// Activity 102 has no comments: the empty first page shows a toast and the list has no
		// rows.
		UserCommentsActivity u = open(UserCommentsActivity.class, "102");
		waitForToast("没有数据了");
		assertEquals(0, rows(u));
		// A single space counts as empty content.
		send(u, R.id.comment_iv_mycommentimg, " ");
		waitForToast("评论内容不能为空");

		// Old toasts are cleared, so the silence check below looks only at toasts from this step.
		ShadowToast.reset();
		ContentContainerActivity a = detail("102");
		// 999 is an unknown activity: within the second below, its reply shows no toast and adds
		// no rows.
		UserCommentsActivity missing = open(UserCommentsActivity.class, "999");
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a) + rows(missing));
		PullToRefreshListView p = (PullToRefreshListView) missing.findViewById(R.id.comment_pull_refresh_list);
		pull(p, false);
		// A pull on a list without rows must still end its refreshing state.
		waitFor(() -> !p.isRefreshing());
	}

	@Test
	public void leftDetailStopsCarouselAndIgnoresFollowReplyAndOfflineFollowTapDoesNothing() throws Exception {
		login();
		ActivityController<ContentContainerActivity> c = Robolectric.buildActivity(ContentContainerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContentContainerActivity.class).putExtra("id", "101")).setup();
		ContentContainerActivity a = c.get();
		waitFor(() -> t(a, R.id.info_tv_title).length() > 0);
		ViewPager images = (ViewPager) a.findViewById(R.id.home_viewPager);
		// The follow is tapped and the screen is torn down before the reply arrives; the late
		// reply must not change anything.
		a.findViewById(R.id.info_iv_collect).performClick();
		c.pause().stop().destroy();
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		int item = images.getCurrentItem();
		// After destroy, the carousel stays on the same item through two more seconds of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(item, images.getCurrentItem());

		// With no active network, the follow tap only shows the offline hint.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(open(ContentContainerActivity.class, "101"), R.id.info_iv_collect);
		assertEquals(Constants.internetStatus, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCommentSendAndPullShowNetworkHintAndEndDialogAndRefresh() throws Exception {
		login();
		ContentContainerActivity a = detail("101");
		click(a, R.id.slip_tv_right);
		UserCommentsActivity u = open(UserCommentsActivity.class, "101");
		waitFor(() -> rows(a) == 2 && rows(u) == 2);
		// From this point every request fails.
		Backend.down(true);
		for (Activity x : new Activity[] { a, u }) {
			ShadowToast.reset();
			// Each screen has its own send button id.
			send(x, x == a ? R.id.comment_bottom_right : R.id.comment_iv_mycommentimg, "hi");
			waitForToast(Constants.internetStatus);
			PullToRefreshListView p = (PullToRefreshListView) x.findViewById(R.id.comment_pull_refresh_list);
			pull(p, false);
			waitFor(() -> !p.isRefreshing());
		}
		// The latest progress dialog, opened for these failing requests, must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recycledCommentRowOfMemberWithoutNicknameShowsNoOtherName() throws Exception {
		// Registers a member without a nickname, so that member's comment rows carry an empty
		// name.
		register("13900000009");
		UserCommentsActivity a = open(UserCommentsActivity.class, "101");
		waitFor(() -> rows(a) == 2);
		send(a, R.id.comment_iv_mycommentimg, "嗨");
		waitFor(() -> rows(a) == 3);
		ListAdapter ad = list(a).getAdapter();
		// Row 0 is built on row 1's recycled view; the empty nickname must replace the seeded name
		// left in that view.
		View v = ad.getView(0, ad.getView(1, null, list(a)), list(a));
		assertEquals(":嗨", text(v, R.id.item_user_name) + ":" + text(v, R.id.item_user_comment));
	}
}
