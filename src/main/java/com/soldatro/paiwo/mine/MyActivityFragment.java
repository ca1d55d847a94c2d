/*
 * Lists the activities the user joined in a pull-to-refresh list, one page of size entries at a
 * time. The first request is made only when the view has been created (isInit) and the page is
 * visible to the user, and it is made once per view. Each successful page is added to dataList:
 * page 1 creates the adapter, and later pages only refresh it. A failed or rejected response
 * lowers page, so the next pull asks for the same page again.
 */
package com.soldatro.paiwo.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.adapter.PullViewAdapter;
import com.soldatro.paiwo.bean.SquareBody;
import com.soldatro.paiwo.bean.SquareData;
import com.soldatro.paiwo.bean.SquareResults;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参与的活动
 */
public class MyActivityFragment extends BaseNetFragment {

	private static final String url = "https://api.app.example/activities/scan?";
	/**
	 * 1-based number of the last page requested; it is raised before each pull request and lowered
	 * on failure.
	 */
	private int page = 1;
	private int size = 10;
	
	//控件
	private TextView tv;
	private TextView tv2;

	private PullViewAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private List<SquareData> dataList;

	private String id;

	/**
	 * Set in onCreateView and cleared by the first showData, which limits the initial fetch to one
	 * per view.
	 */
	private boolean isInit;

	private SquareResults results;

	/**
	 * 加载Fragment的Views和控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		
		Log.i("aa", "我参与的活动 oncreatview");
		isInit = true;
		
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_myactivities, null);
		init(view);
		DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
		if (!InternetChecker.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), Constants.internetStatus, Toast.LENGTH_SHORT).show();
		}

		return view;
	}
	/**
	 * 初始化Fragment的控件
	 * @param view : Fragment的view
	 */
	public void init(View view) {
		dataList = new ArrayList<SquareData>();
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
		// 设置下拉和上拉刷新
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("PAIWO", "onPullDownToRefresh");
				// Both pull directions request the next page and append it; the list is never
				// cleared.
				page++;
				get(0,
						url + "page=" + page + "&size="
								+ size);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("PAIWO", "onPullUpToRefresh");
				page++;
				get(0,
						url + "page=" + page + "&size="
								+ size);
			}
		});
	}

	
	/**
	 * 调用Activity中的方法，获取由Activity传递过来的用户id
	 * 
	 * @return 用户id
	 */
	public String getID() {
		String id = ((MyActivities) getActivity()).returnID();
		return id;
	}

	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		DialogUtil.progressDialogDismiss();
		Log.i("aa", "我参与的活动：jsonData=" + jsonData);
		parseJason(jsonData);
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
		// The page did not load: the next pull asks for it again.
		page--;
		// For example, after page 1 has loaded, a pull asks for page 2, and a failure puts page
		// back to 1, so the next pull asks for 2 again. If page 1 itself fails, page becomes 0,
		// and the next pull requests page 1, which then creates the adapter.
		mPullRefreshListView.onRefreshComplete();
	}

	public void parseJason(String response) {
		JSONObject object;
		try {
			object = new JSONObject(response);
			String code = object.getString("Code");
			String msg = object.getString("Message");
			// Responses with a Code other than "200" are dropped without a message, as a failed pull.
			if ("200".equals(code)) {
				Gson gson = new Gson();
				results = gson.fromJson(response, SquareResults.class);
				SquareBody body = results.getBody();
				// A totalCount of 0 or an empty page shows a toast and stops the refresh
				// indicator, leaving the list as it is.
				if (body.getTotalCount() == 0 || body.getData().isEmpty()) {
					Toast.makeText(getActivity(), "对不起，没有数据了!", 
							   Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}else {
					List<SquareData> data = body.getData();
					dataList.addAll(data);
					data.get(0).getId();
					SquareData Data = data.get(0);
					Data.getCount();
					// Only the first page builds the adapter over dataList; later pages call
					// notifyDataSetChanged after appending to that list and stop the refresh
					// indicator.
					if (page == 1) {
						setAdapter();
					}
					if (page != 1) {
						refreshAdapter();
					}
				}
			} else {
				onNetworkFail(0, response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onNetworkFail(0, response);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("aa", "我参与的活动  onresume");
		MobclickAgent.onPageStart("MyActivityFragment"); // 统计页面
		// The pager may call setUserVisibleHint before the view exists, while isInit is still
		// false. Checking again here lets a page that is visible when it is created still make its
		// first load.
		if (getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyActivityFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			showData();
		}
	}

	private void showData() {
		Log.i("aa", "我参与的活动  showdata");
		if (isInit) {
			isInit = false;
			getID();
			DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
			get(0,
					url + "page=" + page + "&size="
							+ size);
		}
	}

	/**
	 * 刷新Adapter <br>
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * 设置Adapter
	 */
	public void setAdapter() {
		adapter = new PullViewAdapter(getActivity(), dataList);
		mPullRefreshListView.setAdapter(adapter);
	}
	
}
