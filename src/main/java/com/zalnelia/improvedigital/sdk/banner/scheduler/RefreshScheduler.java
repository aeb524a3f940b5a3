/*
 * Repeats a task on the Android main thread every 30 seconds using an RxJava interval; start does
 * nothing while a subscription is still live.
 */
package com.zalnelia.improvedigital.sdk.banner.scheduler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.zalnelia.improvedigital.sdk.core.schedulers.AdsRxSchedulers;

import java.util.concurrent.TimeUnit;

public final class RefreshScheduler {
    private static final int REFRESH_SECONDS = 30;
    public AdsRxSchedulers schedulerProvider;
    public Disposable subscription = null;
    public Runnable task;

    public RefreshScheduler(AdsRxSchedulers schedulerProvider, Runnable task) {
        this.schedulerProvider = schedulerProvider;
        this.task = task;
    }

    public final void start() {
        if (subscription == null || subscription.isDisposed()) {
            // The first tick comes after a full interval, so a scheduler started at 0 s runs the
            // task at 30, 60 and 90 s; a disposed subscription is replaced by a new one.
            subscription = Observable.interval(
                    REFRESH_SECONDS,
                    TimeUnit.SECONDS,
                    AndroidSchedulers.mainThread()).subscribe(
                    ignored -> task.run()
            );
        }
    }
}
