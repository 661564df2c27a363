/*
 * Stores operation records in a local SQLite database with two tables of identical columns: a main
 * table and a temporary one. Inserts, deletes and updates all act on the temporary table, while
 * queryRecords reads whichever table name it is given, newest date first. Each method opens the
 * database through SQLiteOpenHelper, does one operation and closes it again, so no connection is
 * held between calls. Rows map to DjmOperationRecord field by field, and every column is read back
 * as a string.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类
 */
public class RecordDbHelper extends SQLiteOpenHelper {

    private Context appContext;

    /**
     * The database file name and version 1 are fixed here. The application context comes from
     * BaseApplication, so a helper can be built anywhere once the application exists.
     */
    public RecordDbHelper() {
        // 调用父类的构造函数
        super(BaseApplication.getInstance().getApplicationContext(), "jkxw_qgd_db_1", null, 1);
        appContext = BaseApplication.getInstance().getApplicationContext();
    }

    // 创建数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.infoDetail("SqliteHelper", "数据库创建");
        // These two strings are only logged; the tables are created by the literal statements
        // below, so a column change must be made in both places.
        String sql_create_table = "create table if not exists jkxw_qgd_table_1 ( _id integer Primary Key autoincrement, cid, customerID, ordernumber, " +
                "optionname, opid, clientname, shopid, number, probeid, time, date, power, temperature, temperatureRecord, deviceid, " +
                "devicecode, record, project, level, vacuo, location, powerRecord, cycle, mode, remark, program, pressureRecord, puissance, LogTag, LogEndTag )";
        LogUtil.infoDetail("sql_create_table", sql_create_table);

        String sql_create_temporary_table = "create table if not exists jkxw_qgd_table_temporary_1 ( _id integer Primary Key autoincrement, cid, customerID, ordernumber, " +
                "optionname, opid, clientname, shopid, number, probeid, time, date, power, temperature, temperatureRecord, deviceid, " +
                "devicecode, record, project, level, vacuo, location, powerRecord, cycle, mode, remark, program, pressureRecord, puissance, LogTag, LogEndTag )";
        LogUtil.infoDetail("sql_create_table", sql_create_temporary_table);

        // Columns other than _id have no declared type, so SQLite keeps each value with the type
        // it arrives in. "if not exists" makes the statement harmless when the table is already
        // there.
        db.execSQL("create table if not exists jkxw_qgd_table_1 ( _id integer Primary Key autoincrement, cid, customerID, ordernumber, " +
                "optionname, opid, clientname, shopid, number, probeid, time, date, power, temperature, temperatureRecord, deviceid, " +
                "devicecode, record, project, level, vacuo, location, powerRecord, cycle, mode, remark, program, pressureRecord, puissance, LogTag, LogEndTag )");

        // The temporary table repeats the main table's columns exactly, so records read from
        // either table map through the same code in queryRecords.
        db.execSQL("create table if not exists jkxw_qgd_table_temporary_1 ( _id integer Primary Key autoincrement, cid, customerID, ordernumber, " +
                "optionname, opid, clientname, shopid, number, probeid, time, date, power, temperature, temperatureRecord, deviceid, " +
                "devicecode, record, project, level, vacuo, location, powerRecord, cycle, mode, remark, program, pressureRecord, puissance, LogTag, LogEndTag )");
    }

    // 升级数据库
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        LogUtil.infoDetail("SqliteHelper", "数据库更新");
        for (; oldV <= newV; oldV++) {
            db.close();
        }
    }

    // 插入数据
    public void insertRecord(DjmOperationRecord uploadData) {
        LogUtil.infoDetail("SqliteHelper", "插入");
        SQLiteDatabase db = this.getWritableDatabase();
        // Every DjmOperationRecord field goes into the column of the same name, except _id, which
        // SQLite assigns through autoincrement.
        ContentValues values = new ContentValues();
        values.put("cid", uploadData.getCid());
        values.put("customerID", uploadData.getCustomerID());
        values.put("ordernumber", uploadData.getOrdernumber());
        values.put("optionname", uploadData.getOptionname());
        values.put("opid", uploadData.getOpid());
        values.put("clientname", uploadData.getClientname());
        values.put("shopid", uploadData.getShopid());
        values.put("number", uploadData.getNumber());
        values.put("probeid", uploadData.getProbeid());
        values.put("time", uploadData.getTime());
        values.put("date", uploadData.getDate());
        values.put("power", uploadData.getPower());
        values.put("temperature", uploadData.getTemperature());
        values.put("temperatureRecord", uploadData.getTemperatureRecord());
        values.put("deviceid", uploadData.getDeviceid());
        values.put("devicecode", uploadData.getDevicecode());
        values.put("record", uploadData.getRecord());
        values.put("project", uploadData.getProject());
        values.put("level", uploadData.getLevel());
        values.put("vacuo", uploadData.getVacuo());
        values.put("location", uploadData.getLocation());
        values.put("powerRecord", uploadData.getPowerRecord());
        values.put("cycle", uploadData.getCycle());
        values.put("mode", uploadData.getMode());
        values.put("remark", uploadData.getRemark());
        values.put("program", uploadData.getProgram());
        values.put("pressureRecord", uploadData.getPressureRecord());
        values.put("puissance", uploadData.getPuissance());
        values.put("LogTag", uploadData.getLogTag());
        values.put("LogEndTag", uploadData.getLogEndTag());
        // The row goes into the temporary table, not the main one. insert returns the new row id
        // or -1 on error, and the check below turns that into a log line.
        long i = db.insert("jkxw_qgd_table_temporary_1", null, values);

        if (i > 0) {
            LogUtil.infoDetail("SqliteHelper", "插入数据成功");
        } else {
            LogUtil.infoDetail("SqliteHelper", "插入数据失败");
        }
        db.close();
    }

    // 删除数据
    public void deleteRecord(DjmOperationRecord uploadData) {
        LogUtil.infoDetail("SqliteHelper", "删除");
        SQLiteDatabase db = this.getWritableDatabase();
        int i = 0;
        try {
            // Matches on the record's _id as text, in the form queryRecords reads it back. A
            // record without an _id deletes nothing, and any failure leaves the logged count at 0.
            i = db.delete("jkxw_qgd_table_temporary_1", "_id=?",
                    new String[]{uploadData.get_id()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.infoDetail("TAG", "已删除 " + i + " 行");
        db.close();
    }

    // 查询所有数据
    public List<DjmOperationRecord> queryRecords(String tableNameString) {
        SQLiteDatabase db = null;
        try {
            // If opening fails, db stays null, so the query call below throws and its catch
            // returns the empty list.
            db = this.getReadableDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<DjmOperationRecord> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Reads all columns of the named table, sorted by the stored date values with the
            // newest first. The name is passed as is, so it must be one of the two tables created
            // in onCreate.
            cursor = db.query(tableNameString, null, null, null, null, null, "date desc");
        }catch (Exception e){
            e.printStackTrace();
            return list;
        }


        while (cursor.moveToNext()) {
            DjmOperationRecord temp = new DjmOperationRecord();

            try {
                temp.set_id(cursor.getString(cursor.getColumnIndex("_id")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every remaining column must exist in the queried table: getColumnIndex gives -1 for
            // a missing one, and the read then throws out of this method.
            temp.setCid(cursor.getString(cursor.getColumnIndex("cid")));
            temp.setCustomerID(cursor.getString(cursor.getColumnIndex("customerID")));
            temp.setOrdernumber(cursor.getString(cursor.getColumnIndex("ordernumber")));
            temp.setOptionname(cursor.getString(cursor.getColumnIndex("optionname")));
            temp.setOpid(cursor.getString(cursor.getColumnIndex("opid")));
            temp.setClientname(cursor.getString(cursor.getColumnIndex("clientname")));
            temp.setShopid(cursor.getString(cursor.getColumnIndex("shopid")));
            temp.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            temp.setProbeid(cursor.getString(cursor.getColumnIndex("probeid")));
            temp.setTime(cursor.getString(cursor.getColumnIndex("time")));
            temp.setDate(cursor.getString(cursor.getColumnIndex("date")));
            temp.setPower(cursor.getString(cursor.getColumnIndex("power")));
            temp.setTemperature(cursor.getString(cursor.getColumnIndex("temperature")));
            temp.setTemperatureRecord(cursor.getString(cursor.getColumnIndex("temperatureRecord")));
            temp.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
            temp.setDevicecode(cursor.getString(cursor.getColumnIndex("devicecode")));
            temp.setRecord(cursor.getString(cursor.getColumnIndex("record")));
            temp.setProject(cursor.getString(cursor.getColumnIndex("project")));
            temp.setLevel(cursor.getString(cursor.getColumnIndex("level")));
            temp.setVacuo(cursor.getString(cursor.getColumnIndex("vacuo")));
            temp.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            temp.setPowerRecord(cursor.getString(cursor.getColumnIndex("powerRecord")));
            temp.setCycle(cursor.getString(cursor.getColumnIndex("cycle")));
            temp.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            temp.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            temp.setProgram(cursor.getString(cursor.getColumnIndex("program")));
            temp.setPressureRecord(cursor.getString(cursor.getColumnIndex("pressureRecord")));
            temp.setPuissance(cursor.getString(cursor.getColumnIndex("puissance")));
            temp.setLogTag(cursor.getString(cursor.getColumnIndex("LogTag")));
            temp.setLogEndTag(cursor.getString(cursor.getColumnIndex("LogEndTag")));


            list.add(temp);
        }

        // The cursor is closed before the database; the returned records hold plain strings and no
        // longer depend on either.
        cursor.close();
        db.close();

        return list;
    }

    // 修改数据
    public void updateRecord(DjmOperationRecord uploadData) {
        LogUtil.infoDetail("SqliteHelper", "修改");
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes the same field set as insertRecord.
        ContentValues values = new ContentValues();
        values.put("cid", uploadData.getCid());
        values.put("customerID", uploadData.getCustomerID());
        values.put("ordernumber", uploadData.getOrdernumber());
        values.put("optionname", uploadData.getOptionname());
        values.put("opid", uploadData.getOpid());
        values.put("clientname", uploadData.getClientname());
        values.put("shopid", uploadData.getShopid());
        values.put("number", uploadData.getNumber());
        values.put("probeid", uploadData.getProbeid());
        values.put("time", uploadData.getTime());
        values.put("date", uploadData.getDate());
        values.put("power", uploadData.getPower());
        values.put("temperature", uploadData.getTemperature());
        values.put("temperatureRecord", uploadData.getTemperatureRecord());
        values.put("deviceid", uploadData.getDeviceid());
        values.put("devicecode", uploadData.getDevicecode());
        values.put("record", uploadData.getRecord());
        values.put("project", uploadData.getProject());
        values.put("level", uploadData.getLevel());
        values.put("vacuo", uploadData.getVacuo());
        values.put("location", uploadData.getLocation());
        values.put("powerRecord", uploadData.getPowerRecord());
        values.put("cycle", uploadData.getCycle());
        values.put("mode", uploadData.getMode());
        values.put("remark", uploadData.getRemark());
        values.put("program", uploadData.getProgram());
        values.put("pressureRecord", uploadData.getPressureRecord());
        values.put("puissance", uploadData.getPuissance());
        values.put("LogTag",uploadData.getLogTag());
        values.put("LogEndTag", uploadData.getLogEndTag());
        int count = 0;

        try {
            // Rows are matched by the cid stored under record_cid in PrefsHelper, not by the cid
            // of the record passed in, so every temporary row with that stored cid is overwritten.
            // A missing preference leaves the count at 0.
            count = db.update("jkxw_qgd_table_temporary_1", values, "cid=?", new String[]{PrefsHelper.getString2("record_cid")});
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.infoDetail("TAG", "已修改 " + count + " 行");
        db.close();
    }

}
