/*
 * Holds one ad entry's id, type and template strings, filled by deserialization since the class
 * has no setters.
 */
package com.quateto.android.gms.ads.models;

public class AdItem {
    String id;

    public String getId() {
        return id;
    }
    String type;
    String template;

    public String getType() {
        return type;
    }

    public String getTemplate() {
        return template;
    }
}
