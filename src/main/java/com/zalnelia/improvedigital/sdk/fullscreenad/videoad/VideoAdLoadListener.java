/*
 * Turns media-loading failures for a video ad into display-error events on the presenter that owns
 * it. VideoAdPresenter creates one instance on its first startPlayer call and registers it on each
 * new AdsMediaSource with its handler. releasePlayer removes it again. Of the
 * MediaSourceEventListener callbacks, only onLoadError does anything.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad.videoad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public final class VideoAdLoadListener implements MediaSourceEventListener {

    /**
     * Receives the error events. It is set once, so the listener stays bound to one presenter for
     * its whole life.
     */
    @NonNull
    public final VideoAdPresenter presenter;

    public VideoAdLoadListener(@NonNull final VideoAdPresenter presenter) {
        super();

        this.presenter = presenter;
    }

    /**
     * The start, cancel and completion of loads need no reaction here, since the presenter follows
     * playback through the IMA ad events it receives in onAdEvent.
     */
    @Override
    public final void onLoadStarted(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
    }

    @Override
    public final void onLoadCanceled(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
    }

    @Override
    public final void onLoadCompleted(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData) {
    }

    /**
     * Reports every load failure the same way, whether or not the load was canceled. The
     * IOException message becomes a PlayerError AdsError, which is wrapped in a DisplayErrorEvent
     * and passed to presenter.sendEvent.
     */
    @Override
    public final void onLoadError(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData,
            IOException error,
            boolean wasCanceled) {
        presenter.sendEvent(new DisplayErrorEvent(
                new AdsError(ErrorCodes.PlayerError, error.getMessage())
        ));
    }

    @Override
    public final void onDownstreamFormatChanged(
            int windowIndex,
            @Nullable MediaSource.MediaPeriodId mediaPeriodId,
            MediaLoadData mediaLoadData) {
    }

    @Override
    public final void onUpstreamDiscarded(
            int windowIndex,
            MediaSource.MediaPeriodId mediaPeriodId,
            MediaLoadData mediaLoadData) {
    }
}
