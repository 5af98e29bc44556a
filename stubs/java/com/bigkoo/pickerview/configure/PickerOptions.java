// Stand-in for Android-PickerView's PickerOptions: the settings a builder hands to its picker view.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public String textContentTitle = "";
    public int textSizeContent = 18; // sp
    public int dividerColor = 0xFFD5D5D5;
    public int option1;
    public int outSideColor = 0x60000000; // the mask around the picker panel

    public PickerOptions(Context context) {
        this.context = context;
    }
}
