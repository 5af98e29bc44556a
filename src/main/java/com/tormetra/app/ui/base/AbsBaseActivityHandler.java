/*
 * Message handler base that holds its target only through a weak reference and passes each message
 * to subclasses through onMessageExecute. If the target has been collected, or is an Activity
 * reported destroyed on API 17 and later, every pending callback and message is dropped instead.
 */
package com.tormetra.app.ui.base;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class AbsBaseActivityHandler<T> extends Handler {

    private final WeakReference<T> mTargetRef;

    public AbsBaseActivityHandler(T activity) {
        this.mTargetRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        T target = mTargetRef.get();
        if (target == null) {
            removeCallbacksAndMessages(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && target instanceof Activity
                && ((Activity) target).isDestroyed()) {
            removeCallbacksAndMessages(null);
        } else {
            onMessageExecute(target, msg);
        }
    }

    protected abstract void onMessageExecute(T target, Message msg);
}
