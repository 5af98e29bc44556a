/*
 * Gives empty bodies for all three OnTabSelectListener callbacks, so a subclass overrides only the
 * ones it needs.
 */
package com.tormetra.app.ui.tablayout;

public abstract class OnTabSelectListenerImp implements OnTabSelectListener {
    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onPagerSelected(int position) {

    }
}
