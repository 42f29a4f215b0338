/*
 * Enumerates seven size kinds, while AdConfig keeps its size as a plain string.
 */
package com.quateto.android.gms.ads.models;

public enum AdSize {
    SMALL,LARGER,MEDIUM,ICON,BANNER,SIMPLE,FULL
}
