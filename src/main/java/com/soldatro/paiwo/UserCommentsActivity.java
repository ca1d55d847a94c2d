/*
 * Shows the comments of one activity as a paged, pull-to-load list and lets the user post a new
 * comment. The activity id comes from the starting intent, and pages of ten are fetched through
 * the inherited get(). Its replies arrive in onNetworkSuccess, onNetworkFail and onNetworkFinish.
 * A pull from the list end raises page and fetches the next page, which is appended to list; a
 * failure steps page back. Posting goes through its own AsyncHttpClient call, and a 200 reply
 * resets to page 1 and reloads the list from scratch.
 */
package com.soldatro.paiwo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.adapter.MyCommentAdapter;
import com.soldatro.paiwo.bean.AllCommentsBean;
import com.soldatro.paiwo.bean.Data;
import com.soldatro.paiwo.common.BaseNetActivity;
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

public class UserCommentsActivity extends BaseNetActivity {

	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Backing list shared with the adapter: pages are appended to it, and it is cleared only
	 * before the reload that follows a successful post.
	 */
	private ArrayList<Data> list;			
	/**
	 * 1-based number of the last page requested; it goes up before each pull request and down when
	 * one fails.
	 */
	private int page = 1;
	private int size = 10;
	private String id;						
	private Intent i;
	private MyCommentAdapter adapter;
	private ImageView ivSubmit;            // 发送评论
	private EditText etMyComment;
	/**
	 * Query parameters are appended directly; for id "7" and page 2 the request becomes
	 * ...activity?aid=7&page=2&size=10.
	 */
	private static final String url = "https://api.photoapp.example/comments/activity?";
	
	private String submitCommentUrl = "https://api.photoapp.example/comments/activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comments);
		
		// The login screen is only started, not awaited, so the comments below still load behind
		// it.
		if (!MainApplication.getLogin()) {
			i = new Intent(UserCommentsActivity.this, LoginActivity.class);
			startActivity(i);
		}
		
		// Without a network only the toast appears: init() is skipped, so no list is set up and
		// nothing is requested.
		if (!InternetChecker.isNetworkAvailable(this)) {
			Toast.makeText(this, Constants.internetStatus, Toast.LENGTH_SHORT).show();
		} else {
			init();
			i = getIntent();
			
			// When the intent carries no "id" extra this stays null, and the concatenated query
			// then holds aid=null.
			id = i.getStringExtra("id");
			Log.i("aa", "id=" + id);
			DialogUtil.progressDialogShow(UserCommentsActivity.this, "拼命加载中!...");
			get(0, url +"aid="+id+ "&page=" + page + "&size=" + size);
		}
		
	}
	
	public void init() {
		list = new ArrayList<Data>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// The page is raised before the request so onNetworkSuccess can tell a first page
				// from a later one. For a pull from 1 to 2, a good reply appends rows and
				// refreshes the adapter, while a failure sets page back to 1.
				page++;
				get(0, url + "aid=" + id + "&page=" + page + "&size=" + size);
			}
		});
		
		ivSubmit = (ImageView) findViewById(R.id.comment_iv_mycommentimg);
		etMyComment = (EditText) findViewById(R.id.comment_et_mycomment);
		
		ivSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!InternetChecker.isNetworkAvailable(UserCommentsActivity.this)) {
					InternetChecker.showToast(UserCommentsActivity.this, Constants.internetStatus);
				} else {
					// The trimmed text is posted even when it is empty; nothing checks its length.
					String strMyComment = etMyComment.getText().toString().trim();
					submitComment(strMyComment);

				}
			}
		});
	}
	
	// 提交评论, POST 参数: ActivityId, Content
	public void submitComment(String strMyComment) {
		
		DialogUtil.progressDialogShow(UserCommentsActivity.this, "拼命加载中!...");
		
		// Both values are percent-encoded before going into the JSON, so "a b" is sent as "a+b"
		// and the server receives encoded text, not the raw comment.
		JSONObject json = new JSONObject();
		try {
			json.put("ActivityId", URLEncoder.encode(id, "UTF-8"));
			json.put("Content", URLEncoder.encode(strMyComment, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		try {
			// Because the values are percent-encoded, the JSON text is plain ASCII, so the
			// entity's default character set leaves it unchanged.
			StringEntity s = new StringEntity(json.toString());
			AsyncHttpClient client =   new   AsyncHttpClient();
			client.post(UserCommentsActivity.this, submitCommentUrl, s, "application/json",   new   JsonHttpResponseHandler() {
			    @Override
			    public void onSuccess(JSONObject response) {
			        super.onSuccess(response);
			        Log.i("aa", "提交评论返回数据="+response);
			        DialogUtil.progressDialogDismiss();
			        try {
			        	String Code = response.getString("Code");
			        	String message = response.getString("Message");
			        	if ("200".equals(Code)) {
			        		// Resetting page and clearing list make the reply to this get() take
			        		// the page == 1 path, which builds a new adapter over the reloaded
			        		// list.
			        		page = 1;
			        		list.clear();
			        		get(0, url + "aid=" + id + "&page=" + page + "&size=" + size);
			        	} else {
			        		Toast.makeText(UserCommentsActivity.this, message, Toast.LENGTH_SHORT).show();
			        	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }

			    @Override
			    public void onFailure(Throwable e, JSONObject errorResponse) {
			        super.onFailure(e, errorResponse);
			        DialogUtil.progressDialogDismiss();
			        // Shows the server's Message when the error body has one, otherwise the
			        // generic network text.
			        Toast.makeText(UserCommentsActivity.this, errorResponse.optString("Message", Constants.internetStatus), Toast.LENGTH_SHORT).show();
			    }

			    @Override
			    public void onFailure(Throwable e, String content) {
			        super.onFailure(e, content);
			        DialogUtil.progressDialogDismiss();
			        Toast.makeText(UserCommentsActivity.this, Constants.internetStatus, Toast.LENGTH_SHORT).show();
			    }
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void onNetworkSuccess(int requestCode, String data) {
		
		DialogUtil.progressDialogDismiss();
		
		Log.i("aa", "评论:"+data);
		try {
			JSONObject json = new JSONObject(data);
			String Code = json.getString("Code");
			String Message = json.getString("Message");
			// Any other Code, or a body that is no JSON, counts as a failed request, without a
			// message. A 200 body is then parsed again into AllCommentsBean, whose own code decides
			// what happens next.
			if ("200".equals(Code)) {
				Gson gson = new Gson();
				AllCommentsBean allComments = gson.fromJson(data, AllCommentsBean.class);

				String TCode = allComments.getCode();
				String TMessage = allComments.getMessage();
				List<Data> mdata = allComments.getBody().getData();

				if ("200".equals(TCode)) {
					int count = allComments.getBody().getTotalCount();
					// count is the server's total over all pages, not the size of this page. When
					// it is zero, page keeps its raised value, so the next pull asks for the page
					// after it.
					if (count != 0) {
						
						list.addAll(mdata);
						Log.i("aa", "page="+page);
						// Page 1 gets a fresh adapter set on the list; later pages only notify the
						// existing one, which also ends the pull.
						if (page == 1) {
							setAdapter();
						}
						if (page != 1) {
							refreshAdapter();
						}
						
						
					} else {
						Toast.makeText(UserCommentsActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
					
				} else {
					Toast.makeText(UserCommentsActivity.this, TMessage, Toast.LENGTH_SHORT).show();
				}
				
			} else {
				onNetworkFail(requestCode, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onNetworkFail(requestCode, data);
		}
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
		// Every reply, whatever it holds, ends a pull.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onNetworkFail(int requestCode, String data) {
		// Also reached from onNetworkSuccess on a non-200 or unparsable body. If the first load
		// fails, page drops to 0, so the first pull asks for page 1 again.
		DialogUtil.progressDialogDismiss();
		// The page asked for was not loaded: the next pull asks for it again.
		page--;
	}
	
	public void setAdapter() {
		
		Log.i("aa", "setadapter");
		// Each call replaces any earlier adapter; refreshAdapter relies on one having been set by
		// a page 1 reply first.
		adapter = new MyCommentAdapter(UserCommentsActivity.this, list);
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
        // Paired with onPageEnd in onPause under the same page name, so the statistics count time
        // spent on this screen.
        MobclickAgent.onPageStart("UserCommentsActivity"); //统计页面
        MobclickAgent.onResume(this);
      }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserCommentsActivity");
	    MobclickAgent.onPause(this);
     }
}
