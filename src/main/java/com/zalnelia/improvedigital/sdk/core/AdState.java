/*
 * Lists the lifecycle states an ad can be in, from none to destroyed.
 */
package com.zalnelia.improvedigital.sdk.core;

public enum AdState {
    NONE,
    LOADING,
    LOADED,
    SHOWED,
    DESTROYED
}
