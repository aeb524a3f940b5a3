/*
 * Plays Android's part for the example under Robolectric and no more: it creates the example
 * screen, registers Picasso's content provider as Android would, moves the main looper's clock,
 * opens AdsActivity from each intent that show() sends, reports each WebView page as finished, and
 * presses the close button or the back key as a user would. Run it with example/run.sh.
 */
package com.zalnelia.improvedigital.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.squareup.picasso.PicassoProvider;
import com.zalnelia.improvedigital.sdk.banner.BannerAdView;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.HtmlFullScreenAdPresenter;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        boolean bannerPageFinished = false;
        ActivityController<AdsActivity> screen = null;
        for (int step = 0; step < 3000; step++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            if (!bannerPageFinished && app.banner != null) {
                bannerPageFinished = finishBannerPage(app.banner);
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && AdsActivity.class.getName().equals(intent.getComponent().getClassName())) {
                screen = Robolectric.buildActivity(AdsActivity.class, intent).setup();
                if (screen.get().presenter instanceof HtmlFullScreenAdPresenter) {
                    HtmlAdView html = (HtmlAdView) ((HtmlFullScreenAdPresenter) screen.get().presenter).adView;
                    finishPage(html.webView);
                }
            }
            if (screen != null) {
                AdsActivity ads = screen.get();
                if (ads.isFinishing()) {
                    screen.pause().stop().destroy();
                    screen = null;
                } else if (ads.closeButton.getVisibility() == View.VISIBLE) {
                    ads.closeButton.performClick();
                } else if (ads.presenter != null && ads.presenter.backPressEnabled && step % 100 == 0) {
                    ads.onBackPressed();
                }
            }
        }
    }

    /** The banner's html view is attached only once its page has finished, so it is read here. */
    private static boolean finishBannerPage(BannerAdView banner) throws Exception {
        Field field = BannerAdView.class.getDeclaredField("bannerAdController");
        field.setAccessible(true);
        Object controller = field.get(banner);
        Object presenter = controller.getClass().getField("adViewPresenter").get(controller);
        if (presenter == null) {
            return false;
        }
        finishPage(((HtmlAdView) presenter.getClass().getField("adView").get(presenter)).webView);
        return true;
    }

    private static void finishPage(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }
}
