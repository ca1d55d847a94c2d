/*
 * Shows the user's prizes as a paged list that loads more rows when pulled from the bottom. The
 * first page is requested once the fragment has a view and is visible, and each pull asks for the
 * next page. Responses are parsed with Gson and appended to one list that the adapter wraps.
 * Tapping a row opens PrizeInfoActivity with that prize's id. The page counter is shared by the
 * pull listener, the parser and the failure handler, which steps it back when a page cannot be
 * loaded.
 */
package com.soldatro.paiwo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.adapter.CouponAdapter;
import com.soldatro.paiwo.bean.MyFortuneBodyBean;
import com.soldatro.paiwo.bean.MyFortuneDataBean;
import com.soldatro.paiwo.bean.MyFortuneResultBean;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrizeFragment extends BaseNetFragment {
	/**
	 * The URL ends with "?", so the query string is appended without a separator.
	 */
	private static final String url = "https://api.service.example/prizes/reward?";
	private String activityId;
	/**
	 * Holds the rows of every page loaded so far. The adapter wraps this same list, so rows
	 * appended in parseJson appear after notifyDataSetChanged.
	 */
	private List<MyFortuneDataBean> dataList;
	private CouponAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private MyFortuneResultBean result;
	/**
	 * The 1-based number of the last page requested. parseJson compares it with 1 to decide
	 * between creating the adapter and refreshing it.
	 */
	private int page=1;
	private int size=10;
	private boolean isInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("aa", "my prize fragment");
		// Marks the first load as pending. showData clears the flag, so the first page is fetched
		// once, whether onResume or setUserVisibleHint runs first. A new view starts again at page 1.
		isInit=true;
		page=1;
		Constants.type = 2;
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_couponlist, null);
		init(view);

		return view;
	}

	public void init(final View view) {
		dataList = new ArrayList<MyFortuneDataBean>();
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.coupon_pull_refresh_list);
		// Only pulling past the bottom triggers onRefresh, so the list has no pull-down reload of
		// the first page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The page is incremented before the request, and decremented when that page fails. The
		// first load asks for page 1, the first pull for page 2, and the second pull for
		// status=1&page=3&size=10.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 增加页数
						page++;
						get(0, url + "status=" + 1 + "&page=" + page
								+ "&size=" + size);

					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), PrizeInfoActivity.class);
				// the list shows every loaded page, not only the latest result
				i.putExtra("id", dataList.get(position).getId());
				i.putExtra("type", "2");
				startActivity(i);

			}
		});
	}

	/**
	 * The cast requires the host to be a MyCouponListActivity, and any other host makes it throw
	 * ClassCastException.
	 */
	public String getID() {
		activityId = ((MyCouponListActivity) getActivity())
				.returnID();
		return activityId;
	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "我的奖品 jason：" + jsonData);
		parseJson(jsonData);

	}
	
	/**
	 * Code "200" with rows appends them. A zero total shows a toast and stops the spinner. Any
	 * other Code, or unparsable text, goes through onNetworkFail, which steps the page back.
	 */
	public void parseJson(String jsonData){
		try {
			JSONObject job = new JSONObject(jsonData);
			String Code = job.getString("Code");
			if ("200".equals(Code)) {
				Gson gson = new Gson();
				// The whole response, not only Body, is mapped onto MyFortuneResultBean.
				result = gson.fromJson(jsonData, MyFortuneResultBean.class);
				MyFortuneBodyBean body = result.getBody();
				if (body.getTotalCount()==0) {
					Toast.makeText(getActivity(), "对不起，没有数据!",
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else {
					List<MyFortuneDataBean> data = body.getData();
					dataList.addAll(data);
					// Page 1 builds the adapter. Later pages reuse it, so after pages 1 and 2 of
					// 10 rows each, dataList holds 20 rows and only notifyDataSetChanged runs.
					if (page==1) {
						setAdapter();
					}
					if(page!=1)
					{
						refreshAdapter();
					}
				}
			} else {
				// Treating a non-200 Code as a failure lets a retry fetch the same page. A pull
				// that asks for page 3 and gets "500" sets page back to 2, and the next pull asks
				// for 3 again.
				onNetworkFail(0, Code);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			onNetworkFail(0, jsonData);
		}
	}
	
	/**
	 * This must run before refreshAdapter, which uses the adapter field it assigns.
	 */
	private void setAdapter()
	{
		adapter = new CouponAdapter(getActivity(), dataList);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();

	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
		page--;
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check lets onResume load the first page when the fragment is shown without a
		// visibility change. getUserVisibleHint is true unless set otherwise.
		if (getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("aa", "我的奖品 seruservisible");
		// Before onCreateView runs, isInit is still false, so nothing loads here and onResume
		// loads the page later.
		if (isVisibleToUser) {
			showData();
		}
	}

	private void showData() {
		if (isInit) {
			isInit = false;
			DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
			get(0, url + "status=" + 1 + "&page=" + page + "&size=" + size);
		}
	}
	
	public void refreshAdapter()
	{
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

}
