/*
 * Shows the details of one activity. onCreateView inflates the layout and wires its views in init.
 * If the network is up, it reads the "id" extra from the hosting Activity's Intent and asks the
 * base class's get for the detail. The reply arrives in onNetworkSuccess, which passes it to
 * parseJason; that builds one pager ImageView and one dot per image URL, starts the auto-scrolling
 * runnable and fills the texts through setContentforUI. Tapping the follow icon sends a follow
 * POST or an unfollow PUT, chosen by isCollected, and a successful reply reloads the counters
 * through getCount.
 */
package com.soldatro.paiwo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldatro.paiwo.ar.MyImageTargets;
import com.soldatro.paiwo.bean.ActivityContentBody;
import com.soldatro.paiwo.bean.ActivityCotentResults;
import com.soldatro.paiwo.bean.CountBodyBean;
import com.soldatro.paiwo.bean.CountResultBean;
import com.soldatro.paiwo.common.BaseNetFragment;
import com.soldatro.paiwo.common.Constants;
import com.soldatro.paiwo.common.SharePopWindow;
import com.soldatro.paiwo.util.DialogUtil;
import com.soldatro.paiwo.util.InternetChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 *  活动内容详情界面
 */
public class ContentDetailFragment extends BaseNetFragment implements View.OnClickListener{

	private ViewPager viewpager = null;
	private MyAdapter adapter = null;

	private List<ImageView> images = null;
	private LinearLayout dotsLayout = null;

	private List<ImageView> dots = null;
	/**
	 * Page the carousel shows next. Swipes set it in onPageSelected and the runnable advances it,
	 * wrapping at images.size(), so both continue from the same page.
	 */
	private int index = 0;
	/**
	 * Runs the carousel runnable on the main thread; onDestroyView removes its callbacks so it
	 * stops touching the pager once the view is gone.
	 */
	private Handler mHandler=new Handler(){};

	//活动ID
	private String id;

	/**
	 * Each URL ends in "aid=" and gets the activity id appended where it is used.
	 */
	private final static String url = "https://api.app-service.example/activities/detail?aid=";
	private final static String followUrl = "https://api.app-service.example/activities/focus?aid=";
	private final static String cancelFollowUrl = "https://api.app-service.example/activities/focus?aid=";

	private static final String countUrl = "https://api.app-service.example/activities/count?aid=";

	private AsyncHttpClient client=new AsyncHttpClient();

	private TextView titleTV;
	private TextView locationTV;
	private TextView dateTV;
	private TextView joinTV;
	private TextView prizeTV;
	private TextView ruleTV;

	/**
	 * True means the next tap on that row shows its text; each tap flips the flag, so the row
	 * alternates between shown and hidden.
	 */
	private boolean clickRule=true;
	private boolean clickPrize=true;

	private ImageView collect;
	private ImageView share;

	private TextView tvTextJoin;
	private TextView tvTextShare;
	private TextView tvTextFocus;

	private RelativeLayout ruleRL;		//规则布局
	private RelativeLayout prizeRL;		//奖品布局

	FragmentManager fragmentManager;

	//分享弹出页面
	SharePopWindow pop;

	//布局View
	View view;

	//加载的数据
	private ActivityContentBody body;

	//本页面进入到AR页面的标志
	public static boolean isFromContent=false;

	//是否已经收藏
	private boolean isCollected=false;

@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	view=LayoutInflater.from(getActivity()).inflate(R.layout.activity_content, null);

	pop=new SharePopWindow(getActivity());
	// Stores the app's private files directory in the shared Constants for code outside this
	// fragment.
	String appPath=getActivity().getApplicationContext().getFilesDir().getAbsolutePath();
	Constants.appPath=appPath;
	init(view);
	// Offline, only a toast is shown: id, body, images and adapter stay null, so the pager gets no
	// adapter and follow taps do nothing.
	if(!InternetChecker.isNetworkAvailable(getActivity())){
		Toast.makeText(getActivity(),Constants.internetStatus, Toast.LENGTH_SHORT).show();

	}else{
		id= getActivity().getIntent().getStringExtra("id");
		Constants.activityID=id;
		Log.i("aa", "id="+id);
		// The dialog is dismissed by onNetworkFinish or onNetworkFail, and also at the start of
		// parseJason.
		DialogUtil.progressDialogShow(getActivity(),"拼命加载中!...");
		
		get(0, url+id);
	}
		
		
		
		return view;
	}
	
	public void init(View view){


		viewpager = (ViewPager)view.findViewById(R.id.home_viewPager);
		dotsLayout = (LinearLayout)view.findViewById(R.id.home_navig_dots);

		// Only onPageSelected acts: it syncs index so the carousel resumes from the swiped-to
		// page, and it moves the highlighted dot.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPix) {

			}

			@Override
			public void onPageSelected(int position) {
				index = position;
				selectMode(position);
			}

		});

		share=(ImageView) view.findViewById(R.id.info_iv_share);
		share.setOnClickListener(this);
		collect=(ImageView)view.findViewById(R.id.info_iv_collect);
		collect.setOnClickListener(this);
		ruleRL=(RelativeLayout) view.findViewById(R.id.info_rl_rule);
		prizeRL=(RelativeLayout) view.findViewById(R.id.info_rl_prize);

		prizeTV=(TextView)view.findViewById(R.id.info_tv_prizenames);
		prizeRL.setOnClickListener(this);
		ruleTV=(TextView)view.findViewById(R.id.info_tv_rulenames);
		ruleRL.setOnClickListener(this);
		titleTV=(TextView) view.findViewById(R.id.info_tv_title);
		locationTV=(TextView)view.findViewById(R.id.info_tv_place2);
		dateTV=(TextView)view.findViewById(R.id.info_tv_time2);
		tvTextJoin=(TextView) view.findViewById(R.id.info_tv_join2);
		tvTextFocus=(TextView) view.findViewById(R.id.info_tv_follow);
		tvTextShare=(TextView)view.findViewById(R.id.info_tv_share);
		joinTV=(TextView)view.findViewById(R.id.info_tv_join);
		joinTV.setOnClickListener(this);

	}
	@Override
	public void onNetworkSuccess(int requestCode, String jsonData) {
		parseJason(jsonData);
	}

	@Override
	public void onNetworkFinish(int requestCode) {
		DialogUtil.progressDialogDismiss();
	}

	@Override
	public void onNetworkFail(int requestCode, String reason) {
		DialogUtil.progressDialogDismiss();
	}

	public void selectMode(int position){
		// Indexes dots by image position, which relies on initDot having made exactly one dot per
		// image. With 3 images and position 1, dot 1 gets select_dot and dots 0 and 2 get
		// unselect_dot.
		for(int i=0;i<images.size();i++){
			if(i==position){
				dots.get(i).setBackgroundResource(R.drawable.select_dot);
			}
			else{
				dots.get(i).setBackgroundResource(R.drawable.unselect_dot);
			}

		}
	}

	/**
	 * 初始化图片下方的小圆点
	 */
	public void initDot(){
		// Every dot shares one LayoutParams of 25 by 25 pixels with the given margins; the dots
		// are appended to dotsLayout after any already there.
		dots = new ArrayList<ImageView>();

		//小圆点的样式
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25,25);
		params.setMargins(5, 5, 5, 20);

		for(int i = 0;i<images.size();i++){
			ImageView imageView = new ImageView(getActivity());
			imageView.setBackgroundResource(R.drawable.unselect_dot);
			imageView.setLayoutParams(params);
			dots.add(imageView);
			dotsLayout.addView(imageView);
		}
		// Highlights dot 0 because the pager starts on page 0; this needs at least one image,
		// which parseJason guarantees before calling.
		dots.get(0).setBackgroundResource(R.drawable.select_dot);
	}

	/**
	 * 从json中解析出图片URL，并为每个URL创建图片添加到images中
	 */
	public void parseJason(String jason){
		Log.i("aa","详情="+jason);
		DialogUtil.progressDialogDismiss();

		// Replaces the list on each parse; the adapter and the runnable read this field directly.
		images = new ArrayList<ImageView>();
		Gson gson=new Gson();

		// Gson maps the reply onto ActivityCotentResults; body is kept in a field so the follow
		// tap can read body.getId().
		ActivityCotentResults results= gson.fromJson(jason, ActivityCotentResults.class);

		body=results.getBody();
		String imageString[]=body.getImages();
		// With no images there are no dots and no carousel, and the adapter is created with zero
		// pages.
		if(imageString.length==0){
		}
		else {
			for(int i = 0;i<imageString.length;i++){
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				MainApplication.getImageLoader().displayImage(imageString[i], imageView, MainApplication.getDisplayImageOptions());
				images.add(imageView);
			}
			initDot();
			// Starts the 2-second carousel (onDestroyView stops it). It is only reached with at
			// least one image, which keeps the modulo in the runnable away from zero.
			mHandler.post(runnable);
		}
		// Created after images is filled, since its getCount returns images.size().
		adapter = new MyAdapter();
		viewpager.setAdapter(adapter);

		setContentforUI(body);

		}

	/**
	 * 检查是否已经登录
	 */

	public void checkLogin(){
	// Opens LoginActivity only when the user is not logged in and returns at once, so callers
	// continue without waiting; the share branch goes on to show its popup either way.
	Log.i("aa", "活动详情页 是否登录："+!MainApplication.getLogin());
		if(!MainApplication.getLogin()){
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.info_iv_collect: //关注  收藏
				// Logged out: checkLogin opens the one login screen, and the tap stops there with
				// nothing followed or said.
				if(!MainApplication.getLogin()){
					checkLogin();
					break;
				}
				// Nothing was loaded (no network when the view was made): there is nothing to follow.
				if(body==null){
					break;
				}
				// Both branches pass body.getId(): true sends an unfollow PUT via cancelFocus,
				// false a follow POST via doFocus.
				if(isCollected){
					Toast.makeText(getActivity(),"取消关注该活动!", Toast.LENGTH_SHORT).show();
					cancelFocus(followUrl+body.getId());
				}else{
					Toast.makeText(getActivity(),"关注该活动!", Toast.LENGTH_SHORT).show();
					doFocus(followUrl+body.getId());


				}

				break;
			case R.id.info_iv_share:  //活动分享
				this.checkLogin();

				pop.showAsDropDown(v);

				break;
			case R.id.info_rl_prize:


				// First tap shows the prize text and sets clickPrize false; the second hides it
				// and restores true.
				if(clickPrize){
					prizeTV.setVisibility(View.VISIBLE);
					clickPrize=false;
                }
				else{
					prizeTV.setVisibility(View.GONE);
					clickPrize=true;
                }

				break;
			case R.id.info_rl_rule:

				if(clickRule){
					ruleTV.setVisibility(View.VISIBLE);
					clickRule=false;
                }
				else{
					ruleTV.setVisibility(View.GONE);
					clickRule=true;
                }

				break;

			case R.id.info_tv_join:
				//进入AR页面
				isFromContent=true;
				Intent i=new Intent(getActivity(),MyImageTargets.class);
				startActivity(i);

				break;
			default:
				break;

		}
	}

	/**
	 * 执行关注活动请求
	 */
	public void doFocus(String url){
		if (!MainApplication.getLogin()){
			Intent i=new Intent(getActivity(),LoginActivity.class);
			startActivity(i);
		}else {
			// A POST with no body and a JSON content type, sent through this fragment's own
			// client; cancelFocus and getCount use the client from MainApplication.
			client.post(getActivity(), url, null, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					Log.i("aa", "关注活动失败 :" + errorResponse);

				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					super.onSuccess(jsonObject);
					Log.i("aa", "关注活动 jsonObject=" + jsonObject);
					// The screen was left before the reply came.
					if (getActivity() == null) {
						return;
					}
					// parseJson toasts the server Message and returns true only for Code "200";
					// only then are the flag, the icon and the counters updated.
					boolean status = parseJson(jsonObject.toString());
					Log.i("aa", "status=" + status);
					if (status) {

						isCollected = true;

						collect.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.item_collect));

						//更新关注数
						getCount();
					}
				}
			});
		}
	}

	/**
	 * 取消关注
	 */
	public void cancelFocus(String url){
		if (!MainApplication.getLogin()){
			Intent i=new Intent(getActivity(),LoginActivity.class);
			startActivity(i);
		}else {
			// A PUT with no parameters and no failure override, so a failed unfollow leaves the
			// icon and isCollected unchanged.
			MainApplication.getAsyncHttpClient().put(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.i("aa", "取消关注 jsonObject=" + content);
					if (getActivity() == null) {
						return;
					}
					boolean status = parseJson(content);
					if (status) {
						isCollected = false;

						collect.setImageDrawable(getActivity().getResources()
								.getDrawable(R.drawable.item_collect_off));

						getCount();
					}
				}
			});
		}

	}

	/**
	 * 解析关注操作json
	 */
	public boolean parseJson(String result){
		// Stays false when the reply is not JSON or lacks "Code" or "Message": getString throws
		// before the toast, and the catch only prints the trace. For {"Code":"200","Message":"ok"}
		// it toasts "ok" and returns true.
		boolean status=false;
		try {
			JSONObject object=new JSONObject(result);
			String code=object.getString("Code");
			String message=object.getString("Message");
			Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();

			if("200".equals(code)){
				status=true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Each page is the ImageView itself and is also the key returned by instantiateItem, so
	 * isViewFromObject compares by identity.
	 */
	class MyAdapter extends PagerAdapter{
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

	}


	/**
	 * 填充活动内容
	 */
	public void setContentforUI(ActivityContentBody body){
		// body.getCount() must be non-null here. isFollowed is compared with the literal "false";
		// any other value, null included, shows the followed icon and sets isCollected true.
		titleTV.setText(body.getName());
		locationTV.setText(body.getLocation());
		dateTV.setText(body.getDateText());
		ruleTV.setText(body.getRegulation());
		prizeTV.setText(body.getAward());
		tvTextJoin.setText("参加   "+body.getCount().getPai());
		tvTextFocus.setText("关注  "+body.getCount().getFocus());
		tvTextShare.setText("分享   "+body.getCount().getShare());

		if("false".equals(body.getIsFollowed())){

			collect.setImageDrawable(getResources().getDrawable(R.drawable.item_collect_off));
			isCollected=false;

		}else {

			collect.setImageDrawable(getResources().getDrawable(R.drawable.item_collect));
			isCollected=true;

		}

	}
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	//自动轮播图片，每2秒切换一次
	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Shows page index, highlights its dot, then advances and reschedules. With 3 images
			// and index 2, it shows page 2, sets index to 0, and 2000 ms later shows page 0.
			viewpager.setCurrentItem(index);
			ContentDetailFragment.this.selectMode(index);
			index = (index + 1)%images.size();
			mHandler.postDelayed(this, 2000);
		}
	};


	/**
	 * 更新关注数
	 */
	public void getCount(){
		Log.i("aa","getCount");


		// Uses the id field read from the Intent, not body.getId(). Only Code "200" updates the
		// three counters; any other code leaves them as they were.
		MainApplication.getAsyncHttpClient().get(countUrl + id, null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("aa", "获取指定活动数据失败=" + error + "content-" + content);

			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("aa", "获取指定活动数据=" + content);
				Gson gson = new Gson();

				CountResultBean results = gson.fromJson(content, CountResultBean.class);

				String Code = results.getCode();
				String Message = results.getMessage();

				if ("200".equals(Code)) {

					CountBodyBean body = results.getBody();

						tvTextJoin.setText("参加   "+body.getPai());
						tvTextFocus.setText("关注  "+body.getFocus());
						tvTextShare.setText("分享   "+body.getShare());


				}
			}
		});
	}

		@Override
		public void onDestroyView(){
			super.onDestroyView();
			// Without this, the runnable keeps reposting itself and driving the pager after the
			// view is destroyed.
			mHandler.removeCallbacks(runnable);
		}

		//友盟统计
		@Override
		public void onResume(){
			super.onResume();
			// Each onPageStart here is paired with onPageEnd in onPause under the same page name,
			// so the page is timed while visible.
			MobclickAgent.onPageStart("ContentDetailFragment"); //统计页面
		}

		@Override
		public void onPause(){
			super.onPause();
			MobclickAgent.onPageEnd("ContentDetailFragment");
		}

}
