// Stand-in for Android-PickerView's TimePickerView: year / month / day wheels (the framework DatePicker
// in spinner mode), starting at today; confirm reports that day at 00:00.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private DatePicker mDatePicker;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    protected View createWheels(Context context) {
        // Widget.DatePicker selects the spinner mode without the calendar.
        mDatePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        return mDatePicker;
    }

    @Override
    protected void returnData(View clickView) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        mPickerOptions.timeSelectListener.onTimeSelect(calendar.getTime(), clickView);
    }
}
