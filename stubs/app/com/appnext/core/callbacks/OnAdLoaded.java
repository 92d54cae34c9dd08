// Stand-in for Appnext's OnAdLoaded callback: told when an ad has loaded.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String bannerID);
}
