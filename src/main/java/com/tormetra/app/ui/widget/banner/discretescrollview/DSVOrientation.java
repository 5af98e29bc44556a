/*
 * Maps a carousel direction to the LinearLayoutManager orientation constant that
 * DiscreteScrollView.setOrientation hands to its layout manager.
 */
package com.tormetra.app.ui.widget.banner.discretescrollview;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Scroll direction of a DiscreteScrollView.
 */
public enum DSVOrientation {
    HORIZONTAL(LinearLayoutManager.HORIZONTAL);

    final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }
}
