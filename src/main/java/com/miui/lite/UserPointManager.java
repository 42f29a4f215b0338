/*
 * Keeps a points balance in preferences named after the app's package. Spending checks the balance
 * against a cost read from the config on each call, then subtracts it; rewards and daily credits
 * add to it. A stored yyyyMMdd day string gates the daily claim, but claimDailyReward credits
 * without checking, so callers should ask canClaimDailyReward first.
 */
package com.miui.lite;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The chat's points balance, kept in the app's preferences. Costs and credits come from the
 * "ai_chat" section of the config where it gives them (chat_cost, image_cost, reward_credit,
 * daily_credit), else from the defaults below.
 */
public class UserPointManager {

    private static final String KEY_POINTS = "user_points";
    private static final String KEY_CLAIM_DAY = "daily_claim_day";
    /** Balance a user is topped up to once a day (ChatActivity decides when a day is new). */
    private static final int DAILY_POINTS = 10;

    private final SharedPreferences prefs;
    private final ConfigManager configManager;

    public UserPointManager(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        configManager = new ConfigManager(context);
    }

    /**
     * The section is looked up again on every call, so a changed config applies at the next cost
     * lookup; a missing section or key gives the default.
     */
    private int config(String key, int defaultValue) {
        JSONObject aiChat = configManager.getSection("ai_chat");
        return aiChat != null ? aiChat.optInt(key, defaultValue) : defaultValue;
    }

    public int getChatCost() {
        return config("chat_cost", 1);
    }

    private int getImageCost() {
        return config("image_cost", 2);
    }

    public int getRewardCredit() {
        return config("reward_credit", 5);
    }

    public int getDailyCredit() {
        return config("daily_credit", 5);
    }

    public int getPoints() {
        return prefs.getInt(KEY_POINTS, 0);
    }

    /**
     * With an image the bar is image_cost (default 2), else chat_cost (default 1).
     */
    public boolean hasEnoughPoints(boolean hasImage) {
        return getPoints() >= (hasImage ? getImageCost() : getChatCost());
    }

    public boolean usePoint() {
        return spend(getChatCost());
    }

    public boolean useImagePoint() {
        return spend(getImageCost());
    }

    /**
     * Balance 1 with image cost 2 returns false and leaves the balance alone; balance 3 drops to 1
     * and returns true.
     */
    private boolean spend(int cost) {
        if (getPoints() < cost) {
            return false;
        }
        addPoints(-cost);
        return true;
    }

    private void addPoints(int points) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // getPoints already sees the new sum.
        prefs.edit().putInt(KEY_POINTS, getPoints() + points).apply();
    }

    public void addRewardPoints() {
        addPoints(getRewardCredit());
    }

    public void checkAndAddDailyPoints() {
        // Tops up instead of adding: balance 3 gains 7 to reach 10, and balance 12 stays as it is;
        // this uses DAILY_POINTS, not daily_credit.
        if (getPoints() < DAILY_POINTS) {
            addPoints(DAILY_POINTS - getPoints());
        }
    }

    private static String today() {
        // Formatted in the device's default time zone, so a new day starts at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public boolean canClaimDailyReward() {
        // Never claimed means a null stored day, which never equals today, so the answer is true.
        return !today().equals(prefs.getString(KEY_CLAIM_DAY, null));
    }

    public void claimDailyReward() {
        // The day is stored before the credit, so canClaimDailyReward is false from here on today.
        prefs.edit().putString(KEY_CLAIM_DAY, today()).apply();
        addPoints(getDailyCredit());
    }
}
