// Stand-in for Android-PickerView's OnOptionsSelectListener: the positions confirmed in an OptionsPickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** Selected positions of the three levels (levels not shown are 0); v is the view passed to show(). */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
