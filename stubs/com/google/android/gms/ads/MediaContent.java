// Stand-in for Google Mobile Ads (not served here): the media of a native ad; a blank ad has no video.
package com.google.android.gms.ads;

public interface MediaContent {
    boolean hasVideoContent();
}
