/*
 * Starts an update check from a Build request and turns a strategy response into an update prompt.
 * check validates the request and switches to the application context. It then reads the app key
 * from preferences or manifest meta-data, checks the network and caches the event callback,
 * reporting each failure to the request's checkListener. strategyListener parses the first config
 * into an UpdateInfo, reports it, and, when showing is wanted, opens UpdateActivity unless the
 * last showing falls within the configured hour interval. One instance is shared through
 * getInstance.
 */
package com.solvefen.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvefen.Build;
import com.solvefen.CheckError;
import com.solvefen.UpdateActivity;
import com.solvefen.UpdateInfo;
import com.solvefen.util.LogUtil;
import com.solvefen.util.PrefUtils;
import com.solvefen.util.SdkUtils;
import com.strategy.sdk.StrategyError;
import com.strategy.sdk.StrategyListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckImpl {

    private static volatile CheckImpl instance;

    private CheckImpl() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static CheckImpl getInstance() {
        if (instance == null)
            instance = new CheckImpl();
        return instance;
    }

    /**
     * Each failure ends the call after at most one onError; a null build has no listener, so it is
     * only logged.
     */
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
        // The application context is written back into build, so the later preference read and
        // startActivity in the listener use it as well.
        build.context = build.context.getApplicationContext();
        String appkey = getAppKey(build.context);
        // A key that is null or only whitespace falls through to ERROR_INIT below.
        if (appkey != null && appkey.trim().length() != 0) {
            if (!SdkUtils.isNetworkOK(build.context)) {
                if (build.checkListener != null)
                    build.checkListener.onError(CheckError.ERROR_NETWORK.setAdditionalMsg("network unavailable!"));
                return;
            }
            // The callback is cached only when the prompt is to be shown; otherwise any callback
            // cached earlier is cleared.
            EventCallbackCache.eventCallback = build.eventCallback;
            if (!build.needShow)
                EventCallbackCache.eventCallback = null;
            return;
        }
        if (build.checkListener != null)
            build.checkListener.onError(CheckError.ERROR_INIT.setAdditionalMsg("update_key can't be null!"));
    }

    /**
     * Turns the strategy response into an UpdateInfo, reports it to the listener, and may open
     * UpdateActivity. The strategy request that would take this listener is not in the tree.
     */
    private StrategyListener strategyListener(final Build build) {
        return new StrategyListener() {
            public void onStrategySuccess(JSONObject jsonObject) {
                UpdateInfo updateInfo = null;
                if (jsonObject != null) {
                    try {
                        LogUtil.i("json:" + jsonObject.toString());
                        // Only the first entry of service_31.configs is read; a null response, a
                        // missing object or an empty array leaves updateInfo null and leads to the
                        // parse error below.
                        JSONObject service31JSONObject = jsonObject.optJSONObject("service_31");
                        if (service31JSONObject != null) {
                            JSONArray configs = service31JSONObject.optJSONArray("configs");
                            if (configs != null && configs.length() > 0) {
                                JSONObject firstConfig = configs.getJSONObject(0);
                                if (firstConfig != null) {
                                    updateInfo = new UpdateInfo();
                                    updateInfo.setUpdateMsg(firstConfig.optString("copywriter"));
                                    updateInfo.setTitle(firstConfig.optString("title"));
                                    updateInfo.setFontColor(firstConfig.optString("fontcolor"));
                                    updateInfo.setFrequency(firstConfig.optInt("frequency"));
                                    updateInfo.setLink(firstConfig.optString("link"));
                                    // A missing or non-numeric updatetype2 makes parseInt throw,
                                    // which the catch reports as ERROR_INTERNAL without reaching
                                    // onSuccess.
                                    updateInfo.setUpdateType(Integer.parseInt(firstConfig.optString("updatetype2")));
                                    updateInfo.setLogoLayoutId(build.logoLayoutId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (build.checkListener != null) {
                            build.checkListener.onError(CheckError.ERROR_INTERNAL.setAdditionalMsg("data parse exception"));
                        }

                        LogUtil.i("parse json exception:" + e.getMessage());
                        return;
                    }
                }

                if (updateInfo == null) {
                    if (build.checkListener != null) {
                        build.checkListener.onError(CheckError.ERROR_INTERNAL.setAdditionalMsg("data parse exception"));
                    }

                    LogUtil.i("parse json exception");
                } else {
                    // onSuccess fires even when the frequency check later holds the prompt back,
                    // so a listener can receive onSuccess followed by ERROR_FREQUENCY.
                    if (build.checkListener != null) {
                        build.checkListener.onSuccess(updateInfo);
                    }

                    if (build.needShow) {
                        // The stored time defaults to 0, so with no recorded showing the interval
                        // test passes.
                        long lastShowTime = PrefUtils.getCommonSP(build.context).getLong("sp_key_last_show_time", 0L);
                        // frequency is in hours; e.g. 24 gives 24 * 3,600,000 = 86,400,000 ms, and
                        // the final 1000L makes the product a long.
                        if (System.currentTimeMillis() - lastShowTime > updateInfo.getFrequency() * 60 * 60 * 1000L) {
                            Intent intent = new Intent(build.context, UpdateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("info", updateInfo);
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // NEW_TASK is required because the context is the application context,
                            // which has no task to start the activity in.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            build.context.startActivity(intent);
                        } else {
                            if (build.checkListener != null) {
                                build.checkListener.onError(CheckError.ERROR_FREQUENCY);
                            }

                            LogUtil.i("too frequency");
                        }
                    }

                }
            }

            public void onStrategyError(StrategyError strategyError) {
                if (strategyError != null && build.checkListener != null) {
                    // Code 2001 maps to ERROR_INTERNAL and every other code to ERROR_SERVER, both
                    // carrying the strategy message; a null error reaches only the log.
                    if (strategyError.getErrorCode() == 2001) {
                        build.checkListener.onError(CheckError.ERROR_INTERNAL.setAdditionalMsg(strategyError.getErrorMessage()));
                    } else {
                        build.checkListener.onError(CheckError.ERROR_SERVER.setAdditionalMsg(strategyError.getErrorMessage()));
                    }
                }

                LogUtil.i("strategyError:" + (strategyError != null ? strategyError.getErrorMessage() : null));
            }
        };
    }

    /**
     * Prefers the key cached in preferences; on a miss it reads the update_key meta-data from the
     * manifest and caches it when present. If neither source has the key, including when the
     * package lookup fails, the preference value is returned unchanged and check rejects it as
     * blank.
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
                        PrefUtils.setCommonSP(context.getApplicationContext(), "sp_key_app_key", appkey);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appkey;
    }
}
