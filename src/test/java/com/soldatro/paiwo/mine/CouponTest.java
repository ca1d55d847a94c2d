/*
 * Robolectric tests for a member's coupon list, with three status tabs in a pager, the prize
 * fragment added on top of it, the old-coupons screen and the ticket detail screens. The lists and
 * details load asynchronously, so the static helpers wait on counts, texts, toasts, the loading
 * dialog or the spinner. Logged out, the server returns nothing: the lists stay empty and a pull
 * only has to end its spinner. After login(), pulls fill the lists page by page. Each failure test
 * checks that a failed pull does not advance the page, so the next pull asks for the same page
 * again.
 */
package com.soldatro.paiwo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldatro.paiwo.AppTest;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.server.Backend;

import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons, prizes and old coupons: the member's tickets and rewards by status, their pages and details. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends AppTest {
	static final int[] PRIZE = { R.id.coupon_info_name, R.id.coupon_date2, R.id.coupon_place2, R.id.coupon_content_rule, R.id.coupon_code2 };

	static MyCouponListActivity coupons() {
		return Robolectric.buildActivity(MyCouponListActivity.class, new Intent().putExtra("id", "1")).setup().get();
	}

	/**
	 * Gives the pull list on pager page i.
	 */
	static PullToRefreshListView tab(FragmentActivity a, int i) {
		return onPage(a, R.id.coupon_pager, i, R.id.coupon_pull_refresh_list);
	}

	/**
	 * The commit runs asynchronously, so the fragment has no view until the transaction has run.
	 * The wait ensures callers can use getView().
	 */
	static MyPrizeFragment prizes(FragmentActivity a) {
		MyPrizeFragment f = new MyPrizeFragment();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		waitFor(() -> f.getView() != null);
		return f;
	}

	/** Checks a row's name, status text and status colour. */
	static void row(ListView l, int i, String name, String status, int colour) {
		// A null convertView builds a new row from the adapter, so the check does not depend on
		// which rows are on screen.
		View r = l.getAdapter().getView(i, null, l);
		assertEquals(name, text(r, R.id.item_coupon_name));
		assertEquals(status, text(r, R.id.item_coupon_status));
		// The colour is compared by ConstantState, because getDrawable returns a new instance for
		// each call, while drawables from the same resource share their ConstantState.
		assertEquals(l.getResources().getDrawable(colour).getConstantState(), r.findViewById(R.id.item_coupon_status).getBackground().getConstantState());
	}

	static <T extends Activity> T tap(Activity from, ListView l, int i) throws Exception {
		// Passes i as both the position and the id, then returns the activity that the click
		// started.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		return next(from);
	}

	/** A detail screen shows these texts at these ids, and the server's image. */
	static void shows(Activity d, int[] ids, String... want) {
		View v = d.getWindow().getDecorView();
		// Waits on the first text because the detail loads asynchronously. Once it is shown, the
		// other texts are asserted directly, and then the 120-pixel-wide server image is awaited.
		waitFor(() -> want[0].equals(text(v, ids[0])));
		for (int i = 1; i < want.length; i++) assertEquals(want[i], text(v, ids[i]));
		ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 120);
	}

	@Test
	public void couponTabsLoadTheirStatusWhenShownPageAndOpenTheDetail() throws Exception {
		login();
		MyCouponListActivity a = coupons();
		ListView good = tab(a, 0).getRefreshableView(), used = tab(a, 1).getRefreshableView();
		waitFor(() -> good.getCount() == 10);
		row(good, 0, "咖啡券", "可使用", R.drawable.corner_good);
		// The used tab has no rows until it is shown, so tabs load only when their page is opened.
		assertEquals(0, used.getCount());
		good.setSelection(9);
		// After the 10 rows of page one, the next page adds 1. The pull after that finds no more
		// rows and shows the toast.
		pull(tab(a, 0), false);
		waitFor(() -> good.getCount() == 11);
		good.setSelection(10);
		pull(tab(a, 0), false);
		waitForToast("对不起，没有数据!");

		click(a, R.id.slip_tv_middle);
		waitFor(() -> used.getCount() == 1);
		row(used, 0, "面包券", "已使用", R.drawable.corner_used);
		click(a, R.id.slip_tv_right);
		ListView expired = tab(a, 2).getRefreshableView();
		waitFor(() -> expired.getCount() == 1);
		row(expired, 0, "冰淇淋券", "已过期", R.drawable.corner_expired);

		shows(tap(a, good, 0), PRIZE, "咖啡券", "2030-12-31", "咖啡店", "结账时出示兑换码", "C201");
	}

	@Test
	public void prizeListShowsAvailableRewardsPagesAndOpensTheDetail() throws Exception {
		login();
		MyCouponListActivity a = coupons();
		MyPrizeFragment f = prizes(a);
		PullToRefreshListView list = (PullToRefreshListView) f.getView().findViewById(R.id.coupon_pull_refresh_list);
		ListView l = list.getRefreshableView();
		// The prize list has two rows. A pull gets the no-data toast and adds nothing.
		waitFor(() -> l.getCount() == 2);
		row(l, 0, "保温杯", "可兑换", R.drawable.corner_good);
		pull(list, false);
		waitForToast("对不起，没有数据!");
		assertEquals(2, l.getCount());
		shows(tap(a, l, 1), PRIZE, "帆布包", "2030-12-31", "静安寺服务台", "结账时出示兑换码", "R302");
	}

	@Test
	public void oldCouponsListAllTicketsAndOpenTheScreenConstantsTypeNames() throws Exception {
		login();
		MyOldCouponActivity o = Robolectric.buildActivity(MyOldCouponActivity.class).setup().get();
		ListView l = ((PullToRefreshListView) o.findViewById(R.id.old_coupon_list)).getRefreshableView();
		waitFor(() -> l.getCount() == 10);
		row(l, 2, "面包券", "已使用", R.drawable.corner_used);
		// Set before each tap, Constants.type decides which ids the opened screen fills. With 1,
		// the status, end date and place go to the textView ids. With 2, the screen uses the PRIZE
		// layout.
		Constants.type = 1;
		shows(tap(o, l, 3), new int[] { R.id.coupon_info_name, R.id.textView1, R.id.textView3, R.id.textView5, R.id.couponino_rule },
				"冰淇淋券", "已过期", "2024-01-31", "冷饮店", "结账时出示兑换码");
		Constants.type = 2;
		shows(tap(o, l, 0), PRIZE, "咖啡券");
	}

	@Test
	public void withNoMemberLoggedInTheListsStayEmptyWithoutAMessage() throws Exception {
		MyCouponListActivity a = coupons();
		// Logged out, each list waits only for its loading dialog to close, stays empty, and no
		// toast is shown at any point.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, tab(a, 0).getRefreshableView().getCount());
		MyPrizeFragment f = prizes(a);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((PullToRefreshListView) f.getView().findViewById(R.id.coupon_pull_refresh_list)).getRefreshableView().getCount());

		MyActivities m = Robolectric.buildActivity(MyActivities.class, new Intent().putExtra("id", "1")).setup().get();
		for (int i = 0; i < 2; i++) {
			((ViewPager) m.findViewById(R.id.coupon_pager)).setCurrentItem(i);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, MyActivitiesTest.tab(m, i).getRefreshableView().getCount());
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** A pull the server fails ends the spinner; the next pull asks that page again and shows n rows. */
	static void failedPullThenRows(PullToRefreshListView p, int n) {
		// Switches the backend off for one pull, then on again. Expecting n rows after the second
		// pull shows the failed pull did not move on to the next page.
		Backend.down(true);
		pull(p, false);
		waitFor(() -> !p.isRefreshing());
		Backend.down(false);
		pull(p, false);
		waitFor(() -> p.getRefreshableView().getCount() == n);
	}

	@Test
	public void couponTabsEndARefusedOrFailedPullAndAskThatPageAgain() throws Exception {
		MyCouponListActivity a = coupons();
		// These are the row counts each tab gets after login: 10 on the first page of good
		// coupons, and 1 on each of the other two.
		int[] tabs = { R.id.slip_tv_left, R.id.slip_tv_middle, R.id.slip_tv_right }, rows = { 10, 1, 1 };
		// Logged out, each tab's pull is refused, and the spinner must still stop.
		for (int i = 0; i < 3; i++) {
			click(a, tabs[i]);
			PullToRefreshListView p = tab(a, i);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			pull(p, false);
			waitFor(() -> !p.isRefreshing());
		}
		login();
		for (int i = 0; i < 3; i++) failedPullThenRows(tab(a, i), rows[i]);
		// After the retried first page, the next page brings the good tab to 11.
		tab(a, 0).getRefreshableView().setSelection(9);
		pull(tab(a, 0), false);
		waitFor(() -> tab(a, 0).getRefreshableView().getCount() == 11);
	}

	@Test
	public void prizeListEndsRefusedAndFailedPullsAndANewViewStartsAtPageOne() throws Exception {
		MyCouponListActivity a = coupons();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		MyPrizeFragment f = prizes(a);
		PullToRefreshListView p = (PullToRefreshListView) f.getView().findViewById(R.id.coupon_pull_refresh_list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// This pull, logged out, is refused and must end refreshing.
		pull(p, false);
		waitFor(() -> !p.isRefreshing());
		login();
		failedPullThenRows(p, 2);
		pull(p, false);
		waitForToast("对不起，没有数据!");
		// Detaching and attaching rebuilds the fragment's view. The new list shows page one's 2
		// rows again, even though the previous view had already reached the end.
		a.getSupportFragmentManager().beginTransaction().detach(f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().beginTransaction().attach(f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		ListView l = ((PullToRefreshListView) f.getView().findViewById(R.id.coupon_pull_refresh_list)).getRefreshableView();
		waitFor(() -> l.getCount() == 2);
	}

	@Test
	public void oldCouponsOfflineRefusedOrFailedLeaveNoDialogOrSpinnerAndAskThePageAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info so it can be restored once the offline launch has been
		// checked.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MyOldCouponActivity o = Robolectric.buildActivity(MyOldCouponActivity.class).setup().get();
		assertEquals(Constants.internetStatus, ShadowToast.getTextOfLatestToast());
		// An offline launch shows the internet toast and leaves no loading dialog open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(on);
		PullToRefreshListView p = (PullToRefreshListView) o.findViewById(R.id.old_coupon_list);
		pull(p, false);
		waitFor(() -> !p.isRefreshing());
		login();
		failedPullThenRows(p, 10);
		p.getRefreshableView().setSelection(9);
		pull(p, false);
		// The next page adds 3 rows to the first 10.
		waitFor(() -> p.getRefreshableView().getCount() == 13);
	}

	@Test
	public void ticketDetailsRefusedWithoutABodyStayEmpty() {
		// Both detail screens are opened with id 201 while logged out. The server answers without
		// a body, so the name stays an empty string.
		for (Class<? extends Activity> c : List.of(PrizeInfoActivity.class, CouponInfoActivity.class)) {
			Activity d = Robolectric.buildActivity(c, new Intent().putExtra("id", "201")).setup().get();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("", text(d.getWindow().getDecorView(), R.id.coupon_info_name));
		}
	}
}
