/*
 * Holds two public string fields, each also exposed through a getter.
 */
package com.quateto.android.gms.ads.models;

public class Network {
    public String admob,applovin;

    public String getAdmob() {
        return admob;
    }

    public String getApplovin() {
        return applovin;
    }
}
