// Stand-in for the maker's ad library libcmadvertisement (not served here): the interstitial trigger, named only
// as a field type.
package com.melralin.libcmadvertisement.businessbatmobi;

public class viewBusinessInterstitalTrigger {
}
