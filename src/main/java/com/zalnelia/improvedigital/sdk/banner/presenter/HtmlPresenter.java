/*
 * Presents an html ad: refresh loads the ad's markup into the html view, and BasePresenter
 * registered itself as that view's listener, so the view's load, click and error callbacks come
 * back to this presenter.
 */
package com.zalnelia.improvedigital.sdk.banner.presenter;

import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;

public final class HtmlPresenter extends BasePresenter {

    public HtmlPresenter(AdData data, HtmlAdView adView, ExternalAppIntentHandler intentLauncher) {
        super(data, adView, intentLauncher);
    }

    @Override
    public final void refresh() {
        adView.loadAd(ad.adMarkup);
    }
}
