/*
 * Shows three coupon-list pages in a ViewPager under a three-tab title bar, and keeps the
 * highlighted tab in step with the visible page. A tab click restyles the tabs and then moves the
 * pager. A swipe reaches onPageSelected, which applies the same styling, so both paths end in
 * setLeft, setMiddle or setRight. The pager adapter builds each fragment on first request, keeps
 * it in a field and writes a matching value into the shared Constants.type. The intent's "id"
 * extra is read in onCreate before the views are wired, and returnID hands it out.
 */
package com.soldatro.paiwo.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.common.LazyLoadFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的-》 奖品
 */
@SuppressLint("NewApi")
public class MyCouponListActivity extends FragmentActivity{
    /**
     * Left tab selects page 0, middle tab page 1 and right tab page 2.
     */
    private TextView titleRight,titleLeft,titleMiddle;
    private RelativeLayout back;
    private ViewPager pager;
    /**
     * MyPagerAdapter.getItem creates each page fragment on first request and reuses it from these
     * fields afterwards.
     */
    private MyGoodCouponFragment goodFragment;
    private MyUsedCouponFragment usedFragment;
    private MyExpiredCouponFragment expiredFragment;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        // Runs before init, so the id is already set when init attaches the pager adapter.
        getId();
        init();
    }

    /**
     * Holds the "id" string extra, which is null if the launching intent carries none.
     */
    private void getId() {
        id = getIntent().getStringExtra("id");
    }

    public String returnID() {
        return  id;
    }

    public void init() {
        titleMiddle = (TextView) findViewById(R.id.slip_tv_middle);
        titleLeft = (TextView) findViewById(R.id.slip_tv_left);
        titleRight = (TextView) findViewById(R.id.slip_tv_right);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeft();
                // When the page actually changes, moving the pager also fires onPageSelected,
                // which applies the same tab styling again.
                pager.setCurrentItem(0);
            }
        });

        titleMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMiddle();
                pager.setCurrentItem(1);

            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRight();
                pager.setCurrentItem(2);

            }
        });

        back = (RelativeLayout) findViewById(R.id.couponlist_iv_left);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.coupon_pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(onPageChangeListener);
        // A limit of 3 covers every other page from any position, so with only three pages none is
        // torn down while swiping.
        pager.setOffscreenPageLimit(3);
    }
    /**
     * 滑动悬浮底部栏
     */
    public void setLeft(){
        // Gives the left tab a white background with red text and the other two the inverse
        // colours; setMiddle and setRight do the same for their own tabs.
        titleLeft.setBackgroundColor(getResources().getColor(R.color.white));
        titleLeft.setTextColor(getResources().getColor(R.color.main_Red));
        titleRight.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleRight.setTextColor(getResources().getColor(R.color.white));
        titleMiddle.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleMiddle.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 滑动悬浮底部栏
     */
    public void setRight(){
        titleRight.setBackgroundColor(getResources().getColor(R.color.white));
        titleRight.setTextColor(getResources().getColor(R.color.main_Red));
        titleLeft.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleLeft.setTextColor(getResources().getColor(R.color.white));
        titleMiddle.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleMiddle.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 滑动悬浮底部栏
     */
    public void setMiddle(){
        titleMiddle.setBackgroundColor(getResources().getColor(R.color.white));
        titleMiddle.setTextColor(getResources().getColor(R.color.main_Red));
        titleRight.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleRight.setTextColor(getResources().getColor(R.color.white));
        titleLeft.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleLeft.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Serves a fixed three pages; position 0, 1 and 2 map to the valid, used and expired fragments
     * and store 1, 2 and 3 in Constants.type.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Constants.type is one shared field, so it holds the value of whichever page was
            // built last, which need not match the page on screen; a position outside 0 to 2
            // returns null.
            LazyLoadFragment fragment = null;
            switch (position) {
                case 0 :
                    Constants.type = 1;
                    if(goodFragment == null){
                        goodFragment = new MyGoodCouponFragment();
                    }
                    fragment = goodFragment;
                    break;

                case 1 :
                    Constants.type = 2;
                    if(usedFragment == null){
                        usedFragment = new MyUsedCouponFragment();
                    }
                    fragment = usedFragment;
                    break;
                case 2 :
                    Constants.type = 3;
                    if(expiredFragment == null){
                        expiredFragment = new MyExpiredCouponFragment();
                    }
                    fragment = expiredFragment;
                    break;
            }
            return fragment;
        }
    }

    /**
     * Only onPageSelected acts: it restyles the tabs for the new position, which covers swipes
     * that did not start from a tab click.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0 :
                    setLeft();
                    pager.setCurrentItem(0);
                    break;
                case 1 :
                    setMiddle();
                    pager.setCurrentItem(1);
                    break;
                case 2 :
                    setRight();
                    pager.setCurrentItem(2);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reports activity resume and pause to the Umeng analytics agent; each call in onResume is
        // paired with one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
