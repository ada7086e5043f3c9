/*
 * Subclasses the ZXing CaptureActivity without changing its behavior, giving SetServerActivity a
 * scanner class to pass to setCaptureActivity.
 */
package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
