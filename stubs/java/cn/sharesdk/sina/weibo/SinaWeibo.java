// Stands in for ShareSDK's Sina Weibo platform (sign-in and share service, not served).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, "com.sina.weibo");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
