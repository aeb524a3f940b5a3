/*
 * Reports a banner's visibility to its controller, once immediately and then on a one-second
 * repeating schedule. Visibility is binary: 100 when the controller's content view exists and is
 * shown, otherwise 0.
 */
package com.zalnelia.improvedigital.sdk.banner.visibilitytracker;

import android.view.View;

import androidx.annotation.NonNull;

import com.zalnelia.improvedigital.sdk.banner.BannerAdController;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class VisibilityTracker {

    public VisibilityListener target;
    public ScheduledExecutorService executor;
    public boolean tracking;

    public VisibilityTracker(@NonNull VisibilityListener target, ScheduledExecutorService executor) {
        this.target = target;
        this.executor = executor;
    }

    public final void startTracking() {
        // Without a target, nothing is reported or scheduled.
        if (target == null) {
            return;
        }
        // The tracking flag stops a second call from adding another repeating task; the ticks run
        // on the executor's thread and start after one second.
        if (executor != null && !tracking) {
            executor.scheduleAtFixedRate(() -> ((BannerAdController) target).onVisibilityChanged(calculateVisibility()), 1, 1, TimeUnit.SECONDS);
            tracking = true;
        }
        ((BannerAdController) target).onVisibilityChanged(calculateVisibility());
    }

    public final int calculateVisibility() {
        if (target != null) {
            View contentView = ((BannerAdController) target).contentView;
            return contentView != null && contentView.isShown() ? 100 : 0;
        } else {
            return 0;
        }
    }
}
