// Stand-in for Meta Audience Network (not served here): what every ad of the network is.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
