/*
 * Runs RecordUploader against StandInServer. A new record is saved, its cid is stored, and the
 * ended run updates the same row. A save that fails, or that gets an empty reply, stores no_ok and
 * keeps the record in the temporary table for a later upload. setUp installs fresh StandIns and
 * builds one record before each test.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.PrefsHelper;
import app.util.RecordDbHelper;

import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class RecordUploaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private DjmOperationRecord record;

    @Before
    public void setUp() {
        server = StandIns.install();
        record = new DjmOperationRecord();
        record.setClientname("Liu Yang");
        record.setDeviceid("X07000001");
        record.setDevicecode("X07");
        record.setTime("60");
    }

    /** uploadTemporaryRecords reads the table on its own thread: wait for the request it sends. */
    private void awaitCall(String path) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, until the request reaches the
        // server, then settles StandIns so the reply is handled before the asserts.
        for (int i = 0; i < 500 && server.last(path) == null; i++) {
            Thread.sleep(10);
        }
        StandIns.settle();
    }

    private int pending() {
        // Counts rows in the temporary table; the tests expect 1 after a save and 0 once the
        // record is closed or re-sent.
        return new RecordDbHelper().queryRecords("jkxw_qgd_table_temporary_1").size();
    }

    @Test
    public void aNewRecordIsSavedThenUpdatedWhenTheRunEnds() throws Exception {
        RecordUploader.uploadNewRecord(context, record);
        StandIns.settle();
        JsonObject saved = server.find("records", "clientname", "Liu Yang");
        assertNotNull(saved);
        // The cid the server gave the saved row is stored under record_cid for the later update.
        assertEquals(saved.get("cid").getAsString(), PrefsHelper.getString2("record_cid"));
        // The record also stays in the temporary table until the run ends.
        assertEquals(1, pending());

        record.setTime("600");
        RecordUploader.syncRecord(context, record);
        awaitCall("/record/newUpdateRecordById");
        // saved is the row found earlier; the update by id is expected to show on it as the new
        // time and endtag 1.
        assertEquals("600", saved.get("time").getAsString());
        assertEquals("1", saved.get("endtag").getAsString());
        assertEquals(0, pending());
    }

    @Test
    public void aRecordTheServerMissedIsKeptAndSavedLater() throws Exception {
        // Loopback port 9 is expected to refuse connections, so the save fails before reaching any
        // server.
        OkHttpUtils.initClient(StandIns.client("http://127.0.0.1:9"));
        RecordUploader.uploadNewRecord(context, record);
        StandIns.settle();
        assertEquals("no_ok", PrefsHelper.getString2("record_cid"));
        assertEquals(1, pending());
        assertTrue(server.rows("records").size() == 2);

        // Installing again restores a client that reaches StandInServer, so the retry can succeed.
        StandIns.install();
        RecordUploader.uploadTemporaryRecords(context);
        awaitCall("/record/newSaveGestationRecord");
        // The re-sent record arrives already closed, with endtag 1.
        assertEquals("1", server.find("records", "clientname", "Liu Yang").get("endtag").getAsString());
        assertEquals(0, pending());
    }

    /** The save is answered with an empty body: the record is kept to be saved again later. */
    @Test
    public void aRecordWhoseSaveGetsAnEmptyReplyIsKept() {
        // An interceptor answers every request with 200 and an empty JSON body, without any
        // server.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "")).build()).build());
        RecordUploader.uploadNewRecord(context, record);
        StandIns.settle();
        // An empty body counts as a failure: record_cid becomes no_ok and the record is kept.
        assertEquals("no_ok", PrefsHelper.getString2("record_cid"));
        assertEquals(1, pending());
    }
}
