/*
 * Binds activity items to list_item rows with a cover image, title, expiry text and share, join
 * and focus counts, and lets the user follow or unfollow an activity from its row. Each bind
 * records the row's follow icon, focus-count view and follow status in three maps keyed by
 * position. A click on the icon sends a follow POST or an unfollow PUT, parseJson flips the stored
 * status and icon when the reply's Code is 200, and getFocusData then fetches the counts and
 * writes the new focus count into the view showing that position, if any. Requests are sent only
 * when the user is logged in; otherwise the login screen is started.
 */
package com.soldatro.paiwo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldatro.paiwo.ContentContainerActivity;
import com.soldatro.paiwo.LoginActivity;
import com.soldatro.paiwo.MainApplication;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.CountBodyBean;
import com.soldatro.paiwo.bean.CountResultBean;
import com.soldatro.paiwo.bean.SquareData;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.common.SharePopWindow;
import com.soldatro.paiwo.util.ImageOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 主页展示的listViewAdapter
 * 
 */
public class PullViewAdapter extends BaseAdapter {
	/**
	 * The activity id is appended to form the counts request, whose reply is read in getFocusData.
	 */
	private static final String countUrl = "https://api.example/activities/count?aid=";
	/**
	 * Reassigned to the holder of the row being bound on each getView; the listeners below capture
	 * position rather than this field.
	 */
	ViewHolder holder;
	/** 数据集合 */
	List<SquareData> mListItems;
	Context context;
	/** 交互对象 */
	private AsyncHttpClient client = new AsyncHttpClient();
	// 关注的路径
	private static final String followUrl = "https://api.example/activities/focus?aid=";
	// 取消关注的路径
	private static final String cancelFollowUrl = "https://api.example/activities/focus?aid=";
	/** 关注图标的集合 */
	private HashMap<Integer,ImageView> imageContainer;
	/** 关注数字容器 */
	private HashMap<Integer, TextView> focusContainer;

	/**
	 * Created on the first share click and reused for every row afterwards.
	 */
	SharePopWindow pop;

	/**
	 * 状态集合
	 */
	private HashMap<Integer, Boolean> statusContainer;
	
	/**
	 * The three containers are keyed by list position. Each bind of a position overwrites its view
	 * entries and drops the entry of the position its view showed before, so they hold the views
	 * that show each position now; the status is taken from the item on a position's first bind.
	 */
	public PullViewAdapter(Context context, List<SquareData> dataList) {
		this.context = context;
		this.mListItems = dataList;
		focusContainer = new HashMap<Integer, TextView>();
		imageContainer = new HashMap<Integer, ImageView>();
		statusContainer = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int index) {
		return mListItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null ) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
			holder.item_collect = (ImageView) convertView.findViewById(R.id.item_iv_collect);
			holder.item_iv_share = (ImageView) convertView.findViewById(R.id.item_iv_share);
			holder.item_bg = (ImageView) convertView.findViewById(R.id.imageview);
			holder.item_date = (TextView) convertView.findViewById(R.id.item_date);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_tv_title);
			holder.item_join = (TextView) convertView.findViewById(R.id.item_tv_join);
			holder.item_follow = (TextView) convertView.findViewById(R.id.item_tv_follow);
			holder.item_tv_share = (TextView) convertView.findViewById(R.id.item_tv_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind, replacing the one a reused row carried for its old
		// position.
		holder.item_iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.activityID = mListItems.get(position).getId();
				if (pop == null) {
					pop = new SharePopWindow(context);
				}
				pop.showAsDropDown(v);
			}
		});




		// Only the first image is shown. With an empty array the image for an empty uri is shown.
		if(mListItems.get(position).getImages().length!=0){
			// The image array must be non-null, since its length is read.
			ImageLoader.getInstance().displayImage(mListItems.get(position).getImages()[0], holder.item_bg,ImageOptions.options);
		}else{
			ImageLoader.getInstance().displayImage(null, holder.item_bg,ImageOptions.options);
		}

		holder.item_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ContentContainerActivity.class);
				//传递该活动的id
				i.putExtra("id", mListItems.get(position).getId());
				context.startActivity(i);
			}
		});
		holder.item_date.setText(mListItems.get(position).getExpireDateText());
		holder.item_title.setText(mListItems.get(position).getName());
		// The item's count object must be non-null; each label is a fixed prefix followed by the
		// number.
		holder.item_tv_share.setText("分享  "+mListItems.get(position).getCount().getShare()+"");
		holder.item_join.setText("参加  "+mListItems.get(position).getCount().getPai()+"");
		holder.item_follow.setText("关注  "+mListItems.get(position).getCount().getFocus()+"");
		
		// Only the exact string "true" counts as followed; null or any other value gives false.
		boolean isFollowed = "true".equals(mListItems.get(position).getIsFollowed());
		//设置页面初始的关注按钮样式
		//放入图片容器
		imageContainer.values().remove(holder.item_collect);
		// Removing the view's old entry before putting the new one keeps each view under one
		// position: a view that showed position 2 and is now bound to 12 leaves the map holding 12
		// only, so a late reply for 2 updates no icon.
		imageContainer.put(position, holder.item_collect);
		//放入状态容器
		if (!statusContainer.containsKey(position)) {
			// Later binds of the same position keep the stored status, so a toggle made through
			// the icon is not overwritten by the item's unchanged isFollowed.
			statusContainer.put(position, isFollowed);
		}
		
		focusContainer.values().remove(holder.item_follow);
		focusContainer.put(position, holder.item_follow);
		
		
		// The entry is written on the position's first bind, so get never returns null here.
		if(statusContainer.get(position)){
			holder.item_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.item_collect));
		}else{
			holder.item_collect.setImageDrawable(context.getResources().getDrawable(R.drawable.item_collect_off));
		}
		
		// 添加是否关注该活动的点击事件
		holder.item_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored status, not the item, decides the request, so after a successful
				// toggle the next click sends the opposite one.
				if (statusContainer.get(position)) {
					Toast.makeText(context, "取消关注该活动！", Toast.LENGTH_SHORT).show();
					cancelFocus(cancelFollowUrl + mListItems.get(position).getId(), position,mListItems.get(position).getId());
				}else{
					Toast.makeText(context, "关注该活动!", Toast.LENGTH_SHORT).show();
					doFocus(followUrl + mListItems.get(position).getId(), position,mListItems.get(position).getId());
				}
			}
		});
		return convertView;
	}

	/**
	 * Wraps the bitmap in a BitmapDrawable whose density comes from the context's resources.
	 */
	public Drawable bitmapToDrawable(Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		return drawable;
	}

	/**
	 * 关注活动
	 * 
	 * @param url 关注 路径
	 * @param position 当前索引
	 * @param id 该活动id
	 */
	public void doFocus(String url , final int position,final String id) {
		// Without a login the login screen is started and no request is sent.
		if (!MainApplication.getLogin()) {
			Intent i=new Intent(context,LoginActivity.class);
			context.startActivity(i);
		}else{
			// Posts with no body through the adapter's own client; on failure the handler only
			// logs, so status and icon stay unchanged.
			client.post(context, url, null, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							super.onSuccess(jsonObject);
							Log.i("aa", "关注活动 jsonObject="+jsonObject);
							//解析该活动的json
							parseJson(jsonObject.toString(), position,id);
						}
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							Log.i("aa", "关注活动 :"+errorResponse);
						}
					});
		}
	}
	
	/**
	 * 取消关注方法
	 * @Title: cancelFocus 
	 * @param url 取消关注的路径
	 * @param position 当前索引
	 * @param id 该活动id
	 */
	public void cancelFocus(String url, final int position,final String id) {
		if (!MainApplication.getLogin()) {
			Intent i=new Intent(context,LoginActivity.class);
			context.startActivity(i);
		}else{
			// Uses the application-wide client, unlike doFocus; the raw response string goes to
			// parseJson on success.
			MainApplication.getAsyncHttpClient().put(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.i("aa", "取消关注 jsonObject="+content);
					//解析json
					parseJson(content,position,id);
				}
			});
		}
	}
	

	/**
	 * 分析json
	 * 
	 * @param result
	 */
	public void parseJson(String result ,int position,String id) {
		try {
			JSONObject object = new JSONObject(result);
			// getString throws JSONException when Code or Message is missing; it is caught below,
			// and then neither the status toggle nor the count refresh happens.
			String code = object.getString("Code");
			String message =object.getString("Message");
			// The counts are refetched whether or not Code is 200; any other code only shows the
			// reply's Message.
			if ("200".equals(code)) {
				//获得该活动状态
				boolean status = statusContainer.get(position);
				// No icon when no row shows this position now; its next bind shows the new status.
				if (imageContainer.get(position) != null) {
					// The icon shows the state after the toggle: a stored false becomes followed,
					// so the item_collect drawable is set, and then the map is flipped to true.
					if (!status) {
						imageContainer.get(position).setImageDrawable(context.getResources().getDrawable(R.drawable.item_collect));
					}else{
						imageContainer.get(position).setImageDrawable(context.getResources().getDrawable(R.drawable.item_collect_off));
					}
				}
				statusContainer.put(position, !status);
			}else{
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			//获取该活动关注的数据
			getFocusData(id, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取该活动关注的数据
	 * @Title: getFocusData 
	 * @param id
	 * @param position
	 */
	public void getFocusData(String id,final int position){
		//获取该活动的 数据 如分享 ，关注，参加活动数量的接口
		Log.i("aa", "getCount");
	
		// Only the focus count is updated, written to the TextView that shows this position now,
		// if any.
		MainApplication.getAsyncHttpClient().get(countUrl+id, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("aa", "失败获取指定活动="+error+"content-"+content);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("aa", "成功获取指定活动数据=" + content);
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("Code");
					object.getString("Message");
					if ("200".equals(code)) {
						// The reply is parsed a second time with Gson only once the raw Code is
						// 200, and the bean's Code is checked again before use.
						Gson gson = new Gson();
						CountResultBean results = gson.fromJson(content,
								CountResultBean.class);
						String Code = results.getCode();
						results.getMessage();
						// A position with no view now is skipped; the label is rebuilt with the
						// same prefix as in getView.
						if ("200".equals(Code) && focusContainer.get(position) != null) {
							CountBodyBean body = results.getBody();
							focusContainer.get(position).setText("关注  "+body.getFocus()+"");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		});
	}

	/**
	 * One instance per inflated row, stored as the row's tag so reuse skips the view lookups.
	 */
	class ViewHolder {
		/** 活动详情图片 */
		ImageView item_bg;
		/** 关注图标 */
		ImageView item_collect;
		/** 日期 */
		TextView item_date;
		/** 主题 */
		TextView item_title;
		/** 活动参加数量 */
		TextView item_join;
		/** 活动关注数 */
		TextView item_follow;
		/** iv分享 */
		ImageView item_iv_share;
		/** tv分享 */
		TextView item_tv_share;
	}
}
