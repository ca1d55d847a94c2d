/*
 * Robolectric tests of MainActivity's two-page guide, where its last page leads depending on
 * login, the scan screen's bottom bar, and what remains after the system recreates a screen. Later
 * launches skip the guide: the second MainActivity built in the first test shows no pager and goes
 * straight to LoginActivity. The scan bar tests rely on StartActivity.mark, which is static, being
 * reset before each tap.
 */
package com.soldatro.paiwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.soldatro.paiwo.ar.MyImageTargets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start: the guide on the first run, where its last page leads, and the scan screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * Asserts that there are two pages, moves to index 1, and taps that page's Fragment01Linear,
	 * which onPage looks up inside the pager page.
	 */
	private static void tapLastGuidePage(MainActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.MyViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		waitFor(() -> true);
		onPage(a, R.id.MyViewPager, 1, R.id.Fragment01Linear).performClick();
	}

	@Test
	public void firstRunShowsGuideWhoseLastPageOpensLoginThenLaterRunsSkipIt() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapLastGuidePage(a);
		// MainActivity finishes itself when it leaves the guide.
		assertTrue(a.isFinishing());
		assertTrue(next(a) instanceof LoginActivity);

		// This second launch in the same test shows no pager and goes straight to LoginActivity,
		// so the first launch recorded that the guide was seen.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(again.findViewById(R.id.MyViewPager));
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lastGuidePageOpensScanScreenWhenLoggedIn() throws Exception {
		login();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapLastGuidePage(a);
		assertTrue(next(a) instanceof MyImageTargets);
	}

	@Test
	public void scanBarOpensEachTab() throws Exception {
		MyImageTargets scan = Robolectric.buildActivity(MyImageTargets.class).setup().get();
		int[] bar = { R.id.scan_activity, R.id.scan_subway, R.id.scan_mine };
		for (int i = 0; i < bar.length; i++) {
			// Resetting mark to 0 each round proves this click set it. Bar button i sets mark to i
			// + 1.
			StartActivity.mark = 0;
			click(scan, bar[i]);
			assertTrue(next(scan) instanceof StartActivity);
			assertEquals(i + 1, StartActivity.mark);
		}
	}

	@Test
	public void guidePagesComeBackWhenTheSystemRecreatesTheScreen() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		// After recreation, page 1 of the guide is found again.
		assertNotNull(onPage(a, R.id.MyViewPager, 1, R.id.Fragment01Linear));
	}

	@Test
	public void recreatedTabsShowOnePage() {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		c.recreate();
		// After recreation, show_layout holds exactly one page.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.show_layout)).getChildCount());
	}
}
