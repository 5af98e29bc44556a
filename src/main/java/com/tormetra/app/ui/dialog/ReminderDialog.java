/*
 * Builds and shows a centered alert dialog from a custom layout, with an optional title, message,
 * extra view and one or two buttons. The setters only store values and return this for chaining.
 * create() inflates the layout and applies those values. show() calls create() when needed, then
 * sizes the window to five sixths of the screen width and installs the inflated view.
 */
package com.tormetra.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormetra.app.R;
import com.tormetra.app.utils.ScreenUtils;

/**
 * 温馨提示类型
 */

public class ReminderDialog {
    private AlertDialog mAlertDialog;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private TextView mPositiveButton;
    private TextView mNegativeButton;
    private View mRootView;

    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private boolean isMessageCenter = false;

    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;

    private CharSequence mPositiveText;
    private CharSequence mNegativeText;

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public ReminderDialog(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public ReminderDialog setTitle(CharSequence title) {
        // The title is trimmed here, so a null title throws a NullPointerException and a
        // whitespace-only title ends up empty and hidden.
        mTitle = title.toString().trim();
        return this;
    }

    public ReminderDialog setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    /**
     * Same as setMessage, but also makes create() center the message text.
     */
    public ReminderDialog setMessageCenter(CharSequence message) {
        mMessage = message;
        isMessageCenter = true;
        return this;
    }

    public ReminderDialog addView(View view) {
        mView = view;
        return this;
    }

    public ReminderDialog setPositiveButton(String text,
                                            View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public ReminderDialog setNegativeButton(String text,
                                            View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public ReminderDialog setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    public ReminderDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public AlertDialog create() {
        // 获取Dialog布局
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mRootView = mLayoutInflater.inflate(R.layout.dialog_new_simple, null);

        // 获取自定义Dialog布局中的控件
        TextView tvTitle = mRootView
                .findViewById(R.id.dialog_reminder_tv_title);
        TextView tvMessage = mRootView
                .findViewById(R.id.dialog_reminder_tv_message);
        mPositiveButton = mRootView.findViewById(R.id.dialog_reminder_btn_positive);
        mNegativeButton = mRootView.findViewById(R.id.dialog_reminder_btn_negative);

        FrameLayout secondBody = mRootView.findViewById(R.id.ll_second_body);
        // Only the last view passed to addView before create() is placed in the second body frame.
        if(mView != null) {
            secondBody.addView(mView);
        }

        // 判断是否有标题
        if (!TextUtils.isEmpty(mTitle)) {
            // Title and message are only made visible when non-empty, so a title of "  " is
            // trimmed to nothing and not shown.
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(mMessage);
            // 设置message文字居中显示
            if(isMessageCenter) {
                tvMessage.setGravity(Gravity.CENTER);
            }
        }

        // The positive button is always configured, even with null text, and without a listener
        // its click just dismisses the dialog.
        mPositiveButton.setText(mPositiveText);
        if (mPositiveListener != null) {
            mPositiveButton.setOnClickListener(mPositiveListener);
        } else {
            mPositiveButton.setOnClickListener(new NullListener());
        }

        // The negative button is only shown when it has text, and then falls back to
        // dismiss-on-click in the same way.
        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(mNegativeText);
            if (mNegativeListener != null) {
                mNegativeButton.setOnClickListener(mNegativeListener);
            } else {
                mNegativeButton.setOnClickListener(new NullListener());
            }
        }

        mAlertDialog.setCancelable(mCancelable);
        mAlertDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        return mAlertDialog;
    }

    public ReminderDialog show() {
        // A dialog from an earlier create() is shown as is, so setter changes made after create()
        // are not applied.
        if (mAlertDialog != null) {
            mAlertDialog.show();
        } else {
            AlertDialog ad = create();
            ad.show();
        }

        // Window setup runs after show() because AlertDialog installs its own content when first
        // shown, and setting the inflated view afterwards replaces it.
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // For example, a screen width of 1080 gives 1080 * 5 / 6 = 900.
        lp.width = ScreenUtils.INSTANCE.getScreenW(mContext) * 5 / 6;
        window.setAttributes(lp);
        window.setContentView(mRootView);
        window.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
        lp.gravity = Gravity.CENTER;
        return this;
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public AlertDialog getRealDialog() {
        return mAlertDialog;
    }

    /**
     * Default click handler for buttons without a listener; it dismisses the dialog of the
     * enclosing instance.
     */
    class NullListener implements View.OnClickListener {
        public void onClick(View v) {
            dismiss();
        }
    }
}
