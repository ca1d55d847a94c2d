// Stands in for ShareSDK's PlatformDb (not served): one platform's signed-in user, kept in the
// SharedPreferences file "sharesdk_" + the platform's NAME (e.g. "sharesdk_Wechat") under the String
// keys "userId", "userName", "userIcon" and "token". A stored userId lets authorize/showUser/share
// succeed; a successful authorize stores a token, which marks an earlier authorization (isValid), so
// the app then uses the user directly.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platform) {
        prefs = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public String getUserIcon() {
        return prefs.getString("userIcon", "");
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    void putToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(prefs.getAll());
    }
}
