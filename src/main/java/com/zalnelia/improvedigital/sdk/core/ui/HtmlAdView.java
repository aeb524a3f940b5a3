/*
 * Hosts an HtmlAdBridge inside a full-size FrameLayout and turns WebView client callbacks into
 * AdViewListener calls. loadAd renders the markup, a finished page reports onAdLoaded, any
 * navigation attempt reports onClick, and load errors report onError. destroy must be the last
 * call: it drops the listener, detaches and destroys the WebView, and nulls it.
 */
package com.zalnelia.improvedigital.sdk.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

public final class HtmlAdView extends FrameLayout implements AdView {
    public HtmlAdBridge webView = null;

    public AdViewListener listener = null;

    public HtmlAdView(Context context, HtmlAdBridge webView) {
        super(context);

        this.webView = webView;

        // let the WebView fill this layout
        LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        this.webView.setLayoutParams(params);

        // The client is installed before addView and before any load, so page-finished and
        // navigation events are already routed to the listener.
        this.webView.setWebViewClient(new AdWebViewClient());
        this.addView(this.webView);
    }

    @Override
    public View getAdView() {
        return this;
    }

    /**
     * Loads the ad markup into the WebView.
     * @param adMarkup
     */
    @Override
    public final void loadAd(String adMarkup)
    {
        String baseUrl = "https://adserver.example/adm";
        // Loading with a base URL gives the markup an http origin, so relative links and scripts
        // resolve against it instead of against a blank page.
        this.webView.loadDataWithBaseURL(baseUrl, adMarkup, "text/html", "UTF-8", null);
    }

    public void setAdViewListener(AdViewListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void destroy() {
        // Dropping the listener first stops any late WebView callback from reaching the presenter
        // during teardown.
        listener = null;

        ViewParent viewParent = webView.getParent();

        // Detaches the WebView before destroying it, so no parent keeps measuring or drawing a
        // destroyed view.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(webView);
        }

        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.destroy();
        webView = null;

        this.removeAllViews();
    }

    public final class AdWebViewClient extends WebViewClient {
        public final HtmlAdView adView;

        public AdWebViewClient() {
            this.adView = HtmlAdView.this;
        }

        @Override
        public void onPageFinished(WebView view, String url){
            if (adView.listener != null) {
                adView.listener.onAdLoaded();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (adView.listener != null) {
                adView.listener.onClick(url);
            }

            // Returning true means the WebView never navigates by itself; every link or redirect
            // attempt is reported as a click with its URL.
            return true;
        }

        @Override
        public void onReceivedError(
            WebView view,
            WebResourceRequest request,
            WebResourceError error
        ) {
            if (adView.listener != null) {
                adView.listener.onError(new AdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        /**
         * Fires for an HTTP error status on any resource, not only the page, so one failing
         * subresource reports the whole ad as not loaded.
         */
        @Override
        public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse
        ) {
            if (adView.listener != null) {
                adView.listener.onError(new AdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }
    }
}
