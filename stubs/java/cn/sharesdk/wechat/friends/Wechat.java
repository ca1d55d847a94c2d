// Stands in for ShareSDK's WeChat friends platform (sign-in and share service, not served).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, "com.tencent.mm");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
