// Stand-in for Appnext's OnAdOpened callback: told when an ad was opened.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
