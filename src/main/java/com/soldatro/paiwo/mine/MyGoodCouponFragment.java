/*
 * Lists the user's available coupons ten at a time in a list that loads more when pulled up from
 * the bottom. initView wires the list and sends the page 1 request; the network callbacks then
 * hand the reply to parseJson. parseJson appends rows to dataList, the same list the adapter was
 * built on. The page field decides whether the adapter is created (page 1) or only notified. A
 * failed request moves page back by one, and tapping a row opens PrizeInfoActivity for that row's
 * id.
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

public class MyGoodCouponFragment extends LazyLoadFragment {

	/**
	 * The base URL ends in "?", so the query parameters are appended directly after it.
	 */
	private static final String url = "https://api.shop.example/prizes/v11/ticket?";
	private CouponAdapter adapter;
	/**
	 * Every row loaded so far, in page order; the adapter reads this same list, so appending to it
	 * and notifying is how a new page appears.
	 */
	private List<MyFortuneDataBean> dataList;
	private PullToRefreshListView mPullRefreshListView;
	private MyFortuneResultBean result;
	/**
	 * One-based page counter: each pull raises it, each failure lowers it.
	 */
	private int page = 1;
	private int size = 10;
	private boolean isFirstLoaded = false; // 标志位，判断是否加载过

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_couponlist;
	}

	@Override
	protected void initView() {
		dataList = new ArrayList<MyFortuneDataBean>();
		mPullRefreshListView = (PullToRefreshListView) findView(R.id.coupon_pull_refresh_list);
		// Only a pull at the bottom triggers onRefresh, so the list only ever grows; there is no
		// pull-down reload.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number goes up before the request, so the pull after page 1 asks
						// for page 2. With size 10, that is rows 11–20, then page 3 for rows 21–30.
						page++;
						get(0, url + "status=available" + "&page=" + page
								+ "&size=" + size);

					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), PrizeInfoActivity.class);
				// The click position is used directly as an index into dataList.
				i.putExtra("id", dataList.get(position).getId());
				i.putExtra("type", "1");
				startActivity(i);
			}
		});
		// The blocking dialog covers only the first load; later pulls show only the list's own
		// indicator.
		DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
		get(0, url + "status=available" + "&page=" + page + "&size=" + size);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		// The dialog is dismissed before parsing, so it closes even when parsing fails.
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "未使用 :" + jsonData);
		parseJson(jsonData);
	}

	public void parseJson(String jsonData) {

		try {
			// Only a "200" Code is mapped to beans. Any other Code, or a parse error, is handled
			// as a failed request.
			String code = new JSONObject(jsonData).getString("Code");
			if ("200".equals(code)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonData, MyFortuneResultBean.class);
				MyFortuneBodyBean body = result.getBody();

				// An empty result only ends the refresh; page is not stepped back here, so the
				// next pull asks for the page after it.
				if (body.getTotalCount() == 0) {
					Toast.makeText(getActivity(), "对不起，没有数据!",
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();

				} else {
					List<MyFortuneDataBean> data = body.getData();
					dataList.addAll(data);

					// On page 1 the adapter is built over dataList; for later pages the already
					// appended rows only need a notify. After a failed first load page is 0, so
					// the next pull asks for page 1 again and builds the adapter then.
					if (page == 1) {
						setAdapter();
					}

					if (page != 1) {
						refreshAdapter();
					}
				}
			} else {
				// A non-200 Code is passed on as the failure reason, which also steps page back.
				onNetworkFail(0, code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the whole raw body becomes the reason.
			onNetworkFail(0, jsonData);
		}

	}

	private void setAdapter() {

		// The adapter holds dataList itself rather than a snapshot, which refreshAdapter relies
		// on.
		adapter = new CouponAdapter(getActivity(), dataList);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.onRefreshComplete();
	}

	public void refreshAdapter() {
		// Ending the refresh here, and in every other outcome, stops the list's loading indicator.
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "networkfinish: requestCode" + requestCode);
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "networkfail: reson" + reason);
		// The page did not load: the next pull asks for it again.
		page--;
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// These paired calls report this screen under its own page name.
		MobclickAgent.onPageStart("MyGoodCouponFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing that onResume started.
		MobclickAgent.onPageEnd("MyGoodCouponFragment");
	}

}
