/*
 * Hosts three tab fragments in one container and highlights the tab being shown. The static mark
 * picks the starting tab in init(): 1 opens SquareFragment, 2 SubwayFragment, 3 MineFragment, and
 * any other value leaves every tab red with nothing shown. Each fragment is created and added on
 * its first selection and kept in a field. After that it is only hidden or shown, so its state
 * survives tab switches. The scan tab instead starts MyImageTargets as a separate activity.
 */
package com.soldatro.paiwo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.mine.MineFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class StartActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Static, so a value set before this activity starts decides which tab init() opens; it is
	 * read only there.
	 */
	public static int mark = 1;
	private ImageView[] image = new ImageView[4];
	private LinearLayout mainLinear;
	private LinearLayout scanLinear;
	private LinearLayout activityLinear;
	private LinearLayout subwayLinear;
	private LinearLayout mineLinear;
	private SquareFragment square;
	private SubwayFragment subway;
	private MineFragment mine;
	public static boolean isLogin = false;

	private int[] imageId = { R.id.tab_scan, R.id.tab_activity, R.id.tab_subway,
			R.id.tab_mine };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: init() adds and shows its own, so restored ones would
		// stay on top of them.
		super.onCreate(null);
		setContentView(R.layout.activity_start);
		PushAgent.getInstance(this).onAppStart();
		init();

	}

	/**
	 * Commits the add in its own transaction. showFragment's later transaction then hides the
	 * others and shows this one, so a newly created fragment goes through two transactions.
	 */
	public void addFragment(Fragment fragment) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.add(R.id.show_layout, fragment);
		ft.commit();
	}

	public void showFragment(Fragment fragment) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The animations apply to the hide and show operations added after this call.
		ft.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);
		// The target is one of these three, so it may be hidden here; show() below runs after it
		// in the same transaction and leaves it visible.
		if (square != null)
			ft.hide(square);
		if (mine != null)
			ft.hide(mine);
		if (subway != null)
			ft.hide(subway);
		ft.show(fragment);
		// Allowing state loss lets a tap after the activity state is saved still switch tabs, but
		// that change may not be restored later.
		ft.commitAllowingStateLoss();
	}

	public void init() {

		mainLinear = (LinearLayout) findViewById(R.id.menu_bottom);
		mainLinear.setOnClickListener(this);
		scanLinear = (LinearLayout) findViewById(R.id.start_linear_scan);
		scanLinear.setOnClickListener(this);
		activityLinear = (LinearLayout) findViewById(R.id.start_linear_activity);
		activityLinear.setOnClickListener(this);
		subwayLinear = (LinearLayout) findViewById(R.id.start_linear_subway);
		subwayLinear.setOnClickListener(this);
		mineLinear = (LinearLayout) findViewById(R.id.start_linear_mine);
		mineLinear.setOnClickListener(this);
		// Only one of the three checks can match, since mark holds one value; each first calls
		// muteAll() to reset every tab background before lighting one.
		if (mark == 3) {
			muteAll();
			mineLinear.setBackgroundColor(getResources().getColor(
					R.color.focus_yellow));
			if (mine == null) {
				mine = new MineFragment();
				addFragment(mine);
				showFragment(mine);
			} else {

				showFragment(mine);
			}

		}
		if (mark == 2) {
			muteAll();
			subwayLinear.setBackgroundColor(getResources().getColor(
					R.color.focus_yellow));
			if (subway == null) {
				subway = new SubwayFragment();
				addFragment(subway);
				showFragment(subway);
			} else {

				showFragment(subway);
			}
		}
		if (mark == 1) {
			muteAll();
			activityLinear.setBackgroundColor(getResources().getColor(
					R.color.focus_yellow));
			if (square == null) {
				square = new SquareFragment();
				addFragment(square);
				showFragment(square);
			} else {

				showFragment(square);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// A click on the bottom bar itself, which init() also registers, has no case and falls to
		// default.
		switch (v.getId()) {
		case R.id.start_linear_scan:
			// Scan only starts another activity: the tab colours and the shown fragment stay as
			// they were.
			Intent intent = new Intent(StartActivity.this, MyImageTargets.class);
			startActivity(intent);
			break;
		case R.id.start_linear_activity:
			muteAll();
			activityLinear.setBackgroundColor(getResources().getColor(
					R.color.focus_yellow));

			if (square == null) {
				square = new SquareFragment();
				addFragment(square);
				showFragment(square);
			} else {

				showFragment(square);
			}
			break;
		case R.id.start_linear_subway:
			muteAll();
			subwayLinear.setBackgroundColor(getResources().getColor(
					R.color.focus_yellow));
			if (subway == null) {
				subway = new SubwayFragment();
				addFragment(subway);
				showFragment(subway);
			} else {

				showFragment(subway);
			}
			break;
		case R.id.start_linear_mine:
			muteAll();
			mineLinear.setBackgroundColor(getResources().getColor(
					R.color.focus_yellow));
			if (mine == null) {
				mine = new MineFragment();
				addFragment(mine);
				showFragment(mine);
			} else {

				showFragment(mine);
			}
			break;
		default:
			break;
		}

	}

	public void lightThis() {

	}

	public void muteAll() {

		// All four tabs are reset, including scan.
		scanLinear.setBackgroundColor(getResources().getColor(R.color.main_Red));
		activityLinear.setBackgroundColor(getResources().getColor(
				R.color.main_Red));
		subwayLinear.setBackgroundColor(getResources().getColor(
				R.color.main_Red));
		mineLinear
				.setBackgroundColor(getResources().getColor(R.color.main_Red));

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
