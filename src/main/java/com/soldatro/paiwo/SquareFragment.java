/*
 * Shows plaza activities in a pull-to-refresh list, one page of size entries at a time. Requests
 * go through the inherited get, and results come back in the overridden onNetworkSuccess,
 * onNetworkFail and onNetworkFinish callbacks. Each reply is parsed with Gson into SquareResults,
 * and its entries are appended to dataList. The first page creates the adapter, and later pages
 * only notify it. page holds the page last asked for: each pull adds one and each failed request
 * takes one off.
 */
package com.soldatro.paiwo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.adapter.PullViewAdapter;
import com.soldatro.paiwo.bean.SquareBody;
import com.soldatro.paiwo.bean.SquareData;
import com.soldatro.paiwo.bean.SquareResults;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends BaseNetFragment {
	private PullViewAdapter adapter;
	private List<SquareData> dataList;
	private static final String url = "https://api.photo-app.example/activities/plaza?";
	/**
	 * Starts at 1, so the first request from onCreateView is "page=1&size=10".
	 */
	private int page = 1;
	private int size = 10;
	/**
	 * Both values are copied from the latest reply that holds data.
	 */
	private int totalCount, pageCount;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// When offline, no view is inflated and null is returned, so the fragment shows no
		// content.
		if (!InternetChecker.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), Constants.internetStatus, Toast.LENGTH_SHORT).show();
		} else {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_square, null);
			init(view);
			// This dialog is closed by the success, fail or finish callback.
			DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
			get(0, url + "page=" + page + "&size=" + size);
		}
		return view;
	}

	/**
	 * Makes a new adapter over the shared dataList, so later addAll calls appear once
	 * notifyDataSetChanged runs.
	 */
	public void setAdapter(List<SquareData> dataList, int totalCount) {
		adapter = new PullViewAdapter(getActivity(), dataList);
		mPullRefreshListView.setAdapter(adapter);
	}

	public void init(View view) {
		dataList = new ArrayList<SquareData>();
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH lets the user pull from either end of the list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions ask for the next page. For example, after page 1 either
				// pull sends "page=2&size=10".
				page++;
				Log.e("PAIWO", "onPullDownToRefresh");
				get(0, url + "page=" + page + "&size=" + size);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				Log.e("PAIWO", "onPullUpToRefresh");
				get(0, url + "page=" + page + "&size=" + size);
			}
		});
	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		Log.i("aa", "squrefragment jsonData=" + jsonData);
		DialogUtil.progressDialogDismiss();
		parseJason(jsonData);
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
		// Every reply, whatever it holds, ends a pull.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
		// The page asked for was not loaded: the next request asks for it again (page 1 after a
		// failed first load, so it creates the adapter).
		page--;
	}

	// 解析数据
	public void parseJason(String response) {
		try {
			JSONObject object = new JSONObject(response);

			String code = object.getString("Code");
			object.getString("Message");

			// Replies with any other Code show no message and count as a failed request.
			if ("200".equals(code)) {
				Gson gson = new Gson();
				SquareResults results = gson.fromJson(response, SquareResults.class);
				SquareBody body = results.getBody();
				List<SquareData> list = body.getData();
				totalCount = results.getBody().getTotalCount();
				// A total of zero means the reply has no entries: a toast is shown and the pull
				// indicator is stopped.
				if (totalCount != 0) {
					pageCount = body.getPageCount();
					dataList.addAll(list);
					// dataList is filled before this step, so the new adapter shows the first page
					// at once.
					if (page == 1) {
						setAdapter(dataList, body.getTotalCount());
					}
					if(page!=1) {
						// Later pages reuse the adapter made for page 1, so this relies on page 1
						// having loaded first.
						refreshAdapter();
					}
				} else {
					Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} 
			} else {
				// A Code other than "200" goes to onNetworkFail, so page drops back by one.
				onNetworkFail(0, response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparseable reply or one missing Code or Message is also counted as a failure.
			onNetworkFail(0, response);
		}
	}

	/**
	 * Tells the adapter that entries were appended to dataList and stops the pull indicator.
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

}
