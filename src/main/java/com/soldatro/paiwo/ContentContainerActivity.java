/*
 * Hosts two swipeable pages, an item's detail page on the left and its comments on the right,
 * under a pair of title tabs. Tapping a tab switches the pager, and swiping fires onPageSelected.
 * Both paths call setLeft or setRight, so the tab highlight always matches the shown page. The
 * comment page reads the item id from this activity's intent, so the activity must be launched
 * with an "id" extra.
 */
package com.soldatro.paiwo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatro.paiwo.common.BaseNetFragment;
import com.umeng.analytics.MobclickAgent;

public class ContentContainerActivity extends FragmentActivity {
    
    private RelativeLayout back;
    
    private ViewPager pager;
    private RelativeLayout rl;
    private TextView titleLeft;
    private TextView titleRight;
    
    private ContentDetailFragment contentFragment;
    private ContentCommentFragment commentFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_container);
        
        init();
    }
    
    public void init() {
        
        back = (RelativeLayout) findViewById(R.id.container_iv_back);
        
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        rl = (RelativeLayout) findViewById(R.id.container_rl);
        titleLeft = (TextView) rl.findViewById(R.id.slip_tv_left);
        titleRight = (TextView) rl.findViewById(R.id.slip_tv_right);
        
        titleLeft.setText("简介");
        titleRight.setText("评论");
        // These listeners use pager, which is assigned further down in init; that is fine because
        // a click can only arrive after init has finished.
        titleLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setLeft();
                pager.setCurrentItem(0);
            }
        });
        
        titleRight.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setRight();
                pager.setCurrentItem(1);
            }
        });
        
        pager = (ViewPager) findViewById(R.id.activity_container_pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(onPageChangeListener);
        
        // With two pages, a limit of 1 keeps both alive. This means the comment fragment is
        // created, and starts its first network load, as soon as the activity opens rather than
        // when its tab is tapped.
        pager.setOffscreenPageLimit(1);
    }
    
    
    public class MyPagerAdapter extends FragmentPagerAdapter {
        
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            return 2;
        }
        
        /**
         * FragmentPagerAdapter asks for an item only when the FragmentManager does not already
         * hold one for that position. Positions 0 and 1 reuse the cached fields, and any other
         * position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            BaseNetFragment fragment = null;
            switch (position) {
                case 0:
                    if (contentFragment == null) {
                        contentFragment = new ContentDetailFragment();
                    }
                    fragment = contentFragment;
                    break;
                case 1:
                    if (commentFragment == null) {
                        commentFragment = new ContentCommentFragment();
                    }
                    fragment = commentFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }
    
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            switch (position) {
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
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    
    /**
     * setLeft and setRight are mirror images: the active tab gets a white background with red
     * text, and the other tab gets the reverse.
     */
    public void setLeft() {
        titleLeft.setBackgroundColor(getResources().getColor(R.color.white));
        titleLeft.setTextColor(getResources().getColor(R.color.main_Red));
        titleRight.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleRight.setTextColor(getResources().getColor(R.color.white));
    }
    
    public void setRight() {
        titleLeft.setBackgroundColor(getResources().getColor(R.color.main_Red));
        titleLeft.setTextColor(getResources().getColor(R.color.white));
        titleRight.setBackgroundColor(getResources().getColor(R.color.white));
        titleRight.setTextColor(getResources().getColor(R.color.main_Red));
    }
    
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
