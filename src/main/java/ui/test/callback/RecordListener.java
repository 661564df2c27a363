/*
 * Receives a list of test records, a score string and a first-page flag.
 */
package ui.test.callback;

import com.dj.djmshare.ui.test.bean.TestRecordData;

import java.util.List;

public interface RecordListener {
    void onRecordsLoaded(List<TestRecordData> records, String allScore, boolean isFirstPage);
}
