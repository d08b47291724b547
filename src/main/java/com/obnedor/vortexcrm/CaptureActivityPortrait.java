package com.obnedor.vortexcrm;

// The zxing scanner's capture screen, held in portrait by the manifest
public class CaptureActivityPortrait extends com.journeyapps.barcodescanner.CaptureActivity {
}
