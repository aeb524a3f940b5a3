/*
 * Configures a WebView for rendering ad markup. Scroll bars, zoom and content access are turned
 * off, JavaScript and DOM storage are turned on, and media may autoplay. The constructor applies
 * this setup at once, and the scroll overrides below keep the page fixed in place.
 */
package com.zalnelia.improvedigital.sdk.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;

@SuppressLint("ViewConstructor")
public final class HtmlAdBridge extends WebView {
    public HtmlAdBridge(Context context) {
        super(context);

        setupWebView();
    }

    public final void setupWebView() {
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowContentAccess(false);
        getSettings().setSupportZoom(false);

        // enable auto play video ads
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Lets video in the markup start without a tap; the setter exists only from this API
            // level, hence the version check.
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // enable debug mode
        if (ImproveDigitalAds.getSettings().isDebugModeEnabled() && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT){
            // This is a static call, so it enables remote debugging for every WebView in the
            // process, and nothing here turns it off again.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    // disable all scrolling
    @Override
    public final void computeScroll() {
    }

    @Override
    public final void scrollTo(int x, int y) {
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }
}
