/*
 * Lists four ad sizes, each carrying its lowercase name in value.
 */
package com.miui.sdk.ads.config;

public enum AdSize {
    LARGE("large"),
    MEDIUM("medium"),
    SMALL("small"),
    FULL("full");

    public final String value;

    AdSize(String value) {
        this.value = value;
    }
}
