/*
 * Shows a paged list of comments for one activity item and lets the user post a new comment. The
 * item id comes from the host activity's launching intent, and each page is requested with aid,
 * page and size query parameters. Replies come back through onNetworkSuccess, onNetworkFail and
 * onNetworkFinish. A successful page is appended to the shared list that the adapter displays.
 * Pulling from the bottom of the list asks for the next page. After a comment is posted, the list
 * is cleared and reloaded from page 1.
 */
package com.soldatro.paiwo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.adapter.MyCommentAdapter;
import com.soldatro.paiwo.bean.AllCommentsBean;
import com.soldatro.paiwo.bean.Data;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

public class ContentCommentFragment extends BaseNetFragment {
    
    private static final String url = "https://api.comments.example/comments/activity?";
    private View view;
    private RelativeLayout sendRL;
    private EditText etMyComment;
    
    private PullToRefreshListView mPullRefreshListView;
    private MyCommentAdapter adapter;
    private Intent intent;
    
    private List<ImageView> images = null;
    private List<ImageView> dots = null;
    
    /**
     * Read from the "id" extra of the activity's intent, so the launching intent must carry it
     * before any request or post is made.
     */
    private String id;
    /**
     * This one list object is shared with the adapter, so adding to it and calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private ArrayList<Data> list;
    /**
     * The 1-based page last requested. It rises on each pull, drops back by one on a failed reply,
     * and is reset to 1 after a successful post.
     */
    private int page = 1;
    private int size = 10;
    private String submitCommentUrl = "https://api.comments.example/comments/activity";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_user_comments, null);
        
        // The login screen is started when the user is not logged in, but loading still goes on
        // below; the fragment does not return early.
        if (!MainApplication.getLogin()) {
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
        
        // With no network, init is never called, so the list, views and listeners stay unset for
        // this fragment's view.
        if (InternetChecker.isNetworkAvailable(getActivity())) {
            
            init(view);
            
            intent = getActivity().getIntent();
            id = intent.getStringExtra("id");
            Log.i("aa", "评论页面的ID=" + id);
            
            DialogUtil.progressDialogShow(getActivity(), "拼命加载中!...");
            
            get(0, url + "aid=" + id + "&page=" + page + "&size=" + size);
        } else {
            Toast.makeText(getActivity(), Constants.internetStatus,
                    Toast.LENGTH_SHORT).show();
        }
        return view;
    }
    
    public void init(View view) {
        list = new ArrayList<Data>();
        
        sendRL = (RelativeLayout) view
                .findViewById(R.id.comment_bottom_right);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.comment_pull_refresh_list);
        // Only pulling up from the bottom triggers a refresh, which makes the gesture load more
        // items rather than reload the list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        page++;
                        get(0, url + "aid=" + id + "&page=" + page + "&size="
                                + size);
                    }
                });
        etMyComment = (EditText) view
                .findViewById(R.id.comment_et_mycomment);
        
        sendRL.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!InternetChecker.isNetworkAvailable(getActivity())) {
                    InternetChecker.showToast(getActivity(),
                            Constants.internetStatus);
                } else {
                    String strMyComment = etMyComment.getText().toString()
                            .trim();
                    submitComment(strMyComment);
                }
                
            }
        });
        
    }
    
    /**
     * 发送评论的方法
     * 
     * @param strMyComment
     */
    public void submitComment(String strMyComment) {
        // The comment text is sent as typed, trimmed; it is not checked for being empty before
        // posting.
        Toast.makeText(getActivity(), "正在发送您的评论!", Toast.LENGTH_SHORT).show();
        Log.i("aa", "id=" + id);
        Log.i("aa", "strMyComment=" + strMyComment);
        JSONObject json = new JSONObject();
        try {
            // Both values are URL-encoded before being put into the JSON body, so a space arrives
            // as "+" and non-ASCII characters arrive as %XX sequences.
            json.put("ActivityId", URLEncoder.encode(id, "UTF-8"));
            json.put("Content", URLEncoder.encode(strMyComment, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity stringEntity = new StringEntity(json.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getActivity(),
                    submitCommentUrl,
                    stringEntity,
                    "application/json",
                    new JsonHttpResponseHandler() {
                        
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            Log.i("aa", "提交评论返回数据=" + jsonObject);
                            String Code;
                            try {
                                // getString throws JSONException when "Code" or "Message" is
                                // absent, so a reply without them shows nothing to the user.
                                Code = jsonObject.getString("Code");
                                String message = jsonObject.getString("Message");
                                if ("200".equals(Code)) {
                                    // A successful post restarts paging: the list is emptied and
                                    // page 1 is fetched again, and parseJson then builds a new
                                    // adapter for it.
                                    page = 1;
                                    list.clear();
                                    get(0, url + "aid=" + id + "&page=" + page
                                            + "&size=" + size);
                                } else {
                                    Toast.makeText(view.getContext(), message,
                                            Toast.LENGTH_SHORT).show();
                                }
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        @Override
                        public void onFailure(Throwable e, JSONObject errorResponse) {
                            super.onFailure(e, errorResponse);
                            Toast.makeText(view.getContext(), errorResponse.optString("Message", Constants.internetStatus),
                                    Toast.LENGTH_SHORT).show();
                        }
                        
                        @Override
                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e, content);
                            Toast.makeText(view.getContext(), Constants.internetStatus,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onNetworkSuccess(int requestCode, String jsonData) {
        DialogUtil.progressDialogDismiss();
        Log.i("aa", "评论-------------:" + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String Code = jsonObject.getString("Code");
            String Message = jsonObject.getString("Message");
            // A reply whose Code is not "200", or one that fails to parse, goes through
            // onNetworkFail, which moves page back by one.
            if ("200".equals(Code)) {
                parseJson(jsonData);
            } else {
                onNetworkFail(requestCode, jsonData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onNetworkFail(requestCode, jsonData);
        }
    }
    
    /**
     * Gson maps the reply into AllCommentsBean. Rows are added to the shared list only when
     * totalCount is non-zero. Page 1 creates the adapter, while later pages only notify the
     * existing one.
     */
    public void parseJson(String jsonData) {
        
        Gson gson = new Gson();
        
        AllCommentsBean results = gson.fromJson(jsonData, AllCommentsBean.class);
        
        String Code = results.getCode();
        String Message = results.getMessage();
        // getBody() is dereferenced before Code is checked, so the reply must contain a body even
        // when it reports an error.
        List<Data> bodyList = results.getBody().getData();
        
        if ("200".equals(Code)) {
            int totalCount =results.getBody().getTotalCount();
            if (totalCount != 0) {
                
                list.addAll(bodyList);
                
                if (page == 1) {
                    setAdapter();
                }
                if (page != 1) {
                    refreshAdapter();
                }
            } else {
                // An empty first page shows nothing. An empty later page shows the "no more data"
                // toast and ends the pull spinner.
                if (page != 1) {
                    Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT)
                            .show();
                    mPullRefreshListView.onRefreshComplete();
                }
            }
            
        } else {
            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
        }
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
        // The page asked for was not loaded: the next pull asks for it again.
        page--;
    }
    
    public void setAdapter() {
        Log.i("aa", "setadapter");
        adapter = new MyCommentAdapter(getActivity(), list);
        mPullRefreshListView.setAdapter(adapter);
    }
    
    public void refreshAdapter() {
        Log.i("aa", "refreshadapter");
        adapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ContentCommentFragment"); // 统计页面
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContentCommentFragment");
    }
}
