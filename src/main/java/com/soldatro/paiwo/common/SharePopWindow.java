/*
 * Shows a share panel anchored to the bottom of the screen and turns a tap on the WeChat friend or
 * Moments row into a two-step share. The tap posts Constants.activityID and a platform tag to the
 * share endpoint. parseJson reads the reply, and on Code "200" it hands the Body text to the
 * matching ShareSDK platform. The QQ Zone and Weibo rows only show a hint toast, and the ShareSDK
 * callbacks on this same object only log. The constructor must run before showAsDropDown, because
 * it builds the PopupWindow and initialises ShareSDK.
 */
package com.soldatro.paiwo.common;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.util.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class SharePopWindow implements OnDismissListener ,OnClickListener ,PlatformActionListener{

	ImageView close;
	ImageView wechat;
	ImageView wechatMoment;
	ImageView qqzone;
	ImageView sina;
	ImageView link;

	/**
	 * 分享链接
	 */
	private String shareUrl = "https://api.app.example/activities/share?";
	
	private String aid = "";
	
	/**
	 * 是否成功获取分享的内容
	 */
	private boolean status = false;
	
	/**
	 * Body text of the last reply whose Code was "200"; it becomes the text of the WeChat share.
	 */
	private String shareContent;
	
	Context context;
	PopupWindow popWindow;
	private View view;
	private RelativeLayout rlWechat;
	private RelativeLayout rlWechatMoment;
	private RelativeLayout rlQQZone;
	private RelativeLayout rlSina;
	private RelativeLayout rlLink;

	/**
	 * Inflates the panel and routes the close button and every share row to onClick. It wraps the
	 * view in a full-width, content-height PopupWindow, and ShareSDK is initialised here before
	 * any getPlatform call in this class.
	 */
	public SharePopWindow(Context context) {
		this.context=context;
		View view = LayoutInflater.from(context).inflate(R.layout.sharepopwindow, null);
		close = (ImageView) view.findViewById(R.id.pop_close);
		close.setOnClickListener(this);
		
		rlWechat = (RelativeLayout) view.findViewById(R.id.pop_linear_wechat);
		rlWechatMoment = (RelativeLayout) view.findViewById(R.id.pop_linear_wechatmoment);
		rlQQZone = (RelativeLayout) view.findViewById(R.id.pop_linear_qqzone);
		rlSina = (RelativeLayout) view.findViewById(R.id.pop_linear_sina);
		rlLink = (RelativeLayout) view.findViewById(R.id.pop_linear_link);
		
		rlWechat.setOnClickListener(this);
		rlWechatMoment.setOnClickListener(this);
		rlQQZone.setOnClickListener(this);
		rlSina.setOnClickListener(this);
		rlLink.setOnClickListener(this);
		
		popWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popWindow.setOnDismissListener(this);
		//shareSDK的初始化
		ShareSDK.initSDK(context);
	}

		@Override
		public void onClick(View v) {
			// Only the two WeChat rows start a network request; the actual share happens later, in
			// parseJson, once the reply arrives.
			switch (v.getId()) {
			case R.id.pop_linear_wechatmoment://分享朋友圈
				getShareContent("weixincircle");
				break;
			case R.id.pop_linear_wechat://分享朋友
				getShareContent("weixinfriend");
				break;
			case R.id.pop_linear_qqzone://分享QQ空间
				Toast.makeText(context, Constants.unauthorizeShareHint, Toast.LENGTH_SHORT).show();
				break;
			case R.id.pop_linear_sina://分享给微博
				Toast.makeText(context, Constants.unauthorizeShareHint, Toast.LENGTH_SHORT).show();
				break;
			case R.id.pop_close://关掉、关闭
				dismiss();
				break;
			default:
				break;
			}
		}
	

	/**
	 * 隐去View
	 */
	public void dismiss() {
		popWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		
	}

	/**
	 * Despite its name, shows the panel at the bottom of the window that holds parent, not below
	 * parent.
	 */
	public void showAsDropDown(View parent) {
		view = parent;
		//显示到屏幕底部
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// These flags are set after showAtLocation, so the update() call below is needed for the
		// open window to apply them.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();

	}

	/**
	 * ShareSDK reports the outcome of every share started in this class to these three callbacks;
	 * each one only logs.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Log.i("aa", "on cancel");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		Log.i("aa", "on complete");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Log.i("aa", "on error");
	}
	
	/**
	 * 分享到QQ空间
	 */
	public void shareToQQ(){
		// Sends fixed sample title, link, text, image and site fields to QQ Zone, with the result
		// going to the callbacks above.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("测试分享的标题");
		sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
		sp.setText("测试分享的文本");
		sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		Platform qzone = ShareSDK.getPlatform (QZone.NAME);
		qzone.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		qzone.share(sp);
	}
	
	/**
	 * 分享到新浪微博
	 */
	public void shareToSinaWeibo(){
		// Same fixed fields as shareToQQ, sent to Sina Weibo.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("测试分享的标题");
		sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
		sp.setText("测试分享的文本");
		sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		weibo.share(sp);
	}
	
	/**
	 * 分享给微信好友
	 */
	public void shareToWechat(String shareContent){
		Log.i("aa", "直接分享给朋友");
		Toast.makeText(context, "分享到微信", Toast.LENGTH_SHORT).show();
		// Uses the server-provided text with a fixed title, link and site for the WeChat friend
		// platform.
		Platform.ShareParams sp = new Platform.ShareParams ();
		sp.setTitle("测试分享的标题");
		sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
		sp.setText(shareContent);
		sp.setSite("www.baidu.com");
		sp.setSiteUrl("www.baidu.com");
		Platform wechat = ShareSDK.getPlatform (Wechat.NAME);
		wechat.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		wechat.share(sp);
	}
	
	/**
	 * 分享到微信朋友圈
	 */
	public void sharetoWechatMoment(String shareContent){
		Log.i("aa", "分享到朋友圈");
		// Moments receives only a title and the server text, with no link or site fields.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("拍Mi");//朋友圈大的标题
		sp.setText(shareContent);//朋友圈小的内容
		Platform wechatmoment = ShareSDK.getPlatform (WechatMoments.NAME);
		wechatmoment.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		wechatmoment.share(sp);
	}

	/**
	 * 获取分享内容
	 * @param strPlatform 类型，如：  weixincircle、weixinfriend
	 */
	public void getShareContent(final String strPlatform){
		// The progress dialog shown here is closed in both response callbacks, so every outcome of
		// the POST clears it. The query is joined without encoding: Constants.activityID 12 and
		// "weixincircle" give shareUrl + "aid=12&platform=weixincircle".
		Log.i("aa","activityID="+ Constants.activityID);
		DialogUtil.progressDialogShow(context, "拼命加载中!...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(shareUrl+"aid="+ Constants.activityID+"&platform="+strPlatform, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.progressDialogDismiss();
				Log.i("aa", "分享 content="+content);
				// strPlatform is captured by the handler so parseJson can pick the target platform
				// when the reply arrives.
				parseJson(content,strPlatform);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.progressDialogDismiss();
				// A failed request only logs, so after the dialog closes the user sees no message.
				Log.i("aa", "分享失败="+content);
			}
		});
		
	}

	/**
	 * 解析获取到的json数据
	 * @param platname 
	 */
	protected void parseJson(String content, String platname) {
		// Expects an object with Code, Message and Body keys, and Message is toasted for every
		// parsed reply whatever its Code. A missing key or malformed text throws JSONException,
		// which is caught here, so then no toast appears and nothing is shared.
		try {
			JSONObject object = new JSONObject(content);
			String Code = object.getString("Code");
			String Message = object.getString("Message");
			Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
			// Code is compared as text. Code "200" with platname "weixinfriend" calls
			// shareToWechat with Body, and any other Code stops after the toast.
			if("200".equals(Code)){
				// Set here but never cleared, so it stays true after the first successful reply.
				status = true;
				shareContent = object.getString("Body");
				Log.i("aa","分享内容："+content);
				
				if("weixinfriend".equals(platname)){
					shareToWechat(shareContent);
				}
				if("weixincircle".equals(platname)){
					sharetoWechatMoment(shareContent);
				}
			}
			}catch (JSONException e){
				e.printStackTrace();
			}
		
	}
	
}
