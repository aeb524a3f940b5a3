/*
 * The contract the full screen presenters use to load, show, observe and release an ad view.
 */
package com.zalnelia.improvedigital.sdk.core.ui;

import android.content.Context;
import android.view.View;

public interface AdView {
    Context getContext();
    void loadAd(String adMarkup);
    View getAdView();
    void setAdViewListener(AdViewListener listener);
    void destroy();
}
