/*
 * Lists the activities the user follows in a pull-to-refresh list, paging through the focus
 * endpoint ten at a time for the aid taken from the host activity. onCreateView inflates the view,
 * wires the list, reads the id through the hosting MyActivities and requests page 1 behind a
 * progress dialog. A pull in either direction requests the next page. parseJason appends each
 * page's items to dataList, building the adapter for page 1 and notifying it afterwards. A failed
 * or rejected response steps the page counter back.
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
 * 我关注的活动
 */

public class MyFollowedactivityFragment extends BaseNetFragment {
    private PullViewAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    private int mItemCount = 3;
    List<SquareData> dataList;
    SquareResults results;
    private TextView tv,tv2;
    private String id;
    private int page = 1;
    private int size = 10;
    /**
     * Ends in '?'; each request adds aid, page and size, for example with id 7 the first query is
     * aid=7&page=1&size=10.
     */
    private static final String url = "https://api.app.example/activities/focus?";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("aa","我关注的活动 oncreateview");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_myactivities,null);
        init(view);
        // Read before the first request, which needs it; the pull listeners read this field when a
        // pull happens, so they use the same value.
        id = getID();

        // A missing connection only shows a toast; the request below is still sent.
        if (!InternetChecker.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), Constants.internetStatus, Toast.LENGTH_SHORT).show();
        }

        DialogUtil.progressDialogShow(getActivity(),"拼命加载中!...");
        get(0,url+"aid="+id+"&page=" + page + "&size=" + size);
        return view;
    }

    public String getID() {
        // The host must be MyActivities, or the cast throws ClassCastException; the id is whatever
        // its returnID gives.
        String id = ((MyActivities) getActivity()).returnID();
        return id;
    }

    public void init(View view){
        dataList = new ArrayList<SquareData>();
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pulls at the top and at the bottom; the two listeners below do the same
        // thing, each moving on to the next page and appending it.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e("PAIWO", "onPullDownToRefresh");
                page ++;
                get(0,url+"aid="+id+"&page="+ page+"&size="+size);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e("PAIWO", "onPullUpToRefresh");
                page ++;
                get(0,url+"aid="+id+"&page="+ page+"&size="+size);
            }
        });

    }

    @Override
    public void onNetworkSuccess(int requestCode, String jsonData) {
        DialogUtil.progressDialogDismiss();
        Log.i("aa", "我关注的活动 json="+jsonData);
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
        mPullRefreshListView.onRefreshComplete();
    }


    public void parseJason(String response){
        try {
            JSONObject object = new JSONObject(response);
            String code = object.getString("Code");
            // getString throws JSONException when Message is absent, so such a response takes the
            // failure path even when Code is "200".
            String message = object.getString("Message");
            if("200".equals(code)){
                Gson gson = new Gson();
                results = gson.fromJson(response,SquareResults.class);
                SquareBody body = results.getBody();
                // An empty page ends the refresh with a "no more data" toast and changes neither
                // dataList nor page.
                if(body.getTotalCount() == 0 || body.getData().isEmpty()){
                    Toast.makeText(getActivity(),"对不起，没有数据了!",Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onRefreshComplete();
                }else{
                    List<SquareData> data = body.getData();
                    dataList.addAll(data);
                    data.get(0).getId();
                    SquareData Data = data.get(0);
                    Data.getCount();
                    // Page 1 creates the adapter over dataList; later pages are already appended
                    // to that same list, so notifying the adapter is enough.
                    if (page == 1) {
                        setAdapter();
                    }
                    if(page != 1){
                        refreshAdapter();
                    }

                }

            }else{
                // A Code other than "200" takes the failure path, which also moves page back by
                // one.
                onNetworkFail(0, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onNetworkFail(0, response);
        }
    }

    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    public void setAdapter(){
        adapter = new PullViewAdapter(getActivity(), dataList);
        mPullRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment to Umeng as a page view start here and a page view end in onPause.
        MobclickAgent.onPageStart("MyFollowedactivityFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFollowedactivityFragment");
    }
}
