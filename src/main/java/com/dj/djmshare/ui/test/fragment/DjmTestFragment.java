/*
 * Shows a searchable, paged list of test records and starts a theory test from a button. Record
 * pages are requested through a RecordRequester that reports back to onRecordsLoaded.
 * Pull-to-refresh, load-more and the keyboard search action all go through loadRecords, and the
 * shared pageIndex and noMoreData fields decide which page is asked for next and whether asking is
 * still allowed. The start button fetches questions over HTTP and, when at least one arrives,
 * hands them to ConfirmStartDialog. initData binds the views and applies one of two colour
 * schemes, and lazyLoad then uses those views to wire the listeners and issue the first load.
 */
package com.dj.djmshare.ui.test.fragment;

import ui.test.callback.RecordListener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.LoadingDialog;
import app.core.DeviceConfig;
import app.util.LanguageUtil;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.ui.test.bean.TestQuestionBean;
import com.dj.djmshare.ui.test.bean.TestRecordData;
import com.dj.djmshare.ui.test.bean.TestRecordRequestBean;
import com.dj.djmshare.ui.test.bean.TestRequestBean;
import com.dj.djmshare.ui.test.widget.DjmXListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import testadapter.TestRecordAdapter;
import testnetwork.RecordRequester;
import app.dialog4.ConfirmStartDialog;

import java.util.List;

import okhttp3.Call;

/**
 * Acts as the RecordListener handed to RecordRequester in lazyLoad, and as the click listener for
 * the start and clear buttons.
 */
public class DjmTestFragment extends BaseDjmFragment implements View.OnClickListener, RecordListener {


  private DjmXListView listView;
  private TestRecordAdapter recordAdapter;
  private ImageView startTestButton;
  private EditText searchEdit;
  private ImageView clearButton;       //清除
  /**
   * Page number sent with the next record request; refresh and search reset it to 0, and it
   * advances by one only after a page whose status is neither "-3" nor "-4".
   */
  private int pageIndex = 0;
  private RecordRequester recordPresenter;
  private LinearLayout noDataLayout;
  /**
   * Set when the server answers "-3" or "-4". While it is true, loadRecords only stops the refresh
   * indicator and sends nothing, until a refresh or a search clears it.
   */
  private boolean noMoreData = false;



  private ConstraintLayout rootLayout;
  private LinearLayout searchLayout;
  private TextView recordTitle;
  private LinearLayout recordItemLayout;
  private TextView recordItem1;
  private TextView recordItem2;
  private TextView recordItem3;


  /**
   * Requests page pageIndex for the given search text, and the result arrives later in
   * onRecordsLoaded. It ends the list indicators at once instead when paging has stopped or when
   * the preference read below is empty.
   */
  private void loadRecords(String searchKey) {
    // 没有更多数据了
    if (noMoreData) {
      listView.stopRefresh();
      return;
    }

    // An empty or null value skips the request entirely, and both indicators are stopped so the
    // list does not keep spinning.
    String accessToken = PrefsHelper.getString2("djm_uniquenumber");
    if (!TextUtils.isEmpty(accessToken)) {
      TestRecordRequestBean bean = new TestRecordRequestBean(accessToken
          , PrefsHelper.getString2("device_code")
          , searchKey
          , pageIndex);
      recordPresenter.requestRecords(bean);
    } else {
      listView.stopRefresh();
      listView.stopLoadMore();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.djm_fragment_test;
  }

  @Override
  public void initData() {
    super.initData();
    listView = (DjmXListView) getRootView().findViewById(R.id.djm_main_test_score_lv);
    startTestButton = (ImageView) getRootView().findViewById(R.id.djm_main_test_into_test_iv);
    searchEdit = (EditText) getRootView().findViewById(R.id.djm_main_test_edit_search);
    clearButton = (ImageView) getRootView().findViewById(R.id.djm_main_test_iv_delete);
    noDataLayout = (LinearLayout) getRootView().findViewById(R.id.djm_test_list_ll_no_data);


    rootLayout = (ConstraintLayout)getRootView().findViewById(R.id.djm_fragment_test_bg);
    searchLayout = (LinearLayout)getRootView().findViewById(R.id.djm_test_ll_search);

    recordTitle = (TextView)getRootView().findViewById(R.id.djm_test_tv_test_record_title);
    recordItemLayout = (LinearLayout)getRootView().findViewById(R.id.djm_test_ll_test_record_item_bg);
    recordItem1 = (TextView)getRootView().findViewById(R.id.djm_test_tv_test_record_item_01);
    recordItem2 = (TextView)getRootView().findViewById(R.id.djm_test_tv_test_record_item_02);
    recordItem3 = (TextView)getRootView().findViewById(R.id.djm_test_tv_test_record_item_03);


    // Two full sets of backgrounds, icons and text colours; the branch depends only on
    // DeviceConfig.isFeatureC, which is read once here.
    if(DeviceConfig.isFeatureC){
      rootLayout.setBackgroundResource(R.color.DJM_C_FFF5F5F5);
      searchLayout.setBackgroundResource(R.drawable.djm_shape_record_and_test_list_search_bg_white);
      Drawable searchDrawable = getResources().getDrawable(R.drawable.djm_main_test_ic_search_sel_pro);
      // setCompoundDrawables draws nothing for a drawable without bounds, so its minimum size is
      // set as the bounds first.
      searchDrawable.setBounds(0, 0, searchDrawable.getMinimumWidth(), searchDrawable.getMinimumHeight());
      searchEdit.setCompoundDrawables(searchDrawable, null, null, null);
      searchEdit.setHintTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
      searchEdit.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));
      clearButton.setImageResource(R.drawable.djm_main_test_ic_clear_sel_pro);

      recordTitle.setBackgroundResource(R.drawable.djm_main_test_record_title_bg_shape_white);
      recordTitle.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));

      recordItemLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
      recordItem1.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
      recordItem2.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
      recordItem3.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
    }else{
      rootLayout.setBackgroundResource(R.color.DJM_C_FF000000);
      searchLayout.setBackgroundResource(R.drawable.djm_shape_record_and_test_list_search_bg);
      Drawable searchDrawable = getResources().getDrawable(R.drawable.djm_main_test_ic_search_sel);
      searchDrawable.setBounds(0, 0, searchDrawable.getMinimumWidth(), searchDrawable.getMinimumHeight());
      searchEdit.setCompoundDrawables(searchDrawable, null, null, null);
      searchEdit.setHintTextColor(getResources().getColor(R.color.DJM_C_FF666666));
      searchEdit.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));
      clearButton.setImageResource(R.drawable.djm_main_test_ic_clear_sel);

      recordTitle.setBackgroundResource(R.drawable.djm_main_test_record_title_bg_shape);
      recordTitle.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));

      recordItemLayout.setBackgroundResource(R.color.DJM_C_FF272D2F);
      recordItem1.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
      recordItem2.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
      recordItem3.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
    }



  }


  @Override
  public void initViews() {

  }
  /**
   * Load-more starts disabled and is turned on only by onRecordsLoaded after a normal page.
   */
  @Override
  public void lazyLoad() {
    recordAdapter = new TestRecordAdapter(getContext());
    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(new DjmXListView.XListViewListener() {
      @Override
      public void onLoadMore() {
        String searchKey = searchEdit.getText().toString();
        if (searchKey == null) {
          searchKey = "";
        }
        loadRecords(searchKey);
        listView.computeScroll();
      }
      @Override
      public void onRefresh() {
        // Both resets must happen before loading: without clearing noMoreData, loadRecords would
        // return at once once the last page had been reached.
        noMoreData = false;
        pageIndex = 0;
        loadRecords(searchEdit.getText().toString());
        listView.computeScroll();
      }
    });
    listView.setAdapter(recordAdapter);
    startTestButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is EditorInfo.IME_ACTION_SEARCH; the search restarts paging from page 0, as a refresh
        // does. Returning false leaves the editor's default handling in place.
        if (actionId == 3) {
          InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
          noMoreData = false;
          pageIndex = 0;
          loadRecords(searchEdit.getText().toString());
        }
        return false;
      }
    });
    // Must be created before the first loadRecords call below, which uses it.
    recordPresenter = new RecordRequester(DjmTestFragment.this);
    loadRecords("");
  }

  /**
   * Fetches the question set for the device, language and exam type with 20-second read, write and
   * connect timeouts. It shows a loading dialog, which both callbacks dismiss.
   */
  public void requestQuestions(TestRequestBean bean) {
    LoadingDialog.showLoadingWithMessage(getActivity(), "");
    OkHttpUtils.get().url("http://api.example/Facility/getQuestions")
        .addParams("devicecode", bean.getDevicecode())
        .addParams("language", bean.getLanguage() + "")
        .addParams("examType", bean.getExamType())
        .build()
        .readTimeOut(20000L)
        .writeTimeOut(20000L)
        .connTimeOut(20000L)
        .execute(new StringCallback() {
          @Override
          public void onError(Call call, Exception e, int id) {
            LoadingDialog.dismissLoading();
            // The fragment may be detached by the time the call fails; getString would then throw,
            // so the toast is skipped.
            if (getContext() == null) return;
            ToastUtils.showToast(getActivity(), getString(R.string.getting_data_failure));
          }

          @Override
          public void onResponse(String response, int id) {
            LoadingDialog.dismissLoading();
            LogUtil.infoDetail("requestTheoryTest", "onResponse---" + response);
            if (getContext() == null) return;
            try {
              TestQuestionBean dataBean = new Gson().fromJson(response, TestQuestionBean.class);
              // Launches when data is present and has at least one question; an empty list shows
              // the no-questions toast. A null data
              // list also ends in the toast.
              if (dataBean.getData() != null && dataBean.getData().size() >= 1) {
                ConfirmStartDialog.showStartDialog(getActivity(), dataBean.getData());
              } else ToastUtils.showToast(getActivity(), getString(R.string.no_test_questions));
            } catch (Exception e) {
              // Malformed JSON or a null parsed body ends up here and is treated as having no
              // questions.
              e.printStackTrace();
              ToastUtils.showToast(getActivity(), getString(R.string.no_test_questions));
            }
          }
        });
  }

  /**
   * Non-null records mean the server answered: "-3" and "-4" stop paging, and any other status
   * enables load-more and advances pageIndex. Null records report a failure through the status.
   */
  @Override
  public void onRecordsLoaded(List<TestRecordData> records, String status, boolean append) {
    if (listView != null) {
      listView.stopRefresh();
      listView.stopLoadMore();
    }
    if (records != null) {
      if (status.equals("-3")) {
        noMoreData = true;
        // With "-3" on the first page, load-more is left as it was; from the second page on it is
        // switched off. Example: after a refresh, a normal page moves pageIndex from 0 to 1, and a
        // later load-more answered with "-3" sets noMoreData and disables load-more.
        if (pageIndex > 0) listView.setPullLoadEnable(false);
      } else if (status.equals("-4")) {
        noMoreData = true;
        listView.setPullLoadEnable(false);
      } else {
        listView.setPullLoadEnable(true);
        pageIndex = pageIndex + 1;
      }
      // append selects extending the list for load-more or replacing it for a fresh page.
      if (append) recordAdapter.appendItems(records);
      else recordAdapter.setItems(records);
      // An empty list leaves the no-data layout's visibility as it was.
      if (records.size() > 0) noDataLayout.setVisibility(View.GONE);
    } else {
      // Only "-1" and "-2" produce a message; any other status with null records changes nothing.
      if(getContext() == null) return;
      if (status.equals("-1")) ToastUtils.showToast(getActivity(), getString(R.string.Data_analysis_failure));
      else if (status.equals("-2")) {
        ToastUtils.showToast(getActivity(), getString(R.string.request_failed));
      }
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.djm_main_test_into_test_iv:
        // Uses the stored device code, the activity's language code and a fixed exam type string.
        requestQuestions(new TestRequestBean(PrefsHelper.getString2("device_code"),
            LanguageUtil.getLanguageCode(getActivity()), "理论"));
        break;
      case R.id.djm_main_test_iv_delete:
        // Only clears the text; the list keeps its current results until the next refresh or
        // search.
        searchEdit.setText("");
        break;
    }
  }
}
