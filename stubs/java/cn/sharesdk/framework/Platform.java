// Stands in for ShareSDK's Platform (sign-in and share service, not served): answers from the user
// kept in its PlatformDb, on the main thread; there is no client app or network behind it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String clientPackage;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String clientPackage) {
        this.context = context.getApplicationContext();
        this.clientPackage = clientPackage;
        db = new PlatformDb(this.context, getName());
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return !TextUtils.isEmpty(db.getToken());
    }

    public boolean isValid() {
        return isAuthValid();
    }

    /** Whether the platform's own app is installed. */
    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** Single sign-on needs the client app; without one every request is answered the same way. */
    public void SSOSetting(boolean disableSSO) {
    }

    public void authorize() {
        answer(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR);
    }

    public void share(ShareParams sp) {
        answer(ACTION_SHARE);
    }

    /** onComplete with the stored user when there is one (an authorization also keeps a token), else onError. */
    private void answer(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                boolean signedIn = !TextUtils.isEmpty(db.getUserId());
                if (signedIn && action == ACTION_AUTHORIZING) {
                    db.putToken(UUID.randomUUID().toString());
                }
                if (listener == null) {
                    return;
                }
                if (!signedIn) {
                    listener.onError(Platform.this, action,
                            new IllegalStateException("no " + getName() + " client and no signed-in user"));
                } else {
                    listener.onComplete(Platform.this, action, db.toMap());
                }
            }
        });
    }

    /** What a share carries; with nowhere to send it, the stand-in keeps none of it. */
    public static class ShareParams {
        public void setTitle(String v) {
        }

        public void setTitleUrl(String v) {
        }

        public void setText(String v) {
        }

        public void setImageUrl(String v) {
        }

        public void setSite(String v) {
        }

        public void setSiteUrl(String v) {
        }
    }
}
