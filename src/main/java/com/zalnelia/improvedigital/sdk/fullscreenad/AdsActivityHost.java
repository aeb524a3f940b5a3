/*
 * Empty marker type; presenters cast any host they hold to AdsActivity.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

public interface AdsActivityHost {
}
