/*
 * Holds the display settings for one intro slide: an image id, title and description text with
 * their size, colour and margin, a centring flag, and an ad unit id with a full-screen-ad flag.
 * There are only getters. Values therefore come from the defaults below or from code in this
 * package writing the package-private fields.
 */
package com.miui.sdk.ads.config;

public class IntroSlideConfig {
    String image_id = "";
    String title = "";
    String description = "";
    String ad_unit_id = "";
    boolean enable_full_screen_ad = false;
    /**
     * Sizes and margins are plain ints; their units are set by whatever code applies them.
     */
    int title_size = 24;
    /**
     * Colours are kept as strings and are not parsed here, so a malformed value only surfaces
     * where it is applied.
     */
    String title_color = "#FFFFFF";
    int title_margin_top = 56;
    int description_size = 18;
    String description_color = "#E6FFFFFF";
    int description_margin_bottom = 64;
    /**
     * Off by default, like enable_full_screen_ad.
     */
    boolean enable_description_center = false;

    public String getImage_id() {
        return image_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getTitle_size() {
        return title_size;
    }

    public String getTitle_color() {
        return title_color;
    }

    public int getTitle_margin_top() {
        return title_margin_top;
    }

    public int getDescription_size() {
        return description_size;
    }

    public String getDescription_color() {
        return description_color;
    }

    public int getDescription_margin_bottom() {
        return description_margin_bottom;
    }

    public boolean isEnable_description_center() {
        return enable_description_center;
    }

    public String getAd_unit_id() {
        return ad_unit_id;
    }

    public boolean isEnable_full_screen_ad() {
        return enable_full_screen_ad;
    }

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "IntroSlideConfig{" +
                "image_id='" + image_id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", ad_unit_id='" + ad_unit_id + '\'' +
                ", enable_full_screen_ad=" + enable_full_screen_ad +
                ", title_size=" + title_size +
                ", title_color='" + title_color + '\'' +
                ", title_margin_top=" + title_margin_top +
                ", description_size=" + description_size +
                ", description_color='" + description_color + '\'' +
                ", description_margin_bottom=" + description_margin_bottom +
                ", enable_description_center=" + enable_description_center +
                '}';
    }
}
