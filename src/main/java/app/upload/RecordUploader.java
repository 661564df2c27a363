/*
 * Sends device operation records to a remote record service and keeps a local copy so that failed
 * or unfinished uploads can be retried. uploadNewRecord posts a new record, writes the returned
 * server id (or the marker "no_ok" when the save fails) to the shared preference key record_cid
 * and onto the record, and then inserts the record into the local database. syncRecord rewrites
 * the local row and starts a background pass. That pass reads every row of the temporary table and
 * hands each one to uploadRecord. uploadRecord marks the operation as finished and then either
 * saves the record again (cid "no_ok") or updates it by cid, deleting the local row only when the
 * server reports success. In the shown code, record_cid is written only by uploadNewRecord, and
 * syncRecord does nothing until that key has a value.
 */
package app.upload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.RecordDbHelper;

import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.SaveRecordMsg;
import com.dj.djmshare.ui.record.bean.UpdateRecordMsg;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 记录数据上传管理
 */
public class RecordUploader {

    /**
     * The class declares no fields and every method is static, so an instance carries no state;
     * all calls can go through the class name.
     */
    public RecordUploader() {
    }

    /**
     * 第一次新增记录传到服务器
     */
    public static void uploadNewRecord(final Context context, final DjmOperationRecord record) {
        // Called once, when an operation record is first created. The record is posted to the save
        // endpoint, and the local insert happens inside the network callback, so it runs only
        // after a reply or an error arrives. The method itself returns before that.
        LogUtil.infoDetail("阿明操作记录", "第一次上传操作记录到服务器");

        try {
            // The log label calls the local copy a temporary table; rows placed there are what
            // uploadTemporaryRecords later reads back and re-sends.
            LogUtil.infoDetail("TAG", "----- saveRecord2DB --------------- 第一次上传操作记录到服务器，并存本地临时表 -------------------------- ");
            // 修改完成标签
            if (TextUtils.isEmpty(record.getLogEndTag())) {
                // TextUtils.isEmpty treats both null and "" as empty, so a new record without an
                // end tag is sent as "0". The log labels below read this as "not finished".
                // uploadRecord later overwrites it with "1".
                record.setLogEndTag("0");
            }
            // The dump below lists the same fields that are sent as form parameters. The labels
            // marked 不能为空 name fields the server expects to be non-empty, but nothing in this
            // method checks them before sending.
            LogUtil.infoDetail("TAG", "----- _id --------------- 本地主键id -------------------------- " + record.get_id());
            LogUtil.infoDetail("TAG", "----- cid --------------- 日志id（不能为空）------------------- " + record.getCid());
            LogUtil.infoDetail("TAG", "----- customerID -------- 客户ID（不能为空）------------------- " + record.getCustomerID());
            LogUtil.infoDetail("TAG", "----- ordernumber ------- 订单消费码（不能为空）--------------- " + record.getOrdernumber());
            LogUtil.infoDetail("TAG", "----- optionname -------- 操作师名称（不能为空）--------------- " + record.getOptionname());
            LogUtil.infoDetail("TAG", "----- opid -------------- 操作师ID（不能为空）----------------- " + record.getOpid());
            LogUtil.infoDetail("TAG", "----- clientname -------- 客户姓名（不能为空）----------------- " + record.getClientname());
            LogUtil.infoDetail("TAG", "----- shopid ------------ 门店id（不能为空）------------------- " + record.getShopid());
            LogUtil.infoDetail("TAG", "----- number ------------ 耗材编号（不能为空）----------------- " + record.getNumber());
            LogUtil.infoDetail("TAG", "----- probeid ----------- 探头Id ------------------------------ " + record.getProbeid());
            LogUtil.infoDetail("TAG", "----- time -------------- 操作时长 ---------------------------- " + record.getTime());
            LogUtil.infoDetail("TAG", "----- date -------------- 日期 -------------------------------- " + record.getDate());
            LogUtil.infoDetail("TAG", "----- power ------------- 能量选择 ---------------------------- " + record.getPower());
            LogUtil.infoDetail("TAG", "----- temperature ------- 温度 -------------------------------- " + record.getTemperature());
            LogUtil.infoDetail("TAG", "----- temperatureRecord - 温度记录 ---------------------------- " + record.getTemperatureRecord());
            LogUtil.infoDetail("TAG", "----- deviceid ---------- 设备Id（不能为空）------------------- " + record.getDeviceid());
            LogUtil.infoDetail("TAG", "----- devicecode -------- 设备碥码（不能为空）----------------- " + record.getDevicecode());
            LogUtil.infoDetail("TAG", "----- record ------------ 日志记录 ---------------------------- " + record.getRecord());
            LogUtil.infoDetail("TAG", "----- project ----------- 0 冶，1 消 -------------------------- " + record.getProject());
            LogUtil.infoDetail("TAG", "----- level ------------- 档位 -------------------------------- " + record.getLevel());
            LogUtil.infoDetail("TAG", "----- vacuo ------------- 真空度 ------------------------------ " + record.getVacuo());
            LogUtil.infoDetail("TAG", "----- location ---------- 部位 -------------------------------- " + record.getLocation());
            LogUtil.infoDetail("TAG", "----- powerRecord ------- 能量记录 ---------------------------- " + record.getPowerRecord());
            LogUtil.infoDetail("TAG", "----- cycle ------------- 能量周期 ---------------------------- " + record.getCycle());
            LogUtil.infoDetail("TAG", "----- mode -------------- 模式 -------------------------------- " + record.getMode());
            LogUtil.infoDetail("TAG", "----- remark ------------ 备注 -------------------------------- " + record.getRemark());
            LogUtil.infoDetail("TAG", "----- program ----------- 程序 -------------------------------- " + record.getProgram());
            LogUtil.infoDetail("TAG", "----- pressureRecord ---- 压力记录 ---------------------------- " + record.getPressureRecord());
            LogUtil.infoDetail("TAG", "----- puissance --------- 功率 -------------------------------- " + record.getPuissance());
            LogUtil.infoDetail("TAG", "----- LogTag ------------ 是否是同一个订单操作（传时间戳）----- " + record.getLogTag());
            LogUtil.infoDetail("TAG", "----- LogEndTag --------- 该次订单操作是否结束（0-否 1-是）---- " + record.getLogEndTag());


            // Form POST to the save endpoint. cid is not among the parameters because no server id
            // exists yet; the id comes back in the reply and is read in onResponse. Connect, read
            // and write timeouts are each 20000 ms, i.e. 20 seconds.
            OkHttpUtils
                    .post()
                    .url("https://records.example/record/newSaveGestationRecord")
                    .addParams("customerID", record.getCustomerID())
                    .addParams("ordernumber", record.getOrdernumber())
                    .addParams("optionname", record.getOptionname())
                    .addParams("opid", record.getOpid())
                    .addParams("clientname", record.getClientname())
                    .addParams("shopid", record.getShopid())
                    .addParams("number", record.getNumber())
                    .addParams("probeid", record.getProbeid())
                    .addParams("time", record.getTime())
                    .addParams("date", record.getDate())
                    .addParams("power", record.getPower())
                    .addParams("temperature", record.getTemperature())
                    .addParams("temperatureRecord", record.getTemperatureRecord())
                    .addParams("deviceid", record.getDeviceid())
                    .addParams("devicecode", record.getDevicecode())
                    .addParams("record", record.getRecord())
                    .addParams("project", record.getProject())
                    .addParams("level", record.getLevel())
                    .addParams("vacuo", record.getVacuo())
                    .addParams("location", record.getLocation())
                    .addParams("powerRecord", record.getPowerRecord())
                    .addParams("cycle", record.getCycle())
                    .addParams("mode", record.getMode())
                    .addParams("remark", record.getRemark())
                    .addParams("program", record.getProgram())
                    .addParams("pressureRecord", record.getPressureRecord())
                    .addParams("puissance", record.getPuissance())
                    .addParams("LogTag", record.getLogTag())
                    .addParams("LogEndTag", record.getLogEndTag())

                    .build()
                    .connTimeOut(20000)
                    .readTimeOut(20000)
                    .writeTimeOut(20000)
                    .execute(new StringCallback() {

                        // Runs when the request itself fails, so no server id was received.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.infoDetail("TAG", "record-------onError----------" + e);

                            // 保存失败，给假id，保存本地
                            PrefsHelper.putString("record_cid", "no_ok");
                            // The cid is read back from preferences instead of being set directly,
                            // so the record and the shared record_cid key hold the same value.
                            // Here that value is "no_ok", which makes uploadRecord take its save
                            // branch for this row later.
                            record.setCid(PrefsHelper.getString2("record_cid"));
                            // 保存到本地
                            RecordDbHelper dbHelper = new RecordDbHelper();
                            // Storing the record even though the upload failed keeps it available
                            // for uploadTemporaryRecords to retry.
                            dbHelper.insertRecord(record);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.infoDetail("TAG", "record-------onResponse----------" + response);
                            try {
                                // savemsg stays null if Gson throws on a malformed body, and the
                                // check below then sends that case to the else branch.
                                SaveRecordMsg savemsg = null;
                                try {
                                    savemsg = new Gson().fromJson(response, SaveRecordMsg.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A reply the server marks as failed, or one that cannot be read,
                                // is handled like a network error: the cid becomes "no_ok", so the
                                // next upload retries the save.
                                if (savemsg != null && savemsg.isSuccess() && savemsg.getData() != null) {
                                    // On a successful reply, the server's record id becomes both
                                    // the shared record_cid and, through the read-back below, the
                                    // record's cid; later uploads then use the update endpoint
                                    // with this id.
                                    PrefsHelper.putString("record_cid", savemsg.getData().getGestationRecordId());

                                } else {
                                    PrefsHelper.putString("record_cid", "no_ok");

                                }
                                // Both branches end here, so the record is inserted locally
                                // whether or not the server accepted it. Example: a successful
                                // save with id "123" stores a local row with cid "123". That row
                                // stays until uploadRecord sends an update for it and gets success
                                // back.
                                record.setCid(PrefsHelper.getString2("record_cid"));
                                LogUtil.infoDetail("TAG", record.getCid());
                                RecordDbHelper dbHelper = new RecordDbHelper();
                                dbHelper.insertRecord(record);


                                // Logs the server's message text. Any exception thrown in this
                                // block, from parsing through the local insert, is caught by the
                                // outer catch and only printed.
                                LogUtil.infoDetail("TAG", savemsg.getMessages());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is being built or queued. In that case
            // neither callback runs, so nothing is stored locally and record_cid is left
            // unchanged.
            e.printStackTrace();
        }

    }




    /**
     * 保存数据到服务器
     */

    public static void uploadRecord(final Context context, DjmOperationRecord djmOperationRecord) {



        // 修改完成标签
        djmOperationRecord.setLogEndTag("1");


        // 上传到服务器，修改
        LogUtil.infoDetail("TAG", "----- updateRecord --------------- 上传操作记录到服务器 -------------------------- ");
        // LogEndTag was forced to "1" just above, before this dump and before either request. As a
        // result, every record sent from here reaches the server marked as finished, whatever tag
        // it had in the local table.
        LogUtil.infoDetail("TAG", "----- _id --------------- 本地主键id -------------------------- " + djmOperationRecord.get_id());
        LogUtil.infoDetail("TAG", "----- cid --------------- 日志id（不能为空）------------------- " + djmOperationRecord.getCid());
        LogUtil.infoDetail("TAG", "----- customerID -------- 客户ID（不能为空）------------------- " + djmOperationRecord.getCustomerID());
        LogUtil.infoDetail("TAG", "----- ordernumber ------- 订单消费码（不能为空）--------------- " + djmOperationRecord.getOrdernumber());
        LogUtil.infoDetail("TAG", "----- optionname -------- 操作师名称（不能为空）--------------- " + djmOperationRecord.getOptionname());
        LogUtil.infoDetail("TAG", "----- opid -------------- 操作师ID（不能为空）----------------- " + djmOperationRecord.getOpid());
        LogUtil.infoDetail("TAG", "----- clientname -------- 客户姓名（不能为空）----------------- " + djmOperationRecord.getClientname());
        LogUtil.infoDetail("TAG", "----- shopid ------------ 门店id（不能为空）------------------- " + djmOperationRecord.getShopid());
        LogUtil.infoDetail("TAG", "----- number ------------ 耗材编号（不能为空）----------------- " + djmOperationRecord.getNumber());
        LogUtil.infoDetail("TAG", "----- probeid ----------- 探头Id ------------------------------ " + djmOperationRecord.getProbeid());
        LogUtil.infoDetail("TAG", "----- time -------------- 操作时长 ---------------------------- " + djmOperationRecord.getTime());
        LogUtil.infoDetail("TAG", "----- date -------------- 日期 -------------------------------- " + djmOperationRecord.getDate());
        LogUtil.infoDetail("TAG", "----- power ------------- 能量选择 ---------------------------- " + djmOperationRecord.getPower());
        LogUtil.infoDetail("TAG", "----- temperature ------- 温度 -------------------------------- " + djmOperationRecord.getTemperature());
        LogUtil.infoDetail("TAG", "----- temperatureRecord - 温度记录 ---------------------------- " + djmOperationRecord.getTemperatureRecord());
        LogUtil.infoDetail("TAG", "----- deviceid ---------- 设备Id（不能为空）------------------- " + djmOperationRecord.getDeviceid());
        LogUtil.infoDetail("TAG", "----- devicecode -------- 设备碥码（不能为空）----------------- " + djmOperationRecord.getDevicecode());
        LogUtil.infoDetail("TAG", "----- record ------------ 日志记录 ---------------------------- " + djmOperationRecord.getRecord());
        LogUtil.infoDetail("TAG", "----- project ----------- 0 冶，1 消 -------------------------- " + djmOperationRecord.getProject());
        LogUtil.infoDetail("TAG", "----- level ------------- 档位 -------------------------------- " + djmOperationRecord.getLevel());
        LogUtil.infoDetail("TAG", "----- vacuo ------------- 真空度 ------------------------------ " + djmOperationRecord.getVacuo());
        LogUtil.infoDetail("TAG", "----- location ---------- 部位 -------------------------------- " + djmOperationRecord.getLocation());
        LogUtil.infoDetail("TAG", "----- powerRecord ------- 能量记录 ---------------------------- " + djmOperationRecord.getPowerRecord());
        LogUtil.infoDetail("TAG", "----- cycle ------------- 能量周期 ---------------------------- " + djmOperationRecord.getCycle());
        LogUtil.infoDetail("TAG", "----- mode -------------- 模式 -------------------------------- " + djmOperationRecord.getMode());
        LogUtil.infoDetail("TAG", "----- remark ------------ 备注 -------------------------------- " + djmOperationRecord.getRemark());
        LogUtil.infoDetail("TAG", "----- program ----------- 程序 -------------------------------- " + djmOperationRecord.getProgram());
        LogUtil.infoDetail("TAG", "----- pressureRecord ---- 压力记录 ---------------------------- " + djmOperationRecord.getPressureRecord());
        LogUtil.infoDetail("TAG", "----- puissance --------- 功率 -------------------------------- " + djmOperationRecord.getPuissance());
        LogUtil.infoDetail("TAG", "----- LogTag ------------ 是否是同一个订单操作（传时间戳）----- " + djmOperationRecord.getLogTag());
        LogUtil.infoDetail("TAG", "----- LogEndTag --------- 该次订单操作是否结束（0-否 1-是）---- " + djmOperationRecord.getLogEndTag());


        // The cid chooses the endpoint. "no_ok" means the first save never produced a server id,
        // so the full record is saved again. Any other value, including null (equals returns false
        // for null), goes to the update branch. Example: a record whose first save timed out has
        // cid "no_ok" and is re-posted to the save endpoint with LogEndTag "1".
        if ("no_ok".equals(djmOperationRecord.getCid())) {
            // 一开始失败，继续向服务器中添加

            try {
                // Save branch: the same parameters as uploadNewRecord without cid, because the
                // server has not yet assigned an id.
                LogUtil.infoDetail("阿明操作记录", "向服务器保存操作记录");

                // Same form fields and 20-second timeouts as the first save, so the server
                // receives an identical record shape whether or not the first attempt succeeded.
                OkHttpUtils
                        .post()
                        .url("https://records.example/record/newSaveGestationRecord")
                        .addParams("customerID", djmOperationRecord.getCustomerID())
                        .addParams("ordernumber", djmOperationRecord.getOrdernumber())
                        .addParams("optionname", djmOperationRecord.getOptionname())
                        .addParams("opid", djmOperationRecord.getOpid())
                        .addParams("clientname", djmOperationRecord.getClientname())
                        .addParams("shopid", djmOperationRecord.getShopid())
                        .addParams("number", djmOperationRecord.getNumber())
                        .addParams("probeid", djmOperationRecord.getProbeid())
                        .addParams("time", djmOperationRecord.getTime())
                        .addParams("date", djmOperationRecord.getDate())
                        .addParams("power", djmOperationRecord.getPower())
                        .addParams("temperature", djmOperationRecord.getTemperature())
                        .addParams("temperatureRecord", djmOperationRecord.getTemperatureRecord())
                        .addParams("deviceid", djmOperationRecord.getDeviceid())
                        .addParams("devicecode", djmOperationRecord.getDevicecode())
                        .addParams("record", djmOperationRecord.getRecord())
                        .addParams("project", djmOperationRecord.getProject())
                        .addParams("level", djmOperationRecord.getLevel())
                        .addParams("vacuo", djmOperationRecord.getVacuo())
                        .addParams("location", djmOperationRecord.getLocation())
                        .addParams("powerRecord", djmOperationRecord.getPowerRecord())
                        .addParams("cycle", djmOperationRecord.getCycle())
                        .addParams("mode", djmOperationRecord.getMode())
                        .addParams("remark", djmOperationRecord.getRemark())
                        .addParams("program", djmOperationRecord.getProgram())
                        .addParams("pressureRecord", djmOperationRecord.getPressureRecord())
                        .addParams("puissance", djmOperationRecord.getPuissance())
                        .addParams("LogTag", djmOperationRecord.getLogTag())
                        .addParams("LogEndTag", djmOperationRecord.getLogEndTag())
                        .build()
                        .connTimeOut(20000)
                        .readTimeOut(20000)
                        .writeTimeOut(20000)
                        .execute(new StringCallback() {

                            // On failure the local row is left untouched with cid "no_ok", so the
                            // next uploadTemporaryRecords pass tries the save again.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Only the error is logged; no retry is scheduled here, and
                                // retries depend on a later call to uploadTemporaryRecords.
                                LogUtil.infoDetail("TAG", "record-------onError----------" + e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // Unlike uploadNewRecord, this callback does not guard against a
                                // null parse result. A failed parse ends in the catch below, and
                                // the local row is kept.
                                LogUtil.infoDetail("TAG", "record-------onResponse----------" + response);
                                try {
                                    SaveRecordMsg savemsg = new Gson().fromJson(response, SaveRecordMsg.class);
                                    // Only a reply marked successful removes the local row. Any
                                    // other reply leaves the row in place for a later pass.
                                    if (savemsg.isSuccess()) {
                                        // 删除本地临时表
                                        RecordDbHelper dbHelper = new RecordDbHelper();
                                        // The row is deleted before the new id is copied onto the
                                        // in-memory record. The new cid is not written to
                                        // preferences or the database, so it lives only in this
                                        // object.
                                        dbHelper.deleteRecord(djmOperationRecord);
                                        djmOperationRecord.setCid(savemsg.getData().getGestationRecordId());
                                    }

                                    // Logs the server's message after either outcome of the
                                    // success check.
                                    LogUtil.infoDetail("TAG", "保存成功" + savemsg.getMessages());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                // An exception while building the request is only printed; the local row keeps cid
                // "no_ok" and remains queued for the next pass.
                e.printStackTrace();
            }

        } else {
            // Update branch: the record already has a server id in cid, so the changed fields are
            // sent against that id.
            LogUtil.infoDetail("阿明操作记录", "向服务器修改操作记录");

            // Guards request construction the same way as the save branch; on an exception the row
            // stays in the local table.
            try {
                // cid is the only extra parameter compared with the save request; the server uses
                // it to find the record to change. The other fields, including LogEndTag "1",
                // replace the stored values.
                OkHttpUtils
                        .post()
                        .url("https://records.example/record/newUpdateRecordById")
                        .addParams("cid", djmOperationRecord.getCid())
                        .addParams("customerID", djmOperationRecord.getCustomerID())
                        .addParams("ordernumber", djmOperationRecord.getOrdernumber())
                        .addParams("optionname", djmOperationRecord.getOptionname())
                        .addParams("opid", djmOperationRecord.getOpid())
                        .addParams("clientname", djmOperationRecord.getClientname())
                        .addParams("shopid", djmOperationRecord.getShopid())
                        .addParams("number", djmOperationRecord.getNumber())
                        .addParams("probeid", djmOperationRecord.getProbeid())
                        .addParams("time", djmOperationRecord.getTime())
                        .addParams("date", djmOperationRecord.getDate())
                        .addParams("power", djmOperationRecord.getPower())
                        .addParams("temperature", djmOperationRecord.getTemperature())
                        .addParams("temperatureRecord", djmOperationRecord.getTemperatureRecord())
                        .addParams("deviceid", djmOperationRecord.getDeviceid())
                        .addParams("devicecode", djmOperationRecord.getDevicecode())
                        .addParams("record", djmOperationRecord.getRecord())
                        .addParams("project", djmOperationRecord.getProject())
                        .addParams("level", djmOperationRecord.getLevel())
                        .addParams("vacuo", djmOperationRecord.getVacuo())
                        .addParams("location", djmOperationRecord.getLocation())
                        .addParams("powerRecord", djmOperationRecord.getPowerRecord())
                        .addParams("cycle", djmOperationRecord.getCycle())
                        .addParams("mode", djmOperationRecord.getMode())
                        .addParams("remark", djmOperationRecord.getRemark())
                        .addParams("program", djmOperationRecord.getProgram())
                        .addParams("pressureRecord", djmOperationRecord.getPressureRecord())
                        .addParams("puissance", djmOperationRecord.getPuissance())
                        .addParams("LogTag", djmOperationRecord.getLogTag())
                        .addParams("LogEndTag", djmOperationRecord.getLogEndTag())
                        .build()
                        .connTimeOut(20000)
                        .readTimeOut(20000)
                        .writeTimeOut(20000)
                        .execute(new StringCallback() {

                            // A failed update keeps the local row with its existing cid, so the
                            // next pass sends the same update again.
                            @Override
                            public void onError(Call call, Exception e, int id) {

                                LogUtil.infoDetail("TAG", "record-------onError----------" + e);

                            }

                            // The reply is parsed as UpdateRecordMsg rather than SaveRecordMsg. No
                            // id is read from it because the record already has one.
                            @Override
                            public void onResponse(String response, int id) {
                                LogUtil.infoDetail("TAG", "record-------onResponse----------" + response);
                                try {
                                    UpdateRecordMsg savemsg = new Gson().fromJson(response, UpdateRecordMsg.class);
                                    // A successful update deletes the local row; otherwise the row
                                    // remains and will be retried.
                                    if (savemsg.isSuccess()) {
                                        // 删除本地临时表
                                        RecordDbHelper dbHelper = new RecordDbHelper();
                                        dbHelper.deleteRecord(djmOperationRecord);
                                    }


                                    // Logs the server's message whether or not the update
                                    // succeeded; parse errors fall through to the catch.
                                    LogUtil.infoDetail("TAG", "修改成功" + savemsg.getMessages());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                // Exceptions raised before the request is queued are printed and swallowed,
                // leaving the row for another attempt.
                e.printStackTrace();
            }

        }

    }


    /**
     * 同步记录
     */
    public static void syncRecord(Context context, DjmOperationRecord record) {

        // Proceeds only when record_cid has been given a value. The local row is rewritten
        // synchronously before the background pass starts, so the pass reads the record's latest
        // fields rather than the version inserted by uploadNewRecord.
        if (PrefsHelper.getString2("record_cid") != null) {
            // 修改本地记录
            updateLocalRecord(context, record);
            // 从临时表取出来上传
            uploadTemporaryRecords(context);

        }
    }

    /**
     * 从临时表取出来上传
     */
    public static void uploadTemporaryRecords(final Context context) {
        // Returns at once. The database read and the loop run on a new thread, so a slow query
        // does not block the caller, and each call starts its own thread.
        try {
            new Thread(new Runnable() {
                // RequiresApi only tells lint that run needs API level 18 or higher; it adds no
                // runtime check.
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    try {
                        RecordDbHelper dbHelper = new RecordDbHelper();
                        // Reads every row currently stored in the named temporary table, including
                        // rows with cid "no_ok" and rows that already have a server id.
                        List<DjmOperationRecord> mLogs = dbHelper.queryRecords("jkxw_qgd_table_temporary_1");
                        LogUtil.infoDetail("TAG", "从临时表里面取出数据，上传到服务器" + mLogs.size());
                        // Each uploadRecord call only queues an asynchronous request, so the loop
                        // finishes before any reply arrives. Rows are deleted later, one by one,
                        // in the success callbacks. An empty table skips the loop and logs a size
                        // of 0.
                        if (mLogs.size() > 0) {
                            for (DjmOperationRecord mLog : mLogs) {

                                RecordUploader.uploadRecord(context, mLog);
                            }

                        }
                    } catch (Exception e) {
                        // Any failure in the query or the loop is printed, and the rest of that
                        // pass is abandoned.
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            // Catches exceptions from creating or starting the thread; exceptions inside run are
            // handled by the inner catch.
            e.printStackTrace();
        }
    }


    /**
     * 修改本地数据库
     */
    public static void updateLocalRecord(Context context, DjmOperationRecord djmOperationRecord) {
        // Writes the record's current fields back to the local database without contacting the
        // server. syncRecord calls this first so that the following upload pass sends the updated
        // values.
        LogUtil.infoDetail("操作记录", "修改操作记录");

        // Same field dump as the two upload methods, tagged "uploading", so the local edit can be
        // matched in logs against the later server request.
        LogUtil.infoDetail("TAG", "----- uploading --------------- 修改操作记录 -------------------------- ");
        LogUtil.infoDetail("TAG", "----- _id --------------- 本地主键id -------------------------- " + djmOperationRecord.get_id());
        LogUtil.infoDetail("TAG", "----- cid --------------- 日志id（不能为空）------------------- " + djmOperationRecord.getCid());
        LogUtil.infoDetail("TAG", "----- customerID -------- 客户ID（不能为空）------------------- " + djmOperationRecord.getCustomerID());
        LogUtil.infoDetail("TAG", "----- ordernumber ------- 订单消费码（不能为空）--------------- " + djmOperationRecord.getOrdernumber());
        LogUtil.infoDetail("TAG", "----- optionname -------- 操作师名称（不能为空）--------------- " + djmOperationRecord.getOptionname());
        LogUtil.infoDetail("TAG", "----- opid -------------- 操作师ID（不能为空）----------------- " + djmOperationRecord.getOpid());
        LogUtil.infoDetail("TAG", "----- clientname -------- 客户姓名（不能为空）----------------- " + djmOperationRecord.getClientname());
        LogUtil.infoDetail("TAG", "----- shopid ------------ 门店id（不能为空）------------------- " + djmOperationRecord.getShopid());
        LogUtil.infoDetail("TAG", "----- number ------------ 耗材编号（不能为空）----------------- " + djmOperationRecord.getNumber());
        LogUtil.infoDetail("TAG", "----- probeid ----------- 探头Id ------------------------------ " + djmOperationRecord.getProbeid());
        LogUtil.infoDetail("TAG", "----- time -------------- 操作时长 ---------------------------- " + djmOperationRecord.getTime());
        LogUtil.infoDetail("TAG", "----- date -------------- 日期 -------------------------------- " + djmOperationRecord.getDate());
        LogUtil.infoDetail("TAG", "----- power ------------- 能量选择 ---------------------------- " + djmOperationRecord.getPower());
        LogUtil.infoDetail("TAG", "----- temperature ------- 温度 -------------------------------- " + djmOperationRecord.getTemperature());
        LogUtil.infoDetail("TAG", "----- temperatureRecord - 温度记录 ---------------------------- " + djmOperationRecord.getTemperatureRecord());
        LogUtil.infoDetail("TAG", "----- deviceid ---------- 设备Id（不能为空）------------------- " + djmOperationRecord.getDeviceid());
        LogUtil.infoDetail("TAG", "----- devicecode -------- 设备碥码（不能为空）----------------- " + djmOperationRecord.getDevicecode());
        LogUtil.infoDetail("TAG", "----- record ------------ 日志记录 ---------------------------- " + djmOperationRecord.getRecord());
        LogUtil.infoDetail("TAG", "----- project ----------- 0 冶，1 消 -------------------------- " + djmOperationRecord.getProject());
        LogUtil.infoDetail("TAG", "----- level ------------- 档位 -------------------------------- " + djmOperationRecord.getLevel());
        LogUtil.infoDetail("TAG", "----- vacuo ------------- 真空度 ------------------------------ " + djmOperationRecord.getVacuo());
        LogUtil.infoDetail("TAG", "----- location ---------- 部位 -------------------------------- " + djmOperationRecord.getLocation());
        LogUtil.infoDetail("TAG", "----- powerRecord ------- 能量记录 ---------------------------- " + djmOperationRecord.getPowerRecord());
        LogUtil.infoDetail("TAG", "----- cycle ------------- 能量周期 ---------------------------- " + djmOperationRecord.getCycle());
        LogUtil.infoDetail("TAG", "----- mode -------------- 模式 -------------------------------- " + djmOperationRecord.getMode());
        LogUtil.infoDetail("TAG", "----- remark ------------ 备注 -------------------------------- " + djmOperationRecord.getRemark());
        LogUtil.infoDetail("TAG", "----- program ----------- 程序 -------------------------------- " + djmOperationRecord.getProgram());
        LogUtil.infoDetail("TAG", "----- pressureRecord ---- 压力记录 ---------------------------- " + djmOperationRecord.getPressureRecord());
        LogUtil.infoDetail("TAG", "----- puissance --------- 功率 -------------------------------- " + djmOperationRecord.getPuissance());
        LogUtil.infoDetail("TAG", "----- LogTag ------------ 是否是同一个订单操作（传时间戳）----- " + djmOperationRecord.getLogTag());
        LogUtil.infoDetail("TAG", "----- LogEndTag --------- 该次订单操作是否结束（0-否 1-是）---- " + djmOperationRecord.getLogEndTag());


        // 进行本地修改
        try {
            // A new RecordDbHelper is created for each call, as in every other method here; no
            // helper instance is shared across calls.
            RecordDbHelper dbHelper = new RecordDbHelper();
            dbHelper.updateRecord(djmOperationRecord);
        } catch (Exception e) {
            // A failed local update is only printed. syncRecord still starts the upload pass,
            // which then sends whatever the table already holds.
            e.printStackTrace();
        }

    }

}
