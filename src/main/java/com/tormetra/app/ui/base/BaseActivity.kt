/*
 * Wraps each screen's content layout under a shared 44 dp title bar with a back button, sets up
 * swipe-to-go-back, and switches a MultiStateView between loading, content and error states when
 * asked. onCreate fixes the order: the swipe helper is built, the views are inflated and composed,
 * then the subclass supplies its state view, binds its views, gets its presenter attached and
 * loads its data. Presenters call the BaseView methods to change what is shown. The retry button
 * on the error view and onDestroy share mHandler for delayed work.
 */
package com.tormetra.app.ui.base

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorInt
import android.support.annotation.IntRange
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper

import com.kennyc.view.MultiStateView
import com.tormetra.app.R
import com.tormetra.app.utils.ScreenUtils
import com.tormetra.app.utils.StatusBarUtil
import com.trello.rxlifecycle2.LifecycleTransformer

import kotlin.jvm.JvmField

abstract class BaseActivity<T : BaseContract.BasePresenter> : SupportActivity(),
    BaseContract.BaseView, IBase, BGASwipeBackHelper.Delegate,
    MultiStateView.StateListener {
    val TAG = javaClass.simpleName

    /**
     * Must be set no later than bindView in onCreate, because attachView runs right after it; if
     * it is still null then, no presenter is attached.
     */
    @JvmField
    var mPresenter: T? = null
    /**
     * 状态布局
     */
    private var mSimpleMultiStateView: MultiStateView? = null
    /**
     * 滑动返回帮助类
     */
    lateinit var mSwipeBackHelper: BGASwipeBackHelper
    /**
     * 通用标题栏
     */
    var mIbtnBack: ImageButton? = null

    var mLinearLayout: LinearLayout? = null

    var mViewTitleBar: View? = null
    /**
     * 加载信息对话框
     */
    lateinit var mLoadingDialog: Dialog

    protected var mTvTitle:TextView? = null


    private lateinit var mRootView: View
    /**
     * Created along with the activity, so it posts to the thread that constructs the activity; the
     * retry delay runs through it.
     */
    protected var mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The swipe helper is created before super.onCreate, so mSwipeBackHelper is already set
        // when the superclass's creation work runs.
        initSwipeBackFinish()
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the root's own layout params are dropped and contentParams
        // supplies them when it is added below the title bar.
        mRootView = layoutInflater.inflate(getContentLayout(), null)
        mLinearLayout = LinearLayout(this)
        if (mLinearLayout != null){
            mViewTitleBar = LayoutInflater.from(this).inflate(R.layout.ledu_title_lay, null)
            mIbtnBack = mViewTitleBar!!.findViewById<ImageButton>(R.id.ibtnBack)
            mTvTitle = mViewTitleBar!!.findViewById<TextView>(R.id.title)
            mLinearLayout!!.setOrientation(LinearLayout.VERTICAL)
            val rootParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            mLinearLayout!!.setLayoutParams(rootParams)
            val titleParams = LinearLayout.LayoutParams(MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The title bar height is fixed at 44 dp, which ScreenUtils converts to pixels for
            // this screen.
            titleParams.height = ScreenUtils.dip2px(this, 44f).toInt()
            mLinearLayout!!.addView(mViewTitleBar, titleParams)
            // In the vertical layout, MATCH_PARENT height after the fixed title bar makes the
            // content fill the remaining space.
            val contentParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            mLinearLayout!!.addView(mRootView, contentParams);
            setContentView(mLinearLayout!!)
            mIbtnBack!!.setOnClickListener {
                onBackPressed()
            }
        }else{
            setContentView(mRootView)
        }
        // Fetched before bindView; a subclass returning null gets no state switching, since every
        // state method uses a null-safe call.
        mSimpleMultiStateView = getSimpleMultiStateView()
        // bindView receives the inflated content view, not the wrapping LinearLayout, so
        // subclasses find their views under it.
        bindView(mRootView, savedInstanceState)
        attachView()
        initStateView()
        initData()
    }

    /**
     * 绑定presenter
     */
    private fun attachView() {
        mPresenter?.attachView(this)
    }

    /**
     * 初始化状态视图
     */
    private fun initStateView() {
        mSimpleMultiStateView?.setStateListener(this)
        mSimpleMultiStateView?.apply {
            // 错误视图中点击重试
            getView(MultiStateView.VIEW_STATE_ERROR)?.findViewById<View>(R.id.retry_bt)?.setOnClickListener {
                mSimpleMultiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
                // The retry button shows loading for a fixed 3000 ms, switches to content and then
                // calls onRetry, whether or not the reload succeeds. onDestroy drops a pending one.
                mHandler.postDelayed({
                    mSimpleMultiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
                    onRetry()
                }, 3000)
            }

        }
    }


    /**
     * 初始化滑动返回
     */
    private fun initSwipeBackFinish() {
        // Passing this twice makes the activity both the host and the Delegate whose callbacks are
        // overridden below.
        mSwipeBackHelper = BGASwipeBackHelper(this, this)

        // 设置滑动返回是否可用
        mSwipeBackHelper.setSwipeBackEnable(true)
        // 设置是否仅仅跟踪左侧边缘的滑动返回
        mSwipeBackHelper.setIsOnlyTrackingLeftEdge(false)
        // 设置是否是微信滑动返回样式
        mSwipeBackHelper.setIsWeChatStyle(false)
        // 设置阴影资源 id
        mSwipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow)
        // 设置是否显示滑动返回的阴影效果
        mSwipeBackHelper.setIsNeedShowShadow(true)
        // 设置阴影区域的透明度是否根据滑动的距离渐变
        mSwipeBackHelper.setIsShadowAlphaGradient(true)
        // 设置触发释放后自动滑动返回的阈值
        mSwipeBackHelper.setSwipeBackThreshold(0.3f)
    }


    /**
     * Returning true keeps swipe-back on for every subclass that does not override this.
     */
    override fun isSupportSwipeBack(): Boolean {
        return true
    }

    /**
     * 设置状态栏颜色
     */
    protected fun setStatusBarColor(@ColorInt color: Int) {
        // Uses StatusBarUtil's default alpha, so callers need to give only the color.
        setStatusBarColor(color, StatusBarUtil.DEFAULT_STATUS_BAR_ALPHA)
    }

    /**
     * 设置状态栏颜色和透明度
     */
    fun setStatusBarColor(@ColorInt color: Int, @IntRange(from = 0, to = 255) statusBarAlpha: Int) {
        StatusBarUtil.setColorForSwipeBack(this, color, statusBarAlpha)
    }

    override fun showLoading() {
        mSimpleMultiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
    }

    override fun showSuccess() {
        mSimpleMultiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
    }

    override fun showError() {
        mSimpleMultiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
    }


    override fun showNoNet() {
        mSimpleMultiStateView?.viewState = -1
    }

    override fun onRetry() {

    }

    override fun <T : Any?> bindToLife(): LifecycleTransformer<T> {
        // Delegates to the superclass's lifecycle binding, so streams composed with it end with
        // this activity's lifecycle.
        return this.bindToLifecycle()
    }


    override fun onStateChanged(viewState: Int) {

    }

    override fun onSwipeBackLayoutSlide(slideOffset: Float) {

    }

    override fun onSwipeBackLayoutCancel() {

    }

    override fun onSwipeBackLayoutExecuted() {
        // Runs once a released swipe has passed the threshold; the helper then carries out the
        // backward navigation.
        mSwipeBackHelper.swipeBackward()
    }

    protected fun toast(message: String) {
        // Every message uses Toast.LENGTH_LONG with the activity as context.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // Passing null clears every pending callback and message on mHandler, not just the retry.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        // Detaching comes after super.onDestroy, so the presenter keeps its view during the
        // superclass's teardown.
        mPresenter?.detachView()
    }


}
