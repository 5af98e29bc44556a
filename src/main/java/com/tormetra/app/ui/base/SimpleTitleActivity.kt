/*
 * Activity base that puts a title bar with a back button above the subclass's layout. onCreate
 * inflates getLayout() and stacks the title bar above it in a vertical LinearLayout, which becomes
 * the content view. It then wires the back button, registers with LDApplication and calls
 * initEventAndData. mTvTitle and mIbtnBack are exposed so subclasses can set the title or change
 * back behaviour. onDestroy mirrors SimpleActivity: it clears subscriptions, unbinds and
 * unregisters.
 */
package com.tormetra.app.ui.base

import android.app.Activity
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.IntRange
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.tormetra.app.LDApplication
import com.tormetra.app.R
import com.tormetra.app.utils.ScreenUtils
import com.tormetra.app.utils.StatusBarUtil
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.disposables.CompositeDisposable

/**
 * activity 基类，在页面布局上方加入标题栏
 */
abstract class SimpleTitleActivity : SupportActivity() {

    /**
     * Runtime simple class name, so each subclass gets its own tag.
     */
    val TAG: String = javaClass.simpleName
    protected var mTvTitle: TextView? = null
    protected var mCompositeDisposable: CompositeDisposable? = null

    var mRootView: View? = null
    var mIbtnBack: ImageButton? = null
    var mLinearLayout: LinearLayout? = null
    var mViewTitleBar: View? = null
    private var unbinder: Unbinder? = null

    lateinit var mContext: Activity

    init {
        // Created at construction, so subscriptions can be added before onCreate runs.
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this
        // Inflated with no parent, so the layout_ attributes on the XML root are ignored; the
        // MATCH_PARENT params added later take their place.
        mRootView = layoutInflater.inflate(getLayout(), null)
        mLinearLayout = LinearLayout(this)

        if (mLinearLayout != null) {
            // The title bar layout must contain ibtnBack as an ImageButton and title as a
            // TextView; a view of another type throws here.
            mViewTitleBar = LayoutInflater.from(this).inflate(R.layout.ledu_title_lay, null)
            mIbtnBack = mViewTitleBar!!.findViewById<ImageButton>(R.id.ibtnBack)
            mTvTitle = mViewTitleBar!!.findViewById<TextView>(R.id.title)

            mLinearLayout!!.orientation = LinearLayout.VERTICAL
            mLinearLayout!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.MATCH_PARENT)
            mLinearLayout!!.addView(mViewTitleBar,
                                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                              LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                                        // The title bar is fixed at 44 dp, converted by
                                        // ScreenUtils.dip2px and truncated by toInt, so 131.9 px
                                        // becomes 131.
                                        this.height = ScreenUtils.dip2px(this@SimpleTitleActivity, 44f).toInt()
                                    })

            // Added second, so it sits below the title bar and fills the space left beneath it.
            mLinearLayout!!.addView(mRootView,
                                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                              LinearLayout.LayoutParams.MATCH_PARENT))
            setContentView(mLinearLayout)

            // onBackPressed is routed to the Fragmentation delegate in SupportActivity, so the
            // button behaves like the system back key.
            mIbtnBack!!.setOnClickListener { onBackPressed() }
        }
        else {
            setContentView(getLayout())
        }
        unbinder = ButterKnife.bind(this)

        LDApplication.instance.addActivity(this)

        // Called only after the content view exists, so subclasses can use mTvTitle and mRootView
        // here.
        initEventAndData()

    }

    override fun onDestroy() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
            mCompositeDisposable = null
        }
        super.onDestroy()
        // Relies on onCreate having set unbinder; otherwise !! throws.
        unbinder!!.unbind()
        LDApplication.instance.removeActivity(this)
    }

    protected abstract fun getLayout(): Int
    protected abstract fun setLayout(@LayoutRes layout: Int)

    protected abstract fun initEventAndData()

    protected fun setStatusBarColor(@ColorInt color: Int) {
        setStatusBarColor(color, StatusBarUtil.DEFAULT_STATUS_BAR_ALPHA)
    }


    fun setStatusBarColor(@ColorInt color: Int, @IntRange(from = 0, to = 255) statusBarAlpha: Int) {
        StatusBarUtil.setColorForSwipeBack(this, color, statusBarAlpha)
    }

    fun <T> bindToLife(): LifecycleTransformer<T> {
        // Ends a stream at the lifecycle event matching the point where it was bound.
        return this.bindToLifecycle<T>()
    }
}
