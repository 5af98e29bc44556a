// Stand-in for Android-PickerView's BasePickerView: a bottom panel (cancel, title, confirm above the
// wheels) in a full-screen dialog whose mask dismisses it; confirm reports the selection.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    private Dialog mDialog;
    private View mClickView;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
    }

    /** The wheels shown under the title bar; built on the first show(). */
    protected abstract View createWheels(Context context);

    /** Passes the current selection to the listener; clickView is the view given to show(). */
    protected abstract void returnData(View clickView);

    /** Opens the picker; v is handed back to the select listener. The selection is kept between shows. */
    public void show(View v) {
        mClickView = v;
        if (mDialog == null) mDialog = createDialog();
        mDialog.show();
    }

    private Dialog createDialog() {
        Context c = mPickerOptions.context;
        final Dialog dialog = new Dialog(c, android.R.style.Theme_Translucent_NoTitleBar);
        float dp = c.getResources().getDisplayMetrics().density;
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barText(c, "取消", 0xFF2C7CF6, dp);
        TextView title = barText(c, mPickerOptions.textContentTitle, Color.BLACK, dp);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(c, "确定", 0xFF2C7CF6, dp);
        bar.addView(cancel, wrap, match);
        bar.addView(title, new LinearLayout.LayoutParams(0, wrap, 1f));
        bar.addView(submit, wrap, match);

        LinearLayout panel = new LinearLayout(c);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true); // taps on the panel do not reach the mask
        panel.addView(bar, match, (int) (44 * dp));
        panel.addView(createWheels(c), match, wrap);

        FrameLayout mask = new FrameLayout(c);
        mask.setBackgroundColor(mPickerOptions.outSideColor);
        mask.addView(panel, new FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM));

        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        mask.setOnClickListener(dismiss);
        cancel.setOnClickListener(dismiss);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData(mClickView);
                dialog.dismiss();
            }
        });
        dialog.setContentView(mask);
        return dialog;
    }

    private static TextView barText(Context c, String text, int color, float dp) {
        TextView tv = new TextView(c);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        return tv;
    }
}
