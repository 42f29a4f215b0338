/*
 * Holds one ad slot's settings: an id, a size name, an enabled flag, a show_between count and an
 * expand string. Every field has a getter, and all but expand have setters. The fields are
 * package-private, so code in this package can write them directly.
 */
package com.miui.sdk.ads.config;

public class AdConfig {
    String id = "";
    String size = "";
    /**
     * This is a boxed Boolean, so setEnable(null) is accepted and getEnable then returns null, and
     * unboxing that null throws NullPointerException.
     */
    Boolean enable = true;
    int show_between = 1;

    public String getExpand() {
        return expand;
    }

    String expand = "";

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public int getShow_between() {
        return show_between;
    }

    public void setShow_between(int show_between) {
        this.show_between = show_between;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "id='" + id + '\'' +
                ", size='" + size + '\'' +
                ", enable=" + enable +
                ", showBetween=" + show_between +
                ", expand='" + expand +
                '}';
    }
}
