/*
 * Shows the details of one coupon or points prize. onCreate binds the views and reads the "id"
 * extra and the optional "type" extra. When online, setContentByType shows a progress dialog and
 * requests the matching detail URL through the inherited get. onNetworkSuccess maps the reply into
 * MyPrizeResultBean with Gson and copies its body into the text views, loading the image with
 * ImageLoader when one is given. Each network callback dismisses the dialog.
 */
package com.soldatro.paiwo.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 类名目的： 
 * 我的优惠券，积分奖品详情
 */
public class PrizeInfoActivity extends BaseNetActivity {

	/**
	 * 优惠券详情
	 */
	private String couponInfoUrl = "https://service.example/prizes/ticket?id=";

	/**
	 * 积分奖品详情
	 */
	private String prizeInfoUrl = "https://service.example/prizes/reward?id=";
	/**
	 * 返回
	 */
	private RelativeLayout back;
	/**
	 * 图标
	 */
	private ImageView ivIcon;
	/**
	 * 名称,适用时间,地点，使用方式，兑换码
	 */
	private TextView tvName, tvPlace, tvRule, tvTime, tvCode, tvStatusText;
	/**
	 * Kept as a field but only read inside parseJson.
	 */
	private MyPrizeResultBean result;
	/**
	 * 标识 type="1" 为优惠券
	 */
	private String type = "1";
	/**
	 * id
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_info2);
		
		back = (RelativeLayout) findViewById(R.id.couponinfo_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvName = (TextView) findViewById(R.id.coupon_info_name);
		tvPlace = (TextView) findViewById(R.id.coupon_place2);
		tvRule = (TextView) findViewById(R.id.coupon_content_rule);
		tvTime = (TextView) findViewById(R.id.coupon_date2);
		tvCode = (TextView) findViewById(R.id.coupon_code2);
		ivIcon = (ImageView) findViewById(R.id.imageView1);
		
		// Called last, so the views exist before any reply tries to fill them.
		getIdAndType();
	}
	
	private void getIdAndType() {
		// The id is appended to the URL as it is; for example, "42" gives ticket?id=42. A missing
		// extra is concatenated as "null".
		id = getIntent().getStringExtra("id");
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		Log.i("aa", "id=" + id);
		
		if (!InternetChecker.isNetworkAvailable(PrizeInfoActivity.this)) {
			// When offline nothing is requested, the screen stays empty and there is no retry.
			InternetChecker.showToast(PrizeInfoActivity.this, Constants.internetStatus);
		} else {
			setContentByType();
		}
	}

	/**
	 * 根据类型type值去选择内容
	 */
	private void setContentByType() {
		DialogUtil.progressDialogShow(this, "拼命加载中!...");
		// The "type" extra picks the URL: "1" (also when it is absent) a coupon, "2" a prize.
		if ("1".equals(type)) {
			get(0, couponInfoUrl + id);
		} else if ("2".equals(type)) {
			get(0, prizeInfoUrl + id);
		}
	}

	
	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "我的优惠劵或者奖品详情 jsonData=" + jsonData);
		parseJson(jsonData);
	}
	/**
	 * 解析JSON
	 * @param jsonData
	 */
	private void parseJson(String jsonData) {
		// Code is not checked here. The whole response is mapped and its body is shown whatever
		// the status; an error reply without a body leaves the fields empty.
		Gson gson = new Gson();
		result = gson.fromJson(jsonData, MyPrizeResultBean.class);
		// A reply without a body leaves the fields as the layout set them.
		MyPrizeBodyBean body = result.getBody();
		if (body != null) {
			setContent(body);
		}
	}

	private void setContent(MyPrizeBodyBean body) {
		tvName.setText(body.getName());
		tvTime.setText(body.getExpireDateText());
		tvPlace.setText(body.getUsageSite());
		tvRule.setText(body.getUsageRule());
		tvCode.setText(body.getRedeemCode());
	
		// Only a non-null image URL goes to the loader; otherwise ivIcon keeps whatever the layout
		// gave it.
		if (body.getImage() != null) {
			ImageLoader.getInstance().displayImage(body.getImage(), ivIcon, ImageOptions.options);
		}
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PrizeInfoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PrizeInfoActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
	}
}
