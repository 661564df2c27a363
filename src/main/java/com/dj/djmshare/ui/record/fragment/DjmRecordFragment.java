/*
 * Shows a paged, keyword-searchable list of records fetched over HTTP for the device whose code is
 * stored in preferences. initAdapters picks one adapter class per device code and hands it the
 * shared recordList. loadRecords sends client, operator and device ids, the keyword and a cid
 * cursor, fills that list, and refreshAdapter notifies the adapter chosen for the same code.
 * Refresh, each search-text change and the lazy first load pass cid "0", which clears the list on
 * response; load-more passes the last record's cid. initData assigns the views the other setup
 * methods use and picks one of two color schemes.
 */
package com.dj.djmshare.ui.record.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.DeviceConfig;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.ui.record.bean.QueryRecordData;
import com.dj.djmshare.ui.record.bean.QueryRecordMsg;
import com.dj.djmshare.ui.test.widget.DjmXListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import recordadapter.CbsfRecordAdapter;
import recordadapter.CwwRecordAdapter;
import recordadapter.D2RecordAdapter;
import recordadapter.DateTimeRecordAdapter;
import recordadapter.DbjRecordAdapter;
import recordadapter.DhlRecordAdapter;
import recordadapter.Dkm1RecordAdapter;
import recordadapter.DzzjRecordAdapter;
import recordadapter.FlowRecordAdapter;
import recordadapter.FlowRecordAdapter2;
import recordadapter.JbsRecordAdapter;
import recordadapter.JrzdyRecordAdapter;
import recordadapter.K13RecordAdapter;
import recordadapter.K16RecordAdapter;
import recordadapter.K1ProRecordAdapter;
import recordadapter.K21RecordAdapter;
import recordadapter.K23RecordAdapter;
import recordadapter.K3RecordAdapter;
import recordadapter.K66RecordAdapter;
import recordadapter.ModeRecordAdapter;
import recordadapter.Ms01RecordAdapter;
import recordadapter.PowerProjectRecordAdapter;
import recordadapter.PowerRecordAdapter;
import recordadapter.RecordA1Adapter;
import recordadapter.RecordAdapterA2;
import recordadapter.RecordAdapterD1;
import recordadapter.RecordAdapterDhl013;
import recordadapter.RecordAdapterMr51b;
import recordadapter.RecordAdapterRmj;
import recordadapter.RecordAdapterY2;
import recordadapter.RecordCbxdyAdapter;
import recordadapter.RecordChartAdapter;
import recordadapter.RecordDhg041Adapter;
import recordadapter.RecordDhl01Adapter;
import recordadapter.RecordF1Adapter;
import recordadapter.RecordH14Adapter;
import recordadapter.RecordK9Adapter;
import recordadapter.RecordListAdapterMultiChart;
import recordadapter.RecordListAdapterX05;
import recordadapter.RecordM2Adapter;
import recordadapter.RecordQxdtAdapter;
import recordadapter.RecordSmyAdapter;
import recordadapter.RecordW5Adapter;
import recordadapter.RecordWave5Adapter;
import recordadapter.RecordX01Adapter;
import recordadapter.RecordX04Adapter;
import recordadapter.RecordX2JbsAdapter;
import recordadapter.RecordY4Adapter;
import recordadapter.RecordZ1Adapter;
import recordadapter.S520PopupRecordAdapter;
import recordadapter.S520RecordAdapter;
import recordadapter.S520RecordAdapter2;
import recordadapter.SmyRecordAdapter;
import recordadapter.X02RecordAdapter;
import recordadapter.X06RecordAdapter;
import recordadapter.X07RecordAdapter;
import recordadapter.X07RecordAdapter2;
import recordadapter.XdyRecordAdapter;

import okhttp3.Call;

/**
 * Holds one field per adapter class, but only the field chosen in initAdapters for the current
 * device code is ever assigned; every other adapter field keeps its default null. Several device
 * codes share one adapter class and one field, as the branch comments below note.
 */
public class DjmRecordFragment extends BaseDjmFragment {

    /**
     * Created once in initAdapters and passed to the chosen adapter's constructor. After that it
     * is only changed in place (clear in loadRecords for cid "0", addAll for each non-empty page)
     * and never reassigned. onLoadMore reads its last element to build the next cursor.
     */
    private List<QueryRecordData> recordList;
    /**
     * Pull-to-refresh stays enabled. Pull-to-load-more is switched on only when a non-empty page
     * arrives, and switched off again by a refresh or by any change to the search text.
     */
    private DjmXListView listView;
    /**
     * Made visible only when a successful response brings an empty page while recordList is also
     * empty; any non-empty page, or an empty page after earlier data, hides it.
     */
    private LinearLayout noDataLayout;
    private ConstraintLayout rootLayout;
    /**
     * Tapping it empties the search box, and that text change fires the TextWatcher, which reloads
     * from cid "0" with an empty keyword.
     */
    private ImageView clearImage;
    /**
     * Its trimmed text is read on every request and sent as the allWords parameter, so the box's
     * current contents always filter both refreshes and load-more pages.
     */
    private EditText searchEdit;
    private LinearLayout searchLayout;

    /**
     * Shared by device codes K1 and H1; refreshAdapter notifies it for both.
     */
    private SmyRecordAdapter smyRecordAdapter;
    private XdyRecordAdapter xdyRecordAdapter;
    private K3RecordAdapter k3RecordAdapter;
    /**
     * Shared by device codes K4 and H4.
     */
    private JbsRecordAdapter jbsRecordAdapter;
    /**
     * Shared by device codes K6 and H6.
     */
    private DzzjRecordAdapter dzzjRecordAdapter;
    private RecordCbxdyAdapter recordCbxdyAdapter;
    /**
     * Shared by device codes K9, K9-B and Dr-02-B, all three built with the same class.
     */
    private RecordK9Adapter recordK9Adapter;
    private RecordAdapterRmj recordAdapterRmj;
    private K13RecordAdapter k13RecordAdapter;
    private DbjRecordAdapter dbjRecordAdapter;
    private K16RecordAdapter k16RecordAdapter;
    private RecordZ1Adapter recordZ1Adapter;
    private RecordM2Adapter recordM2Adapter;
    private K21RecordAdapter k21RecordAdapter;
    /**
     * Shared by device codes S520 and S520_B.
     */
    private S520RecordAdapter s520RecordAdapter;
    private K23RecordAdapter k23RecordAdapter;
    private PowerRecordAdapter powerRecordAdapter;
    /**
     * Shared by device codes DHA02-1 and H5.
     */
    private DateTimeRecordAdapter dateTimeRecordAdapter;
    private Dkm1RecordAdapter dkm1RecordAdapter;
    /**
     * Shared by device codes D1 and D1-A.
     */
    private RecordAdapterD1 recordAdapterD1;
    private K66RecordAdapter k66RecordAdapter;
    private ModeRecordAdapter modeRecordAdapter;
    private RecordW5Adapter recordW5Adapter;
    /**
     * Shared by device codes K2-1, DKM3 and L5.
     */
    private RecordWave5Adapter recordWave5Adapter;
    private RecordX2JbsAdapter recordX2JbsAdapter;
    private K1ProRecordAdapter k1ProRecordAdapter;//K1-Pro
    private RecordDhl01Adapter recordDhl01Adapter;//DHL01-2
    private RecordAdapterDhl013 recordAdapterDhl013;//DHL01-3
    private RecordListAdapterMultiChart recordListAdapterMultiChart;//DHL03-1
    private CbsfRecordAdapter cbsfRecordAdapter;//DWF08-1
    private JrzdyRecordAdapter jrzdyRecordAdapter;//HME1-1
    /**
     * Also used for device code H11.
     */
    private RecordQxdtAdapter recordQxdtAdapter;//MR-Q1A
    private RecordChartAdapter recordChartAdapter;//k3+
    private RecordX01Adapter recordX01Adapter;//X01
    /**
     * Also used for device code X02-M8.
     */
    private X02RecordAdapter x02RecordAdapter;//X02
    /**
     * Used for four codes: X03, X03-B, K3Pro and K3Pro-B.
     */
    private CwwRecordAdapter cwwRecordAdapter;//X03
    private RecordX04Adapter recordX04Adapter;//X04
    private PowerProjectRecordAdapter powerProjectRecordAdapter;//X04old
    private RecordListAdapterX05 recordListAdapterX05;//X05
    private X06RecordAdapter x06RecordAdapter;//X06
    /**
     * Also used for device code S521.
     */
    private X07RecordAdapter x07RecordAdapter;//X07
    private FlowRecordAdapter2 flowRecordAdapter2;//X08
    private X07RecordAdapter2 x07RecordAdapter2;//X11
    private RecordH14Adapter recordH14Adapter;//H14
    private D2RecordAdapter d2RecordAdapter;//D2
    private S520PopupRecordAdapter s520PopupRecordAdapter;//D4
    private S520RecordAdapter2 s520RecordAdapter2;//T09
    private RecordAdapterMr51b recordAdapterMr51b;//MR5-1B
    private RecordF1Adapter recordF1Adapter;//F1
    private Ms01RecordAdapter ms01RecordAdapter;//MS-01
    private RecordA1Adapter recordA1Adapter;//A1
    private RecordAdapterA2 recordAdapterA2;//A2
    /**
     * Used for both DHG03-1 and DHG04-1.
     */
    private RecordDhg041Adapter recordDhg041Adapter;//DHG03-1
    private RecordSmyAdapter recordSmyAdapter;//Y1
    private RecordAdapterY2 recordAdapterY2;//Y2
    private FlowRecordAdapter flowRecordAdapter;//Y3
    private RecordY4Adapter recordY4Adapter;//Y4
    private DhlRecordAdapter dhlRecordAdapter;//Y5

    /**
     * Layout inflated for the fragment; initData looks up the list, search box, clear icon, search
     * bar, empty-state view and root background inside it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_record;
    }

    /**
     * Binds exactly one adapter, chosen by comparing the stored device_code against each literal
     * in turn; the first equal match wins and the rest are skipped. A code with no branch leaves
     * the list without an adapter and every adapter field null. Uses listView, so initData must
     * already have assigned it; any exception here is printed and swallowed, leaving the list
     * unbound.
     */
    @Override
    public void initAdapters() {
        super.initAdapters();
        // Created before the branch chain so it exists even for an unknown device code;
        // loadRecords' response handler and onLoadMore both dereference it.
        recordList = new ArrayList<>();
        try {
            // The literal is the receiver of equals, so a null stored code fails every test
            // instead of throwing. The preference is read again for each branch rather than once.
            if ("K1".equals(PrefsHelper.getString2("device_code"))) {
                smyRecordAdapter = new SmyRecordAdapter(getContext(), recordList);
                listView.setAdapter(smyRecordAdapter);
            }  else if ("K2".equals(PrefsHelper.getString2("device_code"))) {
                xdyRecordAdapter = new XdyRecordAdapter(getContext(), recordList);
                listView.setAdapter(xdyRecordAdapter);
            } else if ("K3".equals(PrefsHelper.getString2("device_code"))) {
                k3RecordAdapter = new K3RecordAdapter(getContext(), recordList);
                listView.setAdapter(k3RecordAdapter);
            } else if ("K4".equals(PrefsHelper.getString2("device_code"))) {
                jbsRecordAdapter = new JbsRecordAdapter(getContext(), recordList);
                listView.setAdapter(jbsRecordAdapter);
            } else if ("K6".equals(PrefsHelper.getString2("device_code"))) {
                dzzjRecordAdapter = new DzzjRecordAdapter(getContext(), recordList);
                listView.setAdapter(dzzjRecordAdapter);
                // Logs the list right after creation, so it always prints an empty list at this
                // point.
                LogUtil.infoDetail("test", "lsit--------------" + recordList.toString());
            } else if ("K8".equals(PrefsHelper.getString2("device_code"))) {
                recordCbxdyAdapter = new RecordCbxdyAdapter(getContext(), recordList);
                listView.setAdapter(recordCbxdyAdapter);
            } else if ("K9".equals(PrefsHelper.getString2("device_code"))) {
                recordK9Adapter = new RecordK9Adapter(getContext(), recordList);
                listView.setAdapter(recordK9Adapter);
            } else if ("K9-B".equals(PrefsHelper.getString2("device_code"))) {
                recordK9Adapter = new RecordK9Adapter(getContext(), recordList);
                listView.setAdapter(recordK9Adapter);
            } else if ("Dr-02-B".equals(PrefsHelper.getString2("device_code"))) {
                recordK9Adapter = new RecordK9Adapter(getContext(), recordList);
                listView.setAdapter(recordK9Adapter);
            } else if ("K11".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterRmj = new RecordAdapterRmj(getContext(), recordList);
                listView.setAdapter(recordAdapterRmj);
            } else if ("K13".equals(PrefsHelper.getString2("device_code"))) {
                k13RecordAdapter = new K13RecordAdapter(getContext(), recordList);
                listView.setAdapter(k13RecordAdapter);
            } else if ("T1".equals(PrefsHelper.getString2("device_code"))) {
                dbjRecordAdapter = new DbjRecordAdapter(getContext(), recordList);
                listView.setAdapter(dbjRecordAdapter);
            } else if ("K16".equals(PrefsHelper.getString2("device_code"))) {
                k16RecordAdapter = new K16RecordAdapter(getContext(), recordList);
                listView.setAdapter(k16RecordAdapter);
            } else if ("Z1".equals(PrefsHelper.getString2("device_code"))) {
                recordZ1Adapter = new RecordZ1Adapter(getContext(), recordList);
                listView.setAdapter(recordZ1Adapter);
            } else if ("M2".equals(PrefsHelper.getString2("device_code"))) {
                recordM2Adapter = new RecordM2Adapter(getContext(), recordList);
                listView.setAdapter(recordM2Adapter);
            } else if ("K21".equals(PrefsHelper.getString2("device_code"))) {
                k21RecordAdapter = new K21RecordAdapter(getContext(), recordList);
                listView.setAdapter(k21RecordAdapter);
            } else if ("S520".equals(PrefsHelper.getString2("device_code"))) {
                s520RecordAdapter = new S520RecordAdapter(getContext(), recordList);
                listView.setAdapter(s520RecordAdapter);
            } else if ("S520_B".equals(PrefsHelper.getString2("device_code"))) {
                s520RecordAdapter = new S520RecordAdapter(getContext(), recordList);
                listView.setAdapter(s520RecordAdapter);
            } else if ("K23".equals(PrefsHelper.getString2("device_code"))) {
                k23RecordAdapter = new K23RecordAdapter(getContext(), recordList);
                listView.setAdapter(k23RecordAdapter);
            } else if ("K16-U".equals(PrefsHelper.getString2("device_code"))) {
                powerRecordAdapter = new PowerRecordAdapter(getContext(), recordList);
                listView.setAdapter(powerRecordAdapter);
            } else if ("DHA02-1".equals(PrefsHelper.getString2("device_code"))) {
                dateTimeRecordAdapter = new DateTimeRecordAdapter(getContext(), recordList);
                listView.setAdapter(dateTimeRecordAdapter);
            } else if ("DKM1".equals(PrefsHelper.getString2("device_code"))) {
                dkm1RecordAdapter = new Dkm1RecordAdapter(getContext(), recordList);
                listView.setAdapter(dkm1RecordAdapter);
            } else if ("D1".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterD1 = new RecordAdapterD1(getContext(), recordList);
                listView.setAdapter(recordAdapterD1);
            } else if ("D1-A".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterD1 = new RecordAdapterD1(getContext(), recordList);
                listView.setAdapter(recordAdapterD1);
            } else if ("K66".equals(PrefsHelper.getString2("device_code"))) {
                k66RecordAdapter = new K66RecordAdapter(getContext(), recordList);
                listView.setAdapter(k66RecordAdapter);
            } else if ("W2".equals(PrefsHelper.getString2("device_code"))) {
                modeRecordAdapter = new ModeRecordAdapter(getContext(), recordList);
                listView.setAdapter(modeRecordAdapter);
            } else if ("W5".equals(PrefsHelper.getString2("device_code"))) {
                recordW5Adapter = new RecordW5Adapter(getContext(), recordList);
                listView.setAdapter(recordW5Adapter);
            } else if ("K2-1".equals(PrefsHelper.getString2("device_code"))) {
                // K2-1, DKM3 and L5 all bind the same adapter class to the same field.
                recordWave5Adapter = new RecordWave5Adapter(getContext(), recordList);
                listView.setAdapter(recordWave5Adapter);
            } else if ("DKM3".equals(PrefsHelper.getString2("device_code"))) {
                recordWave5Adapter = new RecordWave5Adapter(getContext(), recordList);
                listView.setAdapter(recordWave5Adapter);
            } else if ("L5".equals(PrefsHelper.getString2("device_code"))) {
                recordWave5Adapter = new RecordWave5Adapter(getContext(), recordList);
                listView.setAdapter(recordWave5Adapter);
            } else if ("DME5-3-003-A".equals(PrefsHelper.getString2("device_code"))) {
                recordX2JbsAdapter = new RecordX2JbsAdapter(getContext(), recordList);
                listView.setAdapter(recordX2JbsAdapter);
            } else if ("K1-Pro".equals(PrefsHelper.getString2("device_code"))) {
                k1ProRecordAdapter = new K1ProRecordAdapter(getContext(), recordList);
                listView.setAdapter(k1ProRecordAdapter);
            } else if ("DHL01-2".equals(PrefsHelper.getString2("device_code"))) {
                recordDhl01Adapter = new RecordDhl01Adapter(getContext(), recordList);
                listView.setAdapter(recordDhl01Adapter);
            } else if ("DHL01-3".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterDhl013 = new RecordAdapterDhl013(getContext(), recordList);
                listView.setAdapter(recordAdapterDhl013);
            } else if ("DHL03-1".equals(PrefsHelper.getString2("device_code"))) {
                recordListAdapterMultiChart = new RecordListAdapterMultiChart(getContext(), recordList);
                listView.setAdapter(recordListAdapterMultiChart);
            } else if ("DWF08-1".equals(PrefsHelper.getString2("device_code"))) {
                cbsfRecordAdapter = new CbsfRecordAdapter(getContext(), recordList);
                listView.setAdapter(cbsfRecordAdapter);
            } else if ("HME1-1".equals(PrefsHelper.getString2("device_code"))) {
                jrzdyRecordAdapter = new JrzdyRecordAdapter(getContext(), recordList);
                listView.setAdapter(jrzdyRecordAdapter);
            } else if ("MR-Q1A".equals(PrefsHelper.getString2("device_code"))) {
                recordQxdtAdapter = new RecordQxdtAdapter(getContext(), recordList);
                listView.setAdapter(recordQxdtAdapter);
            } else if ("K3+".equals(PrefsHelper.getString2("device_code"))) {
                recordChartAdapter = new RecordChartAdapter(getContext(), recordList);
                listView.setAdapter(recordChartAdapter);
            } else if ("X01".equals(PrefsHelper.getString2("device_code"))) {
                recordX01Adapter = new RecordX01Adapter(getContext(), recordList);
                listView.setAdapter(recordX01Adapter);
            } else if ("X02".equals(PrefsHelper.getString2("device_code"))) {
                x02RecordAdapter = new X02RecordAdapter(getContext(), recordList);
                listView.setAdapter(x02RecordAdapter);
            } else if ("X02-M8".equals(PrefsHelper.getString2("device_code"))) {
                x02RecordAdapter = new X02RecordAdapter(getContext(), recordList);
                listView.setAdapter(x02RecordAdapter);
            } else if ("X03".equals(PrefsHelper.getString2("device_code")) || "X03-B".equals(PrefsHelper.getString2("device_code"))
                    || "K3Pro".equals(PrefsHelper.getString2("device_code")) || "K3Pro-B".equals(PrefsHelper.getString2("device_code"))) {
                cwwRecordAdapter = new CwwRecordAdapter(getContext(), recordList);
                listView.setAdapter(cwwRecordAdapter);
            } else if ("X04".equals(PrefsHelper.getString2("device_code"))) {
                recordX04Adapter = new RecordX04Adapter(getContext(), recordList);
                listView.setAdapter(recordX04Adapter);
            } else if ("X04old".equals(PrefsHelper.getString2("device_code"))) {
                powerProjectRecordAdapter = new PowerProjectRecordAdapter(getContext(), recordList);
                listView.setAdapter(powerProjectRecordAdapter);
            } else if ("X05".equals(PrefsHelper.getString2("device_code"))) {
                recordListAdapterX05 = new RecordListAdapterX05(getContext(), recordList);
                listView.setAdapter(recordListAdapterX05);
            } else if ("X06".equals(PrefsHelper.getString2("device_code"))) {
                x06RecordAdapter = new X06RecordAdapter(getContext(), recordList);
                listView.setAdapter(x06RecordAdapter);
            } else if ("X07".equals(PrefsHelper.getString2("device_code"))) {
                x07RecordAdapter = new X07RecordAdapter(getContext(), recordList);
                listView.setAdapter(x07RecordAdapter);
            }else if ("X08".equals(PrefsHelper.getString2("device_code"))) {
                flowRecordAdapter2 = new FlowRecordAdapter2(getContext(), recordList);
                listView.setAdapter(flowRecordAdapter2);
            } else if ("X11".equals(PrefsHelper.getString2("device_code"))) {
                x07RecordAdapter2 = new X07RecordAdapter2(getContext(), recordList);
                listView.setAdapter(x07RecordAdapter2);
            } else if ("S521".equals(PrefsHelper.getString2("device_code"))) {
                // S521 reuses the X07 adapter class and its field.
                x07RecordAdapter = new X07RecordAdapter(getContext(), recordList);
                listView.setAdapter(x07RecordAdapter);
            } else if ("D2".equals(PrefsHelper.getString2("device_code"))) {
                d2RecordAdapter = new D2RecordAdapter(getContext(), recordList);
                listView.setAdapter(d2RecordAdapter);
            } else if ("D4".equals(PrefsHelper.getString2("device_code"))) {
                s520PopupRecordAdapter = new S520PopupRecordAdapter(getContext(), recordList);
                listView.setAdapter(s520PopupRecordAdapter);
            } else if ("T09".equals(PrefsHelper.getString2("device_code"))) {
                s520RecordAdapter2 = new S520RecordAdapter2(getContext(), recordList);
                listView.setAdapter(s520RecordAdapter2);
            } else if ("MR5-1B".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterMr51b = new RecordAdapterMr51b(getContext(), recordList);
                listView.setAdapter(recordAdapterMr51b);
            } else if ("H1".equals(PrefsHelper.getString2("device_code"))) {
                smyRecordAdapter = new SmyRecordAdapter(getContext(), recordList);
                listView.setAdapter(smyRecordAdapter);
            } else if ("H4".equals(PrefsHelper.getString2("device_code"))) {
                jbsRecordAdapter = new JbsRecordAdapter(getContext(), recordList);
                listView.setAdapter(jbsRecordAdapter);
            } else if ("H5".equals(PrefsHelper.getString2("device_code"))) {
                dateTimeRecordAdapter = new DateTimeRecordAdapter(getContext(), recordList);
                listView.setAdapter(dateTimeRecordAdapter);
            } else if ("H6".equals(PrefsHelper.getString2("device_code"))) {
                dzzjRecordAdapter = new DzzjRecordAdapter(getContext(), recordList);
                listView.setAdapter(dzzjRecordAdapter);
            } else if ("H11".equals(PrefsHelper.getString2("device_code"))) {
                recordQxdtAdapter = new RecordQxdtAdapter(getContext(), recordList);
                listView.setAdapter(recordQxdtAdapter);
            }else if ("H14".equals(PrefsHelper.getString2("device_code"))) {
                recordH14Adapter = new RecordH14Adapter(getContext(), recordList);
                listView.setAdapter(recordH14Adapter);
            }else if ("F1".equals(PrefsHelper.getString2("device_code"))) {
                recordF1Adapter = new RecordF1Adapter(getContext(), recordList);
                listView.setAdapter(recordF1Adapter);
            } else if ("MS-01".equals(PrefsHelper.getString2("device_code"))) {
                ms01RecordAdapter = new Ms01RecordAdapter(getContext(), recordList);
                listView.setAdapter(ms01RecordAdapter);
            } else if ("A1".equals(PrefsHelper.getString2("device_code"))) {
                recordA1Adapter = new RecordA1Adapter(getContext(), recordList);
                listView.setAdapter(recordA1Adapter);
            } else if ("A2".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterA2 = new RecordAdapterA2(getContext(), recordList);
                listView.setAdapter(recordAdapterA2);
            } else if ("DHG03-1".equals(PrefsHelper.getString2("device_code"))) {
                recordDhg041Adapter = new RecordDhg041Adapter(getContext(), recordList);
                listView.setAdapter(recordDhg041Adapter);
            } else if ("DHG04-1".equals(PrefsHelper.getString2("device_code"))) {
                recordDhg041Adapter = new RecordDhg041Adapter(getContext(), recordList);
                listView.setAdapter(recordDhg041Adapter);
            } else if ("Y1".equals(PrefsHelper.getString2("device_code"))) {
                recordSmyAdapter = new RecordSmyAdapter(getContext(), recordList);
                listView.setAdapter(recordSmyAdapter);
            } else if ("Y2".equals(PrefsHelper.getString2("device_code"))) {
                recordAdapterY2 = new RecordAdapterY2(getContext(), recordList);
                listView.setAdapter(recordAdapterY2);
            } else if ("Y3".equals(PrefsHelper.getString2("device_code"))) {
                flowRecordAdapter = new FlowRecordAdapter(getContext(), recordList);
                listView.setAdapter(flowRecordAdapter);
            } else if ("Y4".equals(PrefsHelper.getString2("device_code"))) {
                recordY4Adapter = new RecordY4Adapter(getContext(), recordList);
                listView.setAdapter(recordY4Adapter);
            } else if ("Y5".equals(PrefsHelper.getString2("device_code"))) {
                dhlRecordAdapter = new DhlRecordAdapter(getContext(), recordList);
                listView.setAdapter(dhlRecordAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the listeners for clearing, keyboard search, text changes and pull gestures. Every
     * listener dereferences searchEdit, clearImage or listView, which only initData assigns, so
     * initData must run first.
     */
    @Override
    public void initViews() {
        super.initViews();
        //清除搜索框
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        //键盘搜索按钮
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.info("onEditorAction============ " + actionId);
                // Other editor actions, such as Done or Next, fall through with no effect here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //按下搜索键的操作
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.
                            INPUT_METHOD_SERVICE);
                    //软键盘的开关
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Returning false leaves the action unconsumed, so the EditText's default handling
                // for the action still runs.
                return false;

            }
        });
        //搜索框
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both arms are empty, so a non-empty and an empty keyword are handled the same
                // way below.
                if (searchEdit.getText().toString().trim().length() > 0) {
                } else {
                }
                // Every text change, including each typed character and the clear button's reset,
                // turns load-more off and issues a fresh cid "0" request. Load-more comes back on
                // only when that request returns a non-empty page.
                listView.setPullLoadEnable(false);
                loadRecords("0");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starting state: refresh allowed, load-more off. load-more must stay off while recordList
        // is empty, because onLoadMore reads its last element.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The two callbacks differ only in the cursor passed to loadRecords and in whether
        // load-more is disabled first.
        listView.setXListViewListener(new DjmXListView.XListViewListener() {

            @Override
            public void onRefresh() {
                LogUtil.infoDetail("TAG", "--------------------------------------- 下拉刷新");
                listView.setPullLoadEnable(false);
                listView.computeScroll();
                loadRecords("0");
            }

            @Override
            public void onLoadMore() {
                LogUtil.infoDetail("TAG", "--------------------------------------- 上拉加载");
                listView.computeScroll();
                // Example: with 20 records loaded, the cid of recordList.get(19) is sent; because
                // that cid is not "0", onResponse keeps the 20 records and appends the new page
                // after them.
                loadRecords(recordList.get(recordList.size() - 1).getCid());
            }
        });

    }

    /**
     * Looks up every view field from the root view and applies the color scheme. It is the only
     * place these fields are assigned, so initAdapters, initViews and loadRecords all depend on it
     * running first.
     */
    @Override
    public void initData() {
        super.initData();
        listView = getRootView().findViewById(R.id.djm_record_lv_list);
        noDataLayout = getRootView().findViewById(R.id.djm_record_list_ll_no_data);
        clearImage = getRootView().findViewById(R.id.djm_record_search_iv_delete);
        rootLayout = getRootView().findViewById(R.id.djm_fragment_record_bg);
        searchEdit = getRootView().findViewById(R.id.djm_record_edit_search);
        searchLayout = getRootView().findViewById(R.id.djm_record_ll_search);

        // DeviceConfig.isFeatureC selects the "_pro" search and clear icons, the white search-bar
        // shape and its own background and hint colors; otherwise the default icons, shape and
        // colors are used. The typed-text color is the same resource in both branches.
        if (DeviceConfig.isFeatureC) {
            rootLayout.setBackgroundResource(R.color.DJM_C_FFF5F5F5);
            searchLayout.setBackgroundResource(R.drawable.djm_shape_record_and_test_list_search_bg_white);
            Drawable search_drawable = getResources().getDrawable(R.drawable.djm_main_test_ic_search_sel_pro);
            // setCompoundDrawables draws the drawable at its own bounds, so they are set to its
            // minimum size first; without this the search icon would have zero size and not
            // appear.
            search_drawable.setBounds(0, 0, search_drawable.getMinimumWidth(), search_drawable.getMinimumHeight());
            searchEdit.setCompoundDrawables(search_drawable, null, null, null);
            searchEdit.setHintTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            searchEdit.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));
            clearImage.setImageResource(R.drawable.djm_main_test_ic_clear_sel_pro);
        } else {
            rootLayout.setBackgroundResource(R.color.DJM_C_FF000000);
            searchLayout.setBackgroundResource(R.drawable.djm_shape_record_and_test_list_search_bg);
            Drawable search_drawable = getResources().getDrawable(R.drawable.djm_main_test_ic_search_sel);
            // Same bounds requirement as the other branch before the icon is attached to the left
            // of the text.
            search_drawable.setBounds(0, 0, search_drawable.getMinimumWidth(), search_drawable.getMinimumHeight());
            searchEdit.setCompoundDrawables(search_drawable, null, null, null);
            searchEdit.setHintTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            searchEdit.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));
            clearImage.setImageResource(R.drawable.djm_main_test_ic_clear_sel);
        }

    }

    /**
     * First data fetch for the fragment: requests from cid "0" with whatever keyword is in the
     * box. Exceptions while building or starting the request, such as from views not yet assigned,
     * are printed and swallowed.
     */
    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmRecordFragment  ");
        try {
            loadRecords("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only calls the parent; no reload happens on resume, so data changes only through lazyLoad, a
     * pull gesture or a search-text change.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * cid "0" reloads from the first page; otherwise loads the page after the record with that cid.
     */
    private void loadRecords(String cid) {
        // All identifiers are read from preferences on every call, so a value changed between
        // requests is picked up by the next one.
        String clientid = PrefsHelper.getString2("client_id");
        String opid = PrefsHelper.getString2("djm_uniquenumber");
        String deviceid = PrefsHelper.getString2("device_id");
        String deviceCode = PrefsHelper.getString2("device_code");
        // Trimmed keyword; a blank box sends an empty string, not null, as allWords.
        String allWords = searchEdit.getText().toString().trim();
        LogUtil.infoDetail("TAG", "----- queryLoadPageRecord ----- 查询操作记录分页 ------------- ");
        LogUtil.infoDetail("TAG", "----- clientid ---------------- 客户ID（不能为空）------------------- " + clientid);
        LogUtil.infoDetail("TAG", "----- opid -------------------- 操作师ID（不能为空）----------------- " + opid);
        LogUtil.infoDetail("TAG", "----- deviceid ---------------- 设备Id（不能为空）------------------- " + deviceid);
        LogUtil.infoDetail("TAG", "----- devicecode -------------- \u8bbe\u5907\u78a5\u7801（不能为空）----------------- " + deviceCode);
        LogUtil.infoDetail("TAG", "----- cid --------------------- page -------------------------------- " + cid);
        LogUtil.infoDetail("TAG", "----- allWords ---------------- 关键词 ------------------------------ " + allWords);
        LogUtil.infoDetail("onRefresh", "--------------------------------------- 下拉刷新:" + allWords);
        // GET request carrying six query parameters: client, operator, device id, device code, the
        // cid cursor and the keyword. The callbacks below update the list and its loading
        // indicators.
        OkHttpUtils.get().url("http://api.service.example/record/getGestationRecordByDeviceid")
                .addParams("clientid", clientid)
                .addParams("opid", opid)
                .addParams("deviceid", deviceid)
                .addParams("devicecode", deviceCode)
                .addParams("cid", cid)
                .addParams("allWords", allWords)
                .build()
                .readTimeOut(20 * 1000)
                .writeTimeOut(20 * 1000)
                .connTimeOut(20 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "queryLoadPageRecord-----onError------" + e);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        try {
                            ToastUtils.showToast(getActivity(), getString(R.string.Get_operation_record_exception));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("onRefresh", "--------------------------------------- 下拉刷新onResponse:" + response);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        LogUtil.infoDetail("TAG", "queryLoadPageRecord-----onResponse------" + response);
                        try {
                            // The list is cleared for cid "0" before the body is parsed, so a
                            // refresh whose response later fails to parse or reports failure still
                            // leaves the list empty. A non-"0" cursor keeps the existing rows.
                            if ("0".equals(cid)) {
                                recordList.clear();
                                refreshAdapter();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            Gson gson = new Gson();
                            // Malformed JSON makes fromJson throw; an empty body makes it return
                            // null, so msg.isSuccess() throws. Both cases end in the catch below,
                            // which only logs.
                            QueryRecordMsg msg = gson.fromJson(response, QueryRecordMsg.class);
                            if (msg.isSuccess()) {
                                List<QueryRecordData> list = msg.getData();
                                // A null data list changes nothing, not even the empty-state view.
                                if (list != null) {
                                    // An empty page means different things by list size. Refresh
                                    // with cid "0" returning [] leaves recordList at 0, so the
                                    // empty-state view shows. Load-more after 20 records returning
                                    // [] keeps 20, so the view is hidden and a "no more data"
                                    // toast appears; load-more stays enabled.
                                    if (list.size() <= 0) {
                                        LogUtil.infoDetail("onRefresh", "--------------------------------------- list.size():" + recordList.size());
                                        if (recordList.size() <= 0) {
                                            LogUtil.infoDetail("onRefresh", "--------------------------------------- list.size():" + recordList.size());
                                            noDataLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            noDataLayout.setVisibility(View.GONE);
                                            ToastUtils.showToast(getActivity(), getString(R.string.no_more_data));
                                        }
                                    } else {
                                        // Non-empty page: hide the empty state, allow further
                                        // load-more, append the rows and notify. Example: 20 held
                                        // plus a page of 15 gives 35, and the next cursor is the
                                        // cid of the 35th record.
                                        noDataLayout.setVisibility(View.GONE);
                                        listView.setPullLoadEnable(true);
                                        recordList.addAll(list);
                                        refreshAdapter();
                                    }
                                }
                            } else {
                                LogUtil.infoDetail("TAG", "queryLoadPageRecord-----onResponse------" + "解析异常");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.infoDetail("TAG", "queryLoadPageRecord-----onResponse------" + "解析异常");
                        }
                    }
                });

    }

    /**
     * Notifies the adapter bound by initAdapters, using the same device_code chain and the same
     * field for each code. It assumes the stored code has not changed since initAdapters ran. A
     * code with no branch does nothing, and any code added to initAdapters needs a matching branch
     * here.
     */
    private void refreshAdapter() {
        if ("K1".equals(PrefsHelper.getString2("device_code"))) {
            smyRecordAdapter.notifyDataSetChanged();
        } else if ("K2".equals(PrefsHelper.getString2("device_code"))) {
            xdyRecordAdapter.notifyDataSetChanged();
        } else if ("K3".equals(PrefsHelper.getString2("device_code"))) {
            k3RecordAdapter.notifyDataSetChanged();
        } else if ("K4".equals(PrefsHelper.getString2("device_code"))) {
            jbsRecordAdapter.notifyDataSetChanged();
        } else if ("K6".equals(PrefsHelper.getString2("device_code"))) {
            dzzjRecordAdapter.notifyDataSetChanged();
        } else if ("K8".equals(PrefsHelper.getString2("device_code"))) {
            recordCbxdyAdapter.notifyDataSetChanged();
        } else if ("K9".equals(PrefsHelper.getString2("device_code"))) {
            recordK9Adapter.notifyDataSetChanged();
        } else if ("K9-B".equals(PrefsHelper.getString2("device_code"))) {
            recordK9Adapter.notifyDataSetChanged();
        } else if ("Dr-02-B".equals(PrefsHelper.getString2("device_code"))) {
            recordK9Adapter.notifyDataSetChanged();
        } else if ("K11".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterRmj.notifyDataSetChanged();
        } else if ("K13".equals(PrefsHelper.getString2("device_code"))) {
            k13RecordAdapter.notifyDataSetChanged();
        } else if ("T1".equals(PrefsHelper.getString2("device_code"))) {
            dbjRecordAdapter.notifyDataSetChanged();
        } else if ("K16".equals(PrefsHelper.getString2("device_code"))) {
            k16RecordAdapter.notifyDataSetChanged();
        } else if ("Z1".equals(PrefsHelper.getString2("device_code"))) {
            recordZ1Adapter.notifyDataSetChanged();
        } else if ("M2".equals(PrefsHelper.getString2("device_code"))) {
            recordM2Adapter.notifyDataSetChanged();
        } else if ("K21".equals(PrefsHelper.getString2("device_code"))) {
            k21RecordAdapter.notifyDataSetChanged();
        } else if ("S520".equals(PrefsHelper.getString2("device_code"))) {
            s520RecordAdapter.notifyDataSetChanged();
        } else if ("S520_B".equals(PrefsHelper.getString2("device_code"))) {
            s520RecordAdapter.notifyDataSetChanged();
        } else if ("K23".equals(PrefsHelper.getString2("device_code"))) {
            k23RecordAdapter.notifyDataSetChanged();
        } else if ("K16-U".equals(PrefsHelper.getString2("device_code"))) {
            powerRecordAdapter.notifyDataSetChanged();
        } else if ("DHA02-1".equals(PrefsHelper.getString2("device_code"))) {
            dateTimeRecordAdapter.notifyDataSetChanged();
        } else if ("DKM1".equals(PrefsHelper.getString2("device_code"))) {
            dkm1RecordAdapter.notifyDataSetChanged();
        } else if ("D1".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterD1.notifyDataSetChanged();
        } else if ("D1-A".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterD1.notifyDataSetChanged();
        } else if ("K66".equals(PrefsHelper.getString2("device_code"))) {
            k66RecordAdapter.notifyDataSetChanged();
        } else if ("W2".equals(PrefsHelper.getString2("device_code"))) {
            modeRecordAdapter.notifyDataSetChanged();
        } else if ("W5".equals(PrefsHelper.getString2("device_code"))) {
            recordW5Adapter.notifyDataSetChanged();
        } else if ("K2-1".equals(PrefsHelper.getString2("device_code"))) {
            recordWave5Adapter.notifyDataSetChanged();
        } else if ("DKM3".equals(PrefsHelper.getString2("device_code"))) {
            recordWave5Adapter.notifyDataSetChanged();
        } else if ("L5".equals(PrefsHelper.getString2("device_code"))) {
            recordWave5Adapter.notifyDataSetChanged();
        } else if ("DME5-3-003-A".equals(PrefsHelper.getString2("device_code"))) {
            recordX2JbsAdapter.notifyDataSetChanged();
        } else if ("K1-Pro".equals(PrefsHelper.getString2("device_code"))) {
            k1ProRecordAdapter.notifyDataSetChanged();
        } else if ("DHL01-2".equals(PrefsHelper.getString2("device_code"))) {
            recordDhl01Adapter.notifyDataSetChanged();
        } else if ("DHL01-3".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterDhl013.notifyDataSetChanged();
        } else if ("DHL03-1".equals(PrefsHelper.getString2("device_code"))) {
            recordListAdapterMultiChart.notifyDataSetChanged();
        } else if ("DWF08-1".equals(PrefsHelper.getString2("device_code"))) {
            cbsfRecordAdapter.notifyDataSetChanged();
        } else if ("HME1-1".equals(PrefsHelper.getString2("device_code"))) {
            jrzdyRecordAdapter.notifyDataSetChanged();
        } else if ("MR-Q1A".equals(PrefsHelper.getString2("device_code"))) {
            recordQxdtAdapter.notifyDataSetChanged();
        } else if ("K3+".equals(PrefsHelper.getString2("device_code"))) {
            recordChartAdapter.notifyDataSetChanged();
        } else if ("X01".equals(PrefsHelper.getString2("device_code"))) {
            recordX01Adapter.notifyDataSetChanged();
        } else if ("X02".equals(PrefsHelper.getString2("device_code"))) {
            x02RecordAdapter.notifyDataSetChanged();
        } else if ("X02-M8".equals(PrefsHelper.getString2("device_code"))) {
            x02RecordAdapter.notifyDataSetChanged();
        } else if ("X03".equals(PrefsHelper.getString2("device_code")) || "X03-B".equals(PrefsHelper.getString2("device_code"))
                || "K3Pro".equals(PrefsHelper.getString2("device_code")) || "K3Pro-B".equals(PrefsHelper.getString2("device_code"))) {
            cwwRecordAdapter.notifyDataSetChanged();
        } else if ("X04".equals(PrefsHelper.getString2("device_code"))) {
            recordX04Adapter.notifyDataSetChanged();
        } else if ("X04old".equals(PrefsHelper.getString2("device_code"))) {
            powerProjectRecordAdapter.notifyDataSetChanged();
        } else if ("X05".equals(PrefsHelper.getString2("device_code"))) {
            recordListAdapterX05.notifyDataSetChanged();
        } else if ("X06".equals(PrefsHelper.getString2("device_code"))) {
            x06RecordAdapter.notifyDataSetChanged();
        } else if ("X07".equals(PrefsHelper.getString2("device_code"))) {
            x07RecordAdapter.notifyDataSetChanged();
        } else if ("X08".equals(PrefsHelper.getString2("device_code"))) {
            flowRecordAdapter2.notifyDataSetChanged();
        } else if ("X11".equals(PrefsHelper.getString2("device_code"))) {
            x07RecordAdapter2.notifyDataSetChanged();
        } else if ("S521".equals(PrefsHelper.getString2("device_code"))) {
            // S521 notifies the X07 adapter field, matching how initAdapters bound it.
            x07RecordAdapter.notifyDataSetChanged();
        } else if ("D2".equals(PrefsHelper.getString2("device_code"))) {
            d2RecordAdapter.notifyDataSetChanged();
        } else if ("D4".equals(PrefsHelper.getString2("device_code"))) {
            s520PopupRecordAdapter.notifyDataSetChanged();
        } else if ("T09".equals(PrefsHelper.getString2("device_code"))) {
            s520RecordAdapter2.notifyDataSetChanged();
        } else if ("MR5-1B".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterMr51b.notifyDataSetChanged();
        } else if ("H1".equals(PrefsHelper.getString2("device_code"))) {
            smyRecordAdapter.notifyDataSetChanged();
        } else if ("H4".equals(PrefsHelper.getString2("device_code"))) {
            jbsRecordAdapter.notifyDataSetChanged();
        } else if ("H5".equals(PrefsHelper.getString2("device_code"))) {
            dateTimeRecordAdapter.notifyDataSetChanged();
        } else if ("H6".equals(PrefsHelper.getString2("device_code"))) {
            dzzjRecordAdapter.notifyDataSetChanged();
        } else if ("H11".equals(PrefsHelper.getString2("device_code"))) {
            recordQxdtAdapter.notifyDataSetChanged();
        }else if ("H14".equals(PrefsHelper.getString2("device_code"))) {
            recordH14Adapter.notifyDataSetChanged();
        }else if ("F1".equals(PrefsHelper.getString2("device_code"))) {
            recordF1Adapter.notifyDataSetChanged();
        }else if ("MS-01".equals(PrefsHelper.getString2("device_code"))) {
            ms01RecordAdapter.notifyDataSetChanged();
        }else if ("A1".equals(PrefsHelper.getString2("device_code"))) {
            recordA1Adapter.notifyDataSetChanged();
        }else if ("A2".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterA2.notifyDataSetChanged();
        }else if ("DHG03-1".equals(PrefsHelper.getString2("device_code"))) {
            recordDhg041Adapter.notifyDataSetChanged();
        }else if ("DHG04-1".equals(PrefsHelper.getString2("device_code"))) {
            recordDhg041Adapter.notifyDataSetChanged();
        } else if ("Y1".equals(PrefsHelper.getString2("device_code"))) {
            recordSmyAdapter.notifyDataSetChanged();
        } else if ("Y2".equals(PrefsHelper.getString2("device_code"))) {
            recordAdapterY2.notifyDataSetChanged();
        } else if ("Y3".equals(PrefsHelper.getString2("device_code"))) {
            flowRecordAdapter.notifyDataSetChanged();
        } else if ("Y4".equals(PrefsHelper.getString2("device_code"))) {
            recordY4Adapter.notifyDataSetChanged();
        } else if ("Y5".equals(PrefsHelper.getString2("device_code"))) {
            dhlRecordAdapter.notifyDataSetChanged();
        }
    }

}
