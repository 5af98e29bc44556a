// Stand-in for MNScanner's com.google.zxing.client.android.other.MNScanCallback: receives the scan result
// (resultCode 0 success, 1 error, 2 cancelled; see MNScanManager).
package com.google.zxing.client.android.other;

import android.content.Intent;

public interface MNScanCallback {
    void onActivityResult(int resultCode, Intent data);
}
