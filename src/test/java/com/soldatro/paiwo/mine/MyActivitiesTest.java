/*
 * Robolectric tests for MyActivities, which shows followed and joined activities as two pages of
 * coupon_pager, each holding a PullToRefreshListView. open() builds the screen for member "1",
 * tab() finds the list on a page, names() reads the rows' SquareData names, and selected() checks
 * the tab colours. The tests cover page loads, the no-more-data answer, the tab colours following
 * the pager, a follow made from a row showing up in a later load, and pulls that are refused,
 * fail, or are retried.
 */
package com.soldatro.paiwo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soldatro.paiwo.AppTest;
import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.SquareData;
import com.soldatro.paiwo.server.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My activities: the followed and joined tabs, their pages and colours, and a follow made in the app. */
@RunWith(RobolectricTestRunner.class)
public class MyActivitiesTest extends AppTest {
	/**
	 * Opaque ARGB ints, the form in which ColorDrawable.getColor and getCurrentTextColor report
	 * colours.
	 */
	static final int WHITE = 0xFFFFFFFF, RED = 0xFFE53935;

	static MyActivities open() {
		return Robolectric.buildActivity(MyActivities.class, new Intent().putExtra("id", "1")).setup().get();
	}

	static PullToRefreshListView tab(FragmentActivity a, int i) {
		return onPage(a, R.id.coupon_pager, i, R.id.pull_refresh_list);
	}

	static List<String> names(ListView l) {
		List<String> n = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) n.add(((SquareData) l.getItemAtPosition(i)).getName());
		return n;
	}

	/** The selected tab is white with red text, the other red with white text. */
	static void selected(MyActivities a, int on, int off) {
		TextView t = a.findViewById(on), u = a.findViewById(off);
		assertEquals(WHITE, ((ColorDrawable) t.getBackground()).getColor());
		assertEquals(RED, t.getCurrentTextColor());
		assertEquals(RED, ((ColorDrawable) u.getBackground()).getColor());
		assertEquals(WHITE, u.getCurrentTextColor());
	}

	@Test
	public void followedAndJoinedTabsListPageFollowThePagerAndShowANewFollow() throws Exception {
		login();
		MyActivities a = open();
		ViewPager pager = a.findViewById(R.id.coupon_pager);
		ListView followed = tab(a, 0).getRefreshableView(), joined = tab(a, 1).getRefreshableView();
		waitFor(() -> followed.getCount() == 2);
		assertEquals(Arrays.asList("春日拍照大赛", "美食打卡"), names(followed));
		// The server has no further page, so the pull gets the no-more-data toast and the list
		// keeps its two rows.
		pull(tab(a, 0), true);
		waitForToast("对不起，没有数据了!");
		assertEquals(2, followed.getCount());

		pager.setCurrentItem(1);
		selected(a, R.id.slip_tv_right, R.id.slip_tv_left);
		waitFor(() -> joined.getCount() == 3);
		assertEquals(Arrays.asList("春日拍照大赛", "地铁寻宝", "街头涂鸦展"), names(joined));
		// Clears the toast from the first tab, so the toast awaited next must come from this pull.
		ShadowToast.reset();
		pull(tab(a, 1), true);
		waitForToast("对不起，没有数据了!");

		// A row built from the adapter for position 1, 地铁寻宝; clicking its collect icon follows
		// that activity and raises its count to "关注  4", with two spaces.
		View row = joined.getAdapter().getView(1, null, joined);
		row.findViewById(R.id.item_iv_collect).performClick();
		waitFor(() -> "关注  4".equals(text(row, R.id.item_tv_follow)));
		pager.setCurrentItem(0);
		selected(a, R.id.slip_tv_left, R.id.slip_tv_right);

		// A screen opened afresh lists the new follow third in the followed tab.
		ListView again = tab(open(), 0).getRefreshableView();
		waitFor(() -> again.getCount() == 3);
		assertEquals("地铁寻宝", names(again).get(2));
	}

	/** A pull whose reply fails or is refused ends its indicator. */
	static void pullEnds(PullToRefreshListView l) {
		pull(l, true);
		// The refresh starts as soon as the pull ends, before any reply arrives.
		assertTrue(l.isRefreshing());
		waitFor(() -> !l.isRefreshing());
	}

	@Test
	public void pullsRefusedWhenLoggedOutOrFailingEndTheIndicator() throws Exception {
		MyActivities a = open();
		((ViewPager) a.findViewById(R.id.coupon_pager)).setCurrentItem(1);
		// Logged out, both tabs refuse their pull, and the indicator still has to end.
		pullEnds(tab(a, 0));
		pullEnds(tab(a, 1));
		Backend.down(true);
		pullEnds(tab(a, 1));
	}

	@Test
	public void aFailedPullAsksTheSamePageAgain() throws Exception {
		login();
		int[] done = {0};
		// Follows activities 104 to 112 through the app's shared client; onFinish runs after
		// success and after failure alike, so nine calls mean every request has ended.
		for (int i = 104; i <= 112; i++) MainApplication.getAsyncHttpClient().post("https://api.example/activities/focus?aid=" + i, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() { done[0]++; }
		});
		waitFor(() -> done[0] == 9);
		MyActivities a = open();
		ListView followed = tab(a, 0).getRefreshableView();
		// With the 2 seeded follows and 9 new ones there are 11, but the first load shows 10,
		// which is one page.
		waitFor(() -> followed.getCount() == 10);
		Backend.down(true);
		pullEnds(tab(a, 0));
		Backend.down(false);
		pull(tab(a, 0), true);
		// After a failed pull the retry asks for the same page again and brings in the 11th row.
		waitFor(() -> followed.getCount() == 11);
	}
}
