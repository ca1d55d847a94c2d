// Stands in for ShareSDK's entry point (sign-in and share service, not served): keeps the app context, hands out platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    /** Nothing is held open, and other screens may still use the platforms, so the context stays. */
    public static void stopSDK(Context c) {
    }

    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME: return new Wechat(context);
            case WechatMoments.NAME: return new WechatMoments(context);
            case QZone.NAME: return new QZone(context);
            case SinaWeibo.NAME: return new SinaWeibo(context);
            default: return null;
        }
    }
}
