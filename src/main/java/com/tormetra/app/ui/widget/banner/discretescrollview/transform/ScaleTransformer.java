package com.tormetra.app.ui.widget.banner.discretescrollview.transform;

import android.view.View;

/**
 * Shrinks items as they move off centre: full size at the centre, minScale one item away.
 */
public class ScaleTransformer {
    private float mMinScale = 0.8f;

    /**
     * position is the item's offset from the centre in item sizes, clamped to [-1, 1].
     */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - mMinScale) * Math.abs(position);
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer mTransformer = new ScaleTransformer();

        public Builder setMinScale(float minScale) {
            mTransformer.mMinScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return mTransformer;
        }
    }
}
