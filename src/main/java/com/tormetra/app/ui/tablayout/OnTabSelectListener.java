package com.tormetra.app.ui.tablayout;

/**
 * 回调
 *
 */
public interface OnTabSelectListener {
    /**
     * tab切换
     *
     * @param position position
     */
    void onTabSelect(int position);

    /**
     * 刷新当前tab
     *
     * @param position position
     */
    void onTabReselect(int position);

    /**
     * viewpager 切换
     *
     * @param position position
     */
    void onPagerSelected(int position);
}
