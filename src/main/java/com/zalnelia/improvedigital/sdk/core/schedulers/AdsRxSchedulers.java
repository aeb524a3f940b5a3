/*
 * Empty final class with no members, so it holds no schedulers.
 */
package com.zalnelia.improvedigital.sdk.core.schedulers;

public final class AdsRxSchedulers {
}
