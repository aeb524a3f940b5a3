/*
 * Wraps one RxJava PublishSubject of AdEvents; subscribers only receive events emitted after they
 * subscribe.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

import io.reactivex.subjects.PublishSubject;

public final class AdEventChannel {
    public PublishSubject<AdEvent> subject = PublishSubject.create();
}
