/*
 * Hosts a two-page pager: page 0 is the followed activities and page 1 is the joined activities,
 * with two title tabs that show which page is selected. onCreate reads the user id from the "id"
 * extra before init builds the pager, and the page fragments read it back through returnID. Tab
 * clicks and page swipes both go through setLeft and setRight, so either route gives the same
 * highlight.
 */
package com.soldatro.paiwo.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的活动：我关注的和我参与的
 */
@SuppressLint("NewApi")
public class MyActivities extends FragmentActivity {

	
	private RelativeLayout back;
	/**
	 * Null when the starting intent carries no "id" extra.
	 */
	private String id;//返回用户id 

	private ViewPager pager;
	private TextView titleLeft, titleRight;

	private MyFollowedactivityFragment followedFragment;//我关注的
	private MyActivityFragment joinedFragment;//我参与的
	
	/**
	 * 加载Activity的Views和控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_myactivities);

		// Runs before init builds the pager, so the id is already set when a page fragment calls
		// returnID.
		getId();

		init();
	}
	
	/**
	 * 获取传过来的用户id
	 */
	private void getId(){
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}
	
	/**
	 * 返回用户id给Fragment使用
	 * @return 用户id
	 */
	public String returnID(){
		return id;
	}
	
	/**
	 * 初始化Activity的Fragment,view
	 */
	public void init(){
		
		back = (RelativeLayout)findViewById(R.id.activitylist_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyActivities.this.finish();
			}
		});
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.slip_title);
		
		titleLeft = (TextView) ll.findViewById(R.id.slip_tv_left);
		titleRight = (TextView) ll.findViewById(R.id.slip_tv_right);
		

		titleLeft.setText("我关注的");
		titleRight.setText("我参与的");
		
		titleLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setLeft();
				pager.setCurrentItem(0);
			}
		});
		
		titleRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setRight();
				pager.setCurrentItem(1);
			}
		});

		pager = (ViewPager) findViewById(R.id.coupon_pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(onPageChangeListener);
		// With only two pages, a limit of 1 keeps both fragments alive, so switching between them
		// does not rebuild either one.
		pager.setOffscreenPageLimit(1);
	}
	
	
	/**
	 * 切换为左Fragment,我关注的
	 */
	public void setLeft(){
		
		// setLeft and setRight are mirror images: the selected tab becomes white with red text,
		// and the other becomes red with white text.
		titleLeft.setBackgroundColor(getResources().getColor(R.color.white));
		titleLeft.setTextColor(getResources().getColor(R.color.main_Red));
		titleRight.setBackgroundColor(getResources().getColor(R.color.main_Red));
		titleRight.setTextColor(getResources().getColor(R.color.white));
		
	}
	/**
	 * 切换为右Fragment,我参与的
	 */
	public void setRight(){
		titleLeft.setBackgroundColor(getResources().getColor(R.color.main_Red));
		titleLeft.setTextColor(getResources().getColor(R.color.white));
		titleRight.setBackgroundColor(getResources().getColor(R.color.white));
		titleRight.setTextColor(getResources().getColor(R.color.main_Red));
		
	}

	
	/**
	 * FragmentAdapter,用来设置Fragment啊
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}
		@Override
		public Fragment getItem(int position) {
			BaseNetFragment fragment = null;
			switch (position) {
			case 0:
				if (followedFragment == null) {
					followedFragment = new MyFollowedactivityFragment();
				}
				fragment = followedFragment;
				break;
			case 1:
				if (joinedFragment == null) {
					joinedFragment = new MyActivityFragment();
				}
				fragment = joinedFragment;
				break;

			}
			return fragment;
		}
	}
	
	/**
	 * FragmentAdapter用到的OnPageChangelistener,处理滑动的
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener(){
		
		@Override
		public void onPageScrolled(int i, float f, int j) {}

		/**
		 * 页面切换过后 调用该方法
		 */
		public void onPageSelected(int i) {
			// Keeps the tab highlight in step with swipes, since a swipe reaches the pager without
			// passing through the tab click listeners.
			switch (i) {
			case 0:
				setLeft();
				pager.setCurrentItem(0);
				break;
			case 1:
				setRight();
				pager.setCurrentItem(1);
				break;

			}
		}
		
		@Override
		public void onPageScrollStateChanged(int i) {}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
