/*
 * Lists the user's used coupons ten at a time, loading one more page each time the list is pulled
 * from the bottom. initView shows a progress dialog and requests page 1, and the overridden
 * onNetworkSuccess, onNetworkFail and onNetworkFinish receive the outcome. parseJson appends each
 * page to dataList, builds the adapter on page 1 and notifies it after that. A failure lowers page
 * so the next pull asks for the same number again. Tapping a row opens PrizeInfoActivity with that
 * row's id and type "1".
 */
package com.soldatro.paiwo.mine;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.adapter.CouponAdapter;
import com.soldatro.paiwo.bean.MyFortuneBodyBean;
import com.soldatro.paiwo.bean.MyFortuneDataBean;
import com.soldatro.paiwo.bean.MyFortuneResultBean;
import com.soldatro.paiwo.common.LazyLoadFragment;
import com.soldatro.paiwo.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUsedCouponFragment extends LazyLoadFragment {

	private MyFortuneResultBean result;
	/**
	 * Grows across pages and is never cleared. It is both the adapter's backing list and the
	 * lookup for item clicks by position.
	 */
	private List<MyFortuneDataBean> dataList;
	private PullToRefreshListView mPullRefreshListView;
	private CouponAdapter adapter;

	private static final String url = "https://service.example/prizes/v11/ticket?";

	/**
	 * Page numbers start at 1. For example, after two successful pulls page is 3, and the next
	 * pull requests page 4.
	 */
	private int page = 1;
	private int size = 10;
	private boolean isFirstLoaded = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_couponlist;
	}

	@Override
	protected void initView() {
		dataList = new ArrayList<MyFortuneDataBean>();
		
		mPullRefreshListView = (PullToRefreshListView) findView(R.id.coupon_pull_refresh_list);
		
		// Pulling works only from the end, so there is no pull-down reset and new data is only
		// appended.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request, so the reply is treated as a later
				// page; a failed page lowers it again.
				page = page + 1;
				get(0, url + "status=used" + "&page=" + page + "&size=" + size);
			}
		});
		//item点击事件
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(),PrizeInfoActivity.class);
				// position indexes dataList directly to find the tapped coupon's id.
				i.putExtra("id", dataList.get(position).getId());
				i.putExtra("type", "1");
				startActivity(i);
			}
		});
		
		DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
		get(0, url + "status=used" + "&page=" + page + "&size=" + size);
	}

	@Override
	protected void initData() {
		
	}
	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "使用 :" + jsonData);
		parseJson(jsonData);
	}
	
	public void parseJson(String jsonData) {
		String code;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			code = jsonObject.getString("Code");
			// A Code other than "200" is handled as a failed request, with no message.
			if ("200".equals(code)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonData, MyFortuneResultBean.class);
				MyFortuneBodyBean body = result.getBody();
				// A total of zero shows the empty toast but leaves page raised. For example, if
				// page 2 is empty, page stays 2 and the next pull asks for 3.
				if (body.getTotalCount() == 0) {
					Toast.makeText(getActivity(), "对不起，没有数据!", 0).show();
					mPullRefreshListView.onRefreshComplete();
				} else {
					List<MyFortuneDataBean> data = body.getData();

					dataList.addAll(data);
					// Page 1 creates the adapter over dataList. Later pages only notify it,
					// because the adapter already holds that same list.
					if (page == 1) {
						setAdapter();
					}
					if (page != 1) {
						refreshAdapter();
					}
				}
			} else {
				// Going through onNetworkFail lowers page, undoing the raise made in onRefresh.
				onNetworkFail(0, code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onNetworkFail(0, jsonData);
		}
	}
	
	private void setAdapter() {
		adapter = new CouponAdapter(getActivity(), dataList);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.onRefreshComplete();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
		// For example, a failed pull for page 3 sets page back to 2, so the next pull asks for 3
		// again. If the first load fails, page becomes 0 and the next pull asks for page 1.
		page = page - 1;
		mPullRefreshListView.onRefreshComplete();
	}
	@Override
	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onPageStart("MyUsedCouponFragment"); // 统计页面
	}

	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd("MyUsedCouponFragment");
	}
}
