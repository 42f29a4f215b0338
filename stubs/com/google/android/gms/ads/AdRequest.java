// Stand-in for Google Mobile Ads (not served here): an ad request; its keywords and extras are kept only.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> keywords;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Extras are dropped in this stub, whereas the real builder attaches them to the
            // request for that adapter class.
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
