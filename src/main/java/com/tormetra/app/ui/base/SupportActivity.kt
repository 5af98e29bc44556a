/*
 * Joins RxAppCompatActivity's lifecycle streams with the Fragmentation ISupportActivity contract.
 * It forwards lifecycle, touch, back and animator calls to a single SupportActivityDelegate that
 * lives as long as the activity. Subclasses must call super in onCreate and onDestroy for the
 * delegate to see those events. Back presses go only to the delegate, never straight to the
 * platform handler.
 */
package com.tormetra.app.ui.base

import android.os.Bundle
import android.view.MotionEvent

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import me.yokeyword.fragmentation.ExtraTransaction
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivityDelegate
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class SupportActivity : RxAppCompatActivity(), ISupportActivity {

    /**
     * Built during construction, so it exists before onCreate passes it the saved state.
     */
    private val mDelegate = SupportActivityDelegate(this)

    override fun getSupportDelegate(): SupportActivityDelegate {
        return mDelegate
    }

    /**
     * 额外的事务设置，交由 SupportActivityDelegate 处理
     */
    override fun extraTransaction(): ExtraTransaction {
        return mDelegate.extraTransaction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and receives the same saved Bundle.
        mDelegate.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mDelegate.onPostCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The delegate is torn down before the superclass finishes destruction.
        mDelegate.onDestroy()
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // If the delegate returns true, the short-circuit skips normal dispatch; super delivers
        // the event only on false.
        return mDelegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        mDelegate.onBackPressed()
    }

    override fun onBackPressedSupport() {
        mDelegate.onBackPressedSupport()
    }

    /**
     * 获取设置的全局动画
     *
     * @return FragmentAnimator
     */
    override fun getFragmentAnimator(): FragmentAnimator {
        return mDelegate.getFragmentAnimator()
    }

    /**
     * 设置Fragment内的全局动画
     */
    override fun setFragmentAnimator(fragmentAnimator: FragmentAnimator) {
        mDelegate.setFragmentAnimator(fragmentAnimator)
    }

    /**
     * 构建Fragment转场动画
     *
     * @return FragmentAnimator对象
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }

    /**
     * 查找栈内Fragment对象
     *
     * @param fragmentClass 目标Fragment Class类型
     */
    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? {
        // Searches supportFragmentManager by class; null when no such fragment is on the stack.
        return SupportHelper.findFragment(supportFragmentManager, fragmentClass)
    }
}
