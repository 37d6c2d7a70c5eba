/*
 * Supplies CaptureActivity with its scanner view from a custom layout instead of the default one,
 * and turns the viewfinder's laser line off before handing the view back.
 */
package com.garnelor.kumpooldriverapp.activity;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;

public class CustomScannerActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(LayoutIds.customScannerActivity);
        DecoratedBarcodeView barcodeScannerView = findViewById(ViewIds.barcodeScanner);

        barcodeScannerView.getViewFinder().setLaserVisibility(false);

        return barcodeScannerView;
    }
}
