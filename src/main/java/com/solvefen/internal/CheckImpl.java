package com.solvefen.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solvefen.Build;
import com.solvefen.CheckError;
import com.solvefen.util.LogUtil;
import com.solvefen.util.PrefUtils;
import com.solvefen.util.SdkUtils;

/**
 * Entry point for an update check: it validates the Build, resolves the app key, then sets or
 * clears the cached event callback.
 */
public class CheckImpl {

    private static volatile CheckImpl instance;

    private CheckImpl() {

    }

    public static CheckImpl getInstance() {
        if (instance == null)
            instance = new CheckImpl();
        return instance;
    }

    public void check(final Build build) {
        if (build == null) {
            LogUtil.e("build can't be null!");
            return;
        }
        if (build.context == null) {
            if (build.checkListener != null)
                build.checkListener.onError(CheckError.ERROR_ARGUMENT.setAdditionalMsg("context can't be null!"));
            return;
        }
        // Later steps read build.context, so it is replaced here with the application context.
        build.context = build.context.getApplicationContext();
        String appkey = getAppKey(build.context);
        // A key made only of whitespace counts as missing and ends in ERROR_INIT.
        if (appkey != null && appkey.trim().length() != 0) {
            if (!SdkUtils.isNetworkOK(build.context)) {
                if (build.checkListener != null)
                    build.checkListener.onError(CheckError.ERROR_NETWORK.setAdditionalMsg("network unavailable!"));
                return;
            }
            EventCallbackCache.eventCallback = build.eventCallback;
            // With needShow false the cache is cleared, so a callback left from an earlier check
            // is not reused.
            if (!build.needShow)
                EventCallbackCache.eventCallback = null;
            return;
        }
        if (build.checkListener != null)
            build.checkListener.onError(CheckError.ERROR_INIT.setAdditionalMsg("update_key can't be null!"));
    }

    /**
     * Returns the cached key, else the manifest meta-data "update_key". Gives "" when there is no
     * meta-data or the package lookup fails, and null when the meta-data lacks the key.
     */
    private String getAppKey(Context context) {
        SharedPreferences sharedPreferences = PrefUtils.getCommonSP(context.getApplicationContext());
        String appkey = sharedPreferences.getString("sp_key_app_key", "");
        if (TextUtils.isEmpty(appkey)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    appkey = appInfo.metaData.getString("update_key");
                    if (appkey != null) {
                        // Only non-null keys are cached, so later calls skip the package manager
                        // lookup.
                        PrefUtils.setCommonSP(context.getApplicationContext(), "sp_key_app_key", appkey);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appkey;
    }
}
