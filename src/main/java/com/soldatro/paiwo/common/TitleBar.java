/*
 * Wraps a screen's content view in a vertical LinearLayout with an inflated title banner on top
 * and returns the wrapper for use as the content view. addActivityBanner wires the back button to
 * finish the activity and can show a right-hand button, which it keeps for getBannerRightButton;
 * addFragmentBanner builds the same banner with only the title set.
 */
package com.soldatro.paiwo.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.soldatro.paiwo.R;

public class TitleBar {
	
	
	/**
	 * Set by each addActivityBanner call, so it refers to the banner built last; addFragmentBanner
	 * leaves it unchanged.
	 */
	private TextView rightButton;

	public View addActivityBanner(String title, View mainView,Activity activity) {
		// Passing null text, background and listener hides the right button.
		return addActivityBanner(title, mainView, activity, null, null, null);
	}

	public View addActivityBanner(String title, View mainView, final Activity activity,
			String rightButtonText, Drawable rightButtonBackground,
			OnBannerRightButtonClickListener l) {
		LinearLayout layout = new LinearLayout(activity.getBaseContext());
		View banner = LayoutInflater.from(activity.getApplicationContext()).inflate(
				R.layout.activity_titlebar, null);

		rightButton = (TextView) banner.findViewById(R.id.tv_bannerRightButton);

		banner.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
		TextView tv_title = (TextView) banner.findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		// The right button is hidden only when both text and background are null. Either one alone
		// shows it, with the other left as the layout defines it.
		if (rightButtonText == null && rightButtonBackground == null) {
			rightButton.setVisibility(View.GONE);
		} else {
			if (rightButtonText != null) {
				rightButton.setText(rightButtonText);
			}
			if (rightButtonBackground != null) {
				rightButton.setBackgroundDrawable(rightButtonBackground);
			}
		}
		// The listener is called once, right away, with the button. No click listener is attached
		// here, so a tap on the button runs nothing unless the caller sets one.
		if (l != null) {
			l.onClick(rightButton);
		}

		// Fills the parent both ways and stacks the banner first, so the content sits under the
		// title.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(banner);
		layout.addView(mainView);

		return layout;

	}

	public View getBannerRightButton() {
		if (rightButton == null) {
			// Thrown when no addActivityBanner call has run on this instance yet.
			throw new NullPointerException(
					"当前的RightButton为空，请检查标题栏是否设置了右侧按钮");
		}
		return rightButton;
	}

	interface OnBannerRightButtonClickListener {
		public void onClick(TextView rightButton);

	}

	public View addFragmentBanner(String title, View mainView, final Activity activity) {
		LinearLayout layout = new LinearLayout(activity.getBaseContext());
		View banner = LayoutInflater.from(activity.getApplicationContext()).inflate(
				R.layout.activity_titlebar, null);

		// The back view is made visible but given no click handler here, and the right button
		// keeps its layout state.
		View back = banner.findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);

		// Title
		TextView tv_title = (TextView) banner.findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(banner);
		layout.addView(mainView);

		return layout;
	}
}
