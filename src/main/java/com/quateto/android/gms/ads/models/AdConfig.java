/*
 * Holds ad settings that Gson reads from JSON. Annotated fields map to snake_case keys, the other
 * fields match by their own names, and the field initializers stay as defaults when a key is
 * absent. Each color field keeps a hex string, and its getter converts it to a packed ARGB int
 * through Color.parseColor on every call. A malformed color therefore fails when it is read, not
 * when the JSON is loaded. Of the other getters, only height gets a fallback value.
 */
package com.quateto.android.gms.ads.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AdConfig {
    @SerializedName("show_between")
    int showBetween=0;

    @SerializedName("shortcut_items")
    List<ShortcutModel> shortcuts;
    /**
     * Each list entry maps string keys to AdItem objects. With no annotation, the JSON key is
     * networks, and the list stays null when that key is absent.
     */
    List<Map<String, AdItem>> networks;
    @SerializedName("is_instant_game")
    boolean isInstantGame=true;

    public List<ShortcutModel> getShortcuts() {
        return shortcuts;
    }

    /*
     * These are colors for native ad templates use
     * */
    @SerializedName("title_text_color")
    String titleColor = "#000000";
    @SerializedName("body_text_color")
    String bodyColor = "#000000";
    @SerializedName("background_color")
    String backgroundColor = "#F6F6F6";
    @SerializedName("button_color")
    String buttonColor = "#2596be";
    @SerializedName("description_text_color")
    String descriptionColor = "#000000";
    @SerializedName("button_text_color")
    String buttonTextColor = "#ffffff";

    String size;
    boolean disable = false;
    int width, height, padding,duration,rounded;
    boolean animation;
    String url,image;

    @SerializedName("show_vip")
    boolean showVip=true;


    /**
     * Color.parseColor turns #000000 into 0xFF000000, because a six-digit value gets full alpha.
     * An unknown string throws IllegalArgumentException.
     */
    public int getTitleColor() {
        return Color.parseColor(titleColor);
    }

    public int getBodyColor() {
        return Color.parseColor(bodyColor);
    }

    public int getBackgroundColor() {
        return Color.parseColor(backgroundColor);
    }

    public int getButtonColor() {
        return Color.parseColor(buttonColor);
    }

    public int getDescriptionColor() {
        return Color.parseColor(descriptionColor);
    }

    public int getButtonTextColor() {
        return Color.parseColor(buttonTextColor);
    }

    public int getShowBetween() {
        return showBetween;
    }

    public List<Map<String, AdItem>> getNetworks() {
        return networks;
    }

    public String getAdSize() {
        return size;
    }

    public boolean isDisable() {
        return disable;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * A missing or zero height falls back to 50. A configured 90 comes back as 90.
     */
    public int getHeight() {
        return height==0?50:height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAnimation() {
        return animation;
    }

    public int getDuration() {
        return duration;
    }

    public int getRounded() {
        return rounded;
    }

    public boolean isShowVip() {
        return showVip;
    }

    public String getImage() {
        return image;
    }
    public boolean isInstantGame(){
        return isInstantGame;
    }
}
