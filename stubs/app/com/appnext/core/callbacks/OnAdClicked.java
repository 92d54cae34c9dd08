// Stand-in for Appnext's OnAdClicked callback: told when an ad was clicked.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
