// Stands in for ShareSDK's QQ Zone platform (sign-in and share service, not served).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context, "com.qzone");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
