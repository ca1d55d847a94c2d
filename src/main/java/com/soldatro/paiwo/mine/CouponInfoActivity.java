/*
 * Shows the details of one coupon. onCreate binds the views, then reads the "id" extra. If a
 * network is available, it shows a progress dialog and requests the coupon through
 * BaseNetActivity.get with request code 0. In onNetworkSuccess, Gson maps the reply onto
 * MyPrizeResultBean, and its body fills the name, status, expiry, site, rule and image views. The
 * success, finish and fail callbacks each dismiss the dialog, and onResume/onPause report the page
 * to Umeng analytics.
 */
package com.soldatro.paiwo.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.MyPrizeBodyBean;
import com.soldatro.paiwo.bean.MyPrizeResultBean;
import com.soldatro.paiwo.common.BaseNetActivity;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.ImageOptions;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的优惠劵详情
 */
public class CouponInfoActivity extends BaseNetActivity {
	private TextView tvName;
	private TextView tvStatusText;
	private TextView tvTime;
	private TextView tvPlace;
	private ImageView ivImage;
	private TextView tvCode;
	private TextView tvRule;
	/**
	 * Holds the last parsed reply and is replaced on each success.
	 */
	private MyPrizeResultBean result;
	private TextView tvBack;
	private ImageView ivBack;

	private String couponInfoUrl = "https://api.app.example/prizes/ticket?id=";
	/**
	 * Never reassigned in this class, so setContentByType always takes the coupon branch.
	 */
	private String type = "1";
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_info);
		init();
		// Views are bound first because the reply writes into them.
		getIdAndType();
	}

	public void init() {
		tvBack = (TextView) findViewById(R.id.couponinfo_tv_back);
		ivBack = (ImageView) findViewById(R.id.setting_arrow_left);
		tvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CouponInfoActivity.this.finish();
			}
		});
		
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CouponInfoActivity.this.finish();
			}
		});
		
		//优惠劵名称
		tvName = (TextView) findViewById(R.id.coupon_info_name);
		//商家
		tvPlace = (TextView) findViewById(R.id.textView5);
		//状态
		tvStatusText = (TextView) findViewById(R.id.textView1);
		//使用规则
		tvRule = (TextView) findViewById(R.id.couponino_rule);
		//时间
		tvTime = (TextView) findViewById(R.id.textView3);
		ivImage = (ImageView) findViewById(R.id.imageView1);
	}
	
	 
		private void getIdAndType(){
			// A missing extra leaves id null, and string joining then makes the URL end in
			// "id=null"; an id of "35" gives couponInfoUrl + "35".
			id = getIntent().getStringExtra("id");
			Log.i("aa", "id="+id+ "type="+type);
			//判断网络
			boolean netIsAvailable = InternetChecker.isNetworkAvailable(this);
			// With no network, only a toast is shown: no dialog appears and no request is made.
			if(!netIsAvailable){
				InternetChecker.showToast(this, Constants.internetStatus);
			}else{
				setContentByType();
			}

		}

		private void setContentByType() {
			DialogUtil.progressDialogShow(this, "拼命加载中!...");
			//优惠劵
			if("1".equals(type)){
				get(0, couponInfoUrl+id);
			}
			
		}
		
		@Override
		public void onNetworkSuccess(int requestCode, String jsonData) {
			DialogUtil.progressDialogDismiss();
			Log.i("aa", "我的优惠劵详情 jsonData="+ jsonData);
			parseJson(jsonData);
		}
		
		private void parseJson(String jsonData) {
			Gson gson=new Gson();
			result = gson.fromJson(jsonData, MyPrizeResultBean.class);
			// Maps the response onto MyPrizeResultBean. Every text view is filled from its body; an
			// error reply without a body leaves them empty.
			MyPrizeBodyBean body = result.getBody();
			// Only a non-null body updates the views; otherwise they keep what the layout set.
			if (body != null) {
				setContent(body);
			}
		}

		private void setContent(MyPrizeBodyBean body) {
			
			tvName.setText(body.getName());
			//状态
			tvStatusText.setText(body.getStatusText());
			//时间
			tvTime.setText(body.getExpireDateText());
			//商家
			tvPlace.setText(body.getUsageSite());
			//使用规则
			tvRule.setText(body.getUsageRule());
			
			// 图片
			if(body.getImage()!=null){
				// A null image URL skips the loader and leaves the layout's image in place.
				ImageLoader.getInstance().displayImage(body.getImage(), ivImage, ImageOptions.options);				
			}
		}
		
		@Override
		public void onNetworkFinish(int requestCode) {
			// Closes the dialog opened in setContentByType whatever the request's outcome.
			DialogUtil.progressDialogDismiss();
		}
		
		@Override
		public void onNetworkFail(int requestCode, String reason) {
			DialogUtil.progressDialogDismiss();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			// Page start and end are paired with onPause so Umeng can time this screen.
			MobclickAgent.onPageStart("CouponInfoActivity"); 
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			
			MobclickAgent.onPageEnd("CouponInfoActivity"); 
			MobclickAgent.onPause(this);
		}
}
