/*
 * Defines the refresh contract that presenters implement, plus an empty nested listener type.
 */
package com.zalnelia.improvedigital.sdk.banner.presenter;

public interface AdPresenter {

    void refresh();

    interface AdPresenterListener {

    }
}
