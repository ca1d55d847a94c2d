/*
 * Lists coupons from the ticket endpoint with an empty status filter, ten at a time, in a list
 * that loads more when pulled up from the bottom. onCreate runs init and shows the dialog, then
 * sends page 1 or, when offline, treats it as failed. Successful replies go through parseJson,
 * which appends rows to dataList, the list the adapter was built on. Tapping a row opens the
 * coupon or the prize detail screen, depending on Constants.type.
 */
package com.soldatro.paiwo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.adapter.CouponAdapter;
import com.soldatro.paiwo.bean.MyFortuneBodyBean;
import com.soldatro.paiwo.bean.MyFortuneDataBean;
import com.soldatro.paiwo.bean.MyFortuneResultBean;
import com.soldatro.paiwo.common.BaseNetActivity;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyOldCouponActivity extends BaseNetActivity {

	private static final String url = "https://api.shop.example/prizes/ticket?";
	private CouponAdapter adapter;
	private List<MyFortuneDataBean> dataList;
	private PullToRefreshListView mPullRefreshListView;
	private MyFortuneResultBean result;
	private int page = 1;
	/**
	 * Rows per page; page N covers rows (N-1)*10+1 to N*10.
	 */
	private int size = 10;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oldcoupon);
		// init must come first: the offline branch calls onNetworkFail, which uses
		// mPullRefreshListView.
		init();
		DialogUtil.progressDialogShow(this, "拼命加载中!...");

		// When offline, only a toast is shown, no request is sent and the page counts as failed.
		if (!InternetChecker.isNetworkAvailable(this)) {
			Toast.makeText(this, Constants.internetStatus, Toast.LENGTH_SHORT)
					.show();
			// An offline first load leaves page at 0, so the first pull asks for page 1 and builds
			// the adapter then.
			onNetworkFail(0, Constants.internetStatus);
		} else {
			get(0, url + "status=" + "&page=" + page + "&size=" + size);
		}

	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "已失效：" + jsonData);
		parseJson(jsonData);
	}

	public void parseJson(String jsonData) {
		// There is no Code check here: every successful response is mapped straight to
		// MyFortuneResultBean. An error reply has no body and is handled as a failed request.
		Gson gson = new Gson();
		result = gson.fromJson(jsonData, MyFortuneResultBean.class);
		MyFortuneBodyBean body = result.getBody();

		if (body == null) {
			onNetworkFail(0, jsonData);
		} else if (body.getTotalCount() == 0) {
			Toast.makeText(this, "对不起，没有数据!", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();

		} else {
			List<MyFortuneDataBean> data = body.getData();
			// New rows are appended to the list the adapter already holds.
			dataList.addAll(data);

			// Page 1 creates the adapter; later pages only notify it about the rows already
			// appended.
			if (page == 1) {
				setAdapter();
			}

			if (page != 1) {
				refreshAdapter();
			}
		}
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		// Finishing steps neither the page nor the list's refresh state; only success and failure
		// do that.
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
		// Steps the page back so that the next pull repeats the page that failed.
		page--;
		mPullRefreshListView.onRefreshComplete();
	}

	public void init() {

		ivBack = (ImageView) findViewById(R.id.oldcouponm_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOldCouponActivity.this.finish();
			}
		});

		dataList = new ArrayList<MyFortuneDataBean>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.old_coupon_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number goes up before the request, so the pull after page 1 loads
						// page 2; a failed page takes it back.
						page++;
						get(0, url + "status=" + "&page=" + page + "&size="
								+ size);
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Type 1 opens coupon details and type 2 opens prize details, each with the row's
				// id; any other value makes a tap do nothing.
				if (Constants.type == 1) {
					Intent i = new Intent(MyOldCouponActivity.this,
							CouponInfoActivity.class);
					i.putExtra("id", dataList.get(position).getId());
					startActivity(i);
				}
				if (Constants.type == 2) {
					Intent i = new Intent(MyOldCouponActivity.this,
							PrizeInfoActivity.class);
					i.putExtra("id", dataList.get(position).getId());
					startActivity(i);
				}

			}
		});

	}

	public void refreshAdapter() {
		// This works because the adapter was built on dataList itself, which already holds the new
		// rows.
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	private void setAdapter() {

		adapter = new CouponAdapter(this, dataList);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.onRefreshComplete();
	}

}
