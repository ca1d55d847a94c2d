package com.soldatro.paiwo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.soldatro.paiwo.adapter.MyFragmentthree;
import com.soldatro.paiwo.adapter.MyFragmenttwo;
import com.soldatro.paiwo.ar.MyImageTargets;

/**
 * Launcher. The first run shows the two guide pages; later runs go straight where the last guide
 * page goes: the scan screen when logged in, else login.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!((MainApplication) getApplication()).isFirstRun()) {
			startActivity(new Intent(this,
					MainApplication.getLogin() ? MyImageTargets.class : LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		final Fragment[] pages = { new MyFragmenttwo(this), new MyFragmentthree(this) };
		ViewPager pager = (ViewPager) findViewById(R.id.MyViewPager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
	}
}
