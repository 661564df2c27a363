// Stands in for HMS Scan Kit's HmsScanBase (com.huawei.hms:scan), which no registry serves: the
// code-type constant the app passes to ScanUtil.buildBitmap.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
