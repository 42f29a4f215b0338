package com.solvefen.internal;

import android.content.Intent;
import android.os.Bundle;

import com.strategy.sdk.StrategyError;
import com.strategy.sdk.StrategyListener;
import com.solvefen.Build;
import com.solvefen.CheckError;
import com.solvefen.UpdateActivity;
import com.solvefen.UpdateInfo;
import com.solvefen.util.LogUtil;
import com.solvefen.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the strategy response into an UpdateInfo, reports it to the listener, and may open
 * UpdateActivity.
 */
class CheckImpl$1 implements StrategyListener {
    final Build val$build;
    final CheckImpl this$0;

    CheckImpl$1(CheckImpl impl, Build build) {
        this.this$0 = impl;
        this.val$build = build;
    }

    /**
     * Null JSON, a missing "service_31" or an empty "configs" all end in ERROR_INTERNAL. Only
     * configs[0] is read.
     */
    public void onStrategySuccess(JSONObject jsonObject) {
        UpdateInfo updateInfo = null;
        if (jsonObject != null) {
            try {
                LogUtil.i("json:" + jsonObject.toString());
                JSONObject service31JSONObject = jsonObject.optJSONObject("service_31");
                if (service31JSONObject != null) {
                    JSONArray configs = service31JSONObject.optJSONArray("configs");
                    if (configs != null && configs.length() > 0) {
                        JSONObject config0JSONObject = configs.getJSONObject(0);
                        if (config0JSONObject != null) {
                            updateInfo = new UpdateInfo();
                            updateInfo.setUpdateMsg(config0JSONObject.optString("copywriter"));
                            updateInfo.setTitle(config0JSONObject.optString("title"));
                            updateInfo.setFontColor(config0JSONObject.optString("fontcolor"));
                            updateInfo.setFrequency(config0JSONObject.optInt("frequency"));
                            updateInfo.setLink(config0JSONObject.optString("link"));
                            // optString gives "" for a missing "updatetype2". parseInt then
                            // throws, so the catch reports a parse error.
                            updateInfo.setUpdateType(Integer.parseInt(config0JSONObject.optString("updatetype2")));
                            updateInfo.setLogoLayoutId(this.val$build.logoLayoutId);
                        }
                    }
                }
            } catch (Exception e) {
                if (this.val$build.checkListener != null) {
                    this.val$build.checkListener.onError(CheckError.ERROR_INTERNAL.setAdditionalMsg("data parse exception"));
                }

                LogUtil.i("parse json exception:" + e.getMessage());
                // Returning here gives the listener one error, not a second one from the null
                // check below.
                return;
            }
        }

        if (updateInfo == null) {
            if (this.val$build.checkListener != null) {
                this.val$build.checkListener.onError(CheckError.ERROR_INTERNAL.setAdditionalMsg("data parse exception"));
            }

            LogUtil.i("parse json exception");
        } else {
            if (this.val$build.checkListener != null) {
                // onSuccess fires before the frequency check, so the listener learns of the update
                // even when the dialog is held back.
                this.val$build.checkListener.onSuccess(updateInfo);
            }

            if (this.val$build.needShow) {
                long lastShowTime = PrefUtils.getCommonSP(this.val$build.context).getLong("sp_key_last_show_time", 0L);
                // Frequency is in hours: 24 gives 24*60*60*1000 = 86,400,000 ms. With no stored
                // time (0) or a frequency of 0, the dialog shows.
                if (System.currentTimeMillis() - lastShowTime > updateInfo.getFrequency() * 60 * 60 * 1000L) {
                    Intent intent = new Intent(this.val$build.context, UpdateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("info", updateInfo);
                    intent.putExtras(bundle);
                    intent.setFlags(65536);
                    intent.setFlags(268435456);
                    this.val$build.context.startActivity(intent);
                } else {
                    if (this.val$build.checkListener != null) {
                        this.val$build.checkListener.onError(CheckError.ERROR_FREQUENCY);
                    }

                    LogUtil.i("too frequency");
                }
            }

        }
    }

    public void onStrategyError(StrategyError strategyError) {
        if (strategyError != null && this.val$build.checkListener != null) {
            // Code 2001 maps to ERROR_INTERNAL and every other code to ERROR_SERVER. Both carry
            // the strategy's message.
            if (strategyError.getErrorCode() == 2001) {
                this.val$build.checkListener.onError(CheckError.ERROR_INTERNAL.setAdditionalMsg(strategyError.getErrorMessage()));
            } else {
                this.val$build.checkListener.onError(CheckError.ERROR_SERVER.setAdditionalMsg(strategyError.getErrorMessage()));
            }
        }

        LogUtil.i("strategyError:" + strategyError.getErrorMessage());
    }
}
