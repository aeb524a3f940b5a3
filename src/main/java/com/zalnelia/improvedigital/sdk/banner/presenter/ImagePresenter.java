/*
 * Presents an image ad: refresh hands the ad's markup to the image view, and BasePresenter
 * registered itself as that view's listener, so the view's load and error callbacks come back to
 * this presenter.
 */
package com.zalnelia.improvedigital.sdk.banner.presenter;

import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.ui.ImageAdView;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;

public final class ImagePresenter extends BasePresenter {

    public ImagePresenter(AdData data, ExternalAppIntentHandler intentLauncher, ImageAdView adView) {
        super(data, adView, intentLauncher);
    }

    @Override
    public final void refresh() {
        adView.loadAd(ad.adMarkup);
    }
}
