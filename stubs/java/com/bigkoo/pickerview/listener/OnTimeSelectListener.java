// Stand-in for Android-PickerView's OnTimeSelectListener: the date confirmed in a TimePickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** v is the view passed to show(). */
    void onTimeSelect(Date date, View v);
}
