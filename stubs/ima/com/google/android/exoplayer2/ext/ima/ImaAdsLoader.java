/*
 * Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer2:extension-ima), which no
 * registry reachable here serves. It is not IMA: it holds only the members that the SDK calls and
 * stands for IMA playing the VAST ad. Once AdsMediaSource starts it, it reports STARTED,
 * FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE and ALL_ADS_COMPLETED to the listener, in that order, on
 * the main thread.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {
        private AdEvent.AdEventListener adEventListener;

        /**
         * The context is ignored, unlike IMA's builder, which uses it to set up the IMA SDK.
         */
        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adEventListener);
        }
    }

    private static final AdEvent.AdEventType[] PLAYBACK = {
            AdEvent.AdEventType.STARTED,
            AdEvent.AdEventType.FIRST_QUARTILE,
            AdEvent.AdEventType.MIDPOINT,
            AdEvent.AdEventType.THIRD_QUARTILE,
            AdEvent.AdEventType.ALL_ADS_COMPLETED
    };

    private final AdEvent.AdEventListener adEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImaAdsLoader(AdEvent.AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    @Override
    public void setPlayer(@Nullable Player player) {
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    /**
     * Every argument is ignored here, whereas IMA's loader requests and plays the VAST named by
     * adTagDataSpec.
     */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        if (adEventListener == null) {
            return;
        }
        for (AdEvent.AdEventType type : PLAYBACK) {
            handler.post(() -> adEventListener.onAdEvent(new PlaybackEvent(type)));
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex,
                                      int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex,
                                   int adIndexInAdGroup, IOException exception) {
    }

    private static final class PlaybackEvent implements AdEvent {
        private final AdEventType type;

        PlaybackEvent(AdEventType type) {
            this.type = type;
        }

        @Override
        public AdEventType getType() {
            return type;
        }

        /**
         * Always null, whereas IMA's events for a playing ad, such as STARTED, carry that ad.
         */
        @Override
        public Ad getAd() {
            return null;
        }

        @Override
        public Map<String, String> getAdData() {
            return Collections.emptyMap();
        }
    }
}
