// Stand-in for Android-PickerView's OptionsPickerView: one wheel (a framework NumberPicker) over the
// items' toString(), with coloured lines around the centre row; confirm reports the position.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mOptions1Items = new ArrayList<T>();
    private NumberPicker mWheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** Items of the wheel; the position set by setSelectOptions is selected. */
    public void setPicker(List<T> optionsItems) {
        mOptions1Items = optionsItems;
        if (mWheel != null) fillWheel();
    }

    private void fillWheel() {
        String[] labels = new String[mOptions1Items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(mOptions1Items.get(i));
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(labels.length - 1);
        mWheel.setDisplayedValues(labels);
        mWheel.setValue(mPickerOptions.option1);
        mWheel.setWrapSelectorWheel(false);
    }

    @Override
    protected View createWheels(Context context) {
        mWheel = new NumberPicker(context);
        mWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // no typing into the wheel
        if (Build.VERSION.SDK_INT >= 29) {
            mWheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    mPickerOptions.textSizeContent, context.getResources().getDisplayMetrics()));
            mWheel.setSelectionDividerHeight(0); // replaced by the coloured lines below
        }
        mWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mPickerOptions.optionsSelectChangeListener != null) {
                    // This stub has a single wheel, so options2 and options3 are always 0 here.
                    // The library's OptionsPickerView passes the current positions of its second
                    // and third wheels when it is given those levels.
                    mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(newVal, 0, 0);
                }
            }
        });
        fillWheel();
        if (Build.VERSION.SDK_INT < 29) return mWheel; // the platform's own dividers stay

        // The wheel shows three rows, the selected one in the middle third.
        final Paint divider = new Paint();
        divider.setColor(mPickerOptions.dividerColor);
        divider.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                float third = getHeight() / 3f;
                canvas.drawLine(0, third, getWidth(), third, divider);
                canvas.drawLine(0, 2 * third, getWidth(), 2 * third, divider);
            }
        };
        frame.addView(mWheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    @Override
    protected void returnData(View clickView) {
        // Confirm likewise always reports 0 for the second and third levels, while the library's
        // picker can show up to three wheels and reports each position.
        mPickerOptions.optionsSelectListener.onOptionsSelect(mWheel.getValue(), 0, 0, clickView);
    }
}
