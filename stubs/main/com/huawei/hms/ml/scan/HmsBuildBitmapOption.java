// Stands in for HMS Scan Kit's HmsBuildBitmapOption (com.huawei.hms:scan), which no registry serves:
// the type of ScanUtil.buildBitmap's options argument. The app always passes null (the defaults).
package com.huawei.hms.ml.scan;

/**
 * Empty here. Scan Kit's version builds its options through a Creator.
 */
public class HmsBuildBitmapOption {
}
