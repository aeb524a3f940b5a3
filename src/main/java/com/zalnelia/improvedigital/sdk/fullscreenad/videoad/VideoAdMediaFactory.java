/*
 * Builds the ExoPlayer objects a video ad plays through: a styled player view, and an
 * AdsMediaSource that puts an ad read from a string in front of a bundled content stream.
 * VideoAdPresenter builds the view once in its constructor and asks for a new media source on
 * every startPlayer call.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad.videoad;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;

public final class VideoAdMediaFactory {

    @NonNull
    public final StyledPlayerView createPlayerView(@NonNull Activity activity) {
        return new StyledPlayerView(activity);
    }

    @NonNull
    public final AdsMediaSource createAdsMediaSource(
            @NonNull Activity activity,
            @NonNull String videoUrl,
            @NonNull ImaAdsLoader adsLoader,
            @NonNull StyledPlayerView playerView
    ) {
        // DefaultDataSource reads asset:, data: and network URIs alike, so one factory serves both
        // the bundled content file and the ad data URI.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity);
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        ProgressiveMediaSource contentMediaSource = mediaSourceFactory.createMediaSource(
                new MediaItem.Builder()
                        .setUri(Uri.parse("asset:///placeholder.mp4"))
                        .build()
        );

        // The ad tag is the videoUrl string itself, packed into a video/mp4 data URI, so the ads
        // loader reads the markup from memory rather than fetching a URL. The same progressive
        // factory builds the ad media, and the player view supplies the overlay for the ad UI.
        return new AdsMediaSource(
                contentMediaSource,
                new DataSpec.Builder()
                        .setUri(Util.getDataUriForString("video/mp4", videoUrl))
                        .build(),
                "ImproveDigitalAdsId", mediaSourceFactory,
                adsLoader, playerView);
    }
}
