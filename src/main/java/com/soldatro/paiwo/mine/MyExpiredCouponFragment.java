/*
 * Shows the user's expired prizes in a list that fetches ten items per page from the prize ticket
 * endpoint with status=expired. initView sets up the list, shows a progress dialog and requests
 * page 1, and each pull at the bottom requests the next page. Responses arrive through
 * onNetworkSuccess at parseJson, which appends the page's items to dataList, creating the adapter
 * for page 1 and notifying it for later pages. A failure steps the page counter back, so the same
 * page is asked for again.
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

/**
 *  我已失效的奖品
 */

public class MyExpiredCouponFragment extends LazyLoadFragment{

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Pages are 1-based. The counter goes up before each load-more request and back down when
     * that page fails.
     */
    private int page = 1;
    /**
     * Sent as the size query parameter on every request.
     */
    private int size = 10;
    private CouponAdapter adapter;
    private MyFortuneResultBean result;
    private List<MyFortuneDataBean> dataList;
    /**
     * Ends in '?', so the query parameters are appended to it directly.
     */
    private static final String url = "https://api.app.example/prizes/v11/ticket?";
    private boolean isFirstLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_couponlist;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        dataList = new ArrayList<MyFortuneDataBean>();
        mPullRefreshListView = (PullToRefreshListView) findView(R.id.coupon_pull_refresh_list);
        // PULL_FROM_END allows only the pull at the bottom of the list, which loads the next page;
        // there is no pull-down reload.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a loaded page 1 this becomes page 2. The query is then
                // "status=expired&page=2&size=10".
                page++;
                get(0,url+"status=expired"+ "&page=" + page + "&size=" + size);
            }
        });
        // Opens the prize detail for the tapped row, passing that entry's id from dataList and the
        // type "1".
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), PrizeInfoActivity.class);
                i.putExtra("id",dataList.get(position).getId());
                i.putExtra("type","1");
                startActivity(i);
            }
        });
        // onNetworkSuccess, onNetworkFinish and onNetworkFail each dismiss this dialog.
        DialogUtil.progressDialogShow(getActivity(),"拼命加载中!...");
        get(0,url+"status=expired" + "&page=" + page + "&size=" + size);
    }

    @Override
    public void onNetworkSuccess(int requestCode, String jsonData) {
        DialogUtil.progressDialogDismiss();
        Log.i("aa", "失效:" + jsonData);
        parseJson(jsonData);
    }

    public void parseJson(String jsonData){
        try {
            JSONObject object = new JSONObject(jsonData);
            String code = object.getString("Code");
            // Code is compared as a string. Any value other than "200" is handled as a failed
            // request.
            if("200".equals(code)){
                Gson gson = new Gson();
                result = gson.fromJson(jsonData, MyFortuneResultBean.class);
                MyFortuneBodyBean body = result.getBody();
                // A TotalCount of 0 only shows a toast and ends the refresh; dataList and page
                // stay as they are, so the next pull asks for the following page number.
                if(body.getTotalCount() == 0){
                    Toast.makeText(getActivity(), "对不起，没有数据!", Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onRefreshComplete();
                }else{
                    List<MyFortuneDataBean> data = body.getData();
                    dataList.addAll(data);
                    // Page 1 builds the adapter over dataList, and later pages only notify it
                    // because dataList already holds the new items. Example: if the first load
                    // fails, page drops to 0; the next pull raises it to 1, so that load creates a
                    // new adapter.
                    if (page == 1) {
                        setAdapter();
                    }
                    if(page != 1){
                        refreshAdapter();
                    }

                }
            }else{
                onNetworkFail(0, code);
            }


        } catch (JSONException e) {
            // Malformed JSON, or JSON without a "Code" field, is handled as a failed request.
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
        // Example: a failed request for page 3 sets page back to 2, and the next pull asks for
        // page 3 again.
        page--;
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment to Umeng as a page view start here and a page view end in onPause.
        MobclickAgent.onPageStart("MyExpiredCouponFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyExpiredCouponFragment");
    }
}
