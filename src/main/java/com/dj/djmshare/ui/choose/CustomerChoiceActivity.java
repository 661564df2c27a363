/*
 * Shows the logged-in operator's customers in a paged list fetched over HTTP, with pull-to-refresh
 * and keyword search, and passes the chosen customer on to device selection. initListeners wires
 * every listener and then asks for page 1. Refresh, search, load-more and a successful add or edit
 * result all go through loadCustomers, and every one of these paths sets or reads the shared
 * currentPage field. Choosing a row or skipping stores client_id and client_name in preferences,
 * starts DeviceChoiceActivity and finishes this screen; editing opens NewCustomerActivity for a
 * result instead. A static set of rows that are swiped open, kept up to date by SwipeListener,
 * lets the list close those rows when scrolling starts or when another row opens.
 */
package com.dj.djmshare.ui.choose;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import app.util.GsonUtil;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.choose.bean.CustomerData;
import com.dj.djmshare.ui.choose.bean.CustomerResponse;
import com.dj.djmshare.ui.test.widget.DjmXListView;
import com.dj.djmshare.ui.widget.SwipeListLayout;
import com.dj.djmshareiotx.login.LoginActivity2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import ui.adapter.CustomerAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;

/**
 * 选择客户界面
 */
public class CustomerChoiceActivity extends BaseDjmActivity {

    private DjmXListView listView;
    private EditText searchInput;
    private View titleLayout;
    private TextView cancelButton;
    private View emptyView;
    private CustomerAdapter adapter;
    /**
     * Threshold for pull-up loading: a returned page holding at least this many customers is taken
     * to mean another page may exist.
     */
    private int pageSize = 10;
    /**
     * One request code serves both the add and the edit launches, so onActivityResult reloads the
     * list after either one returns result 200.
     */
    private int addCustomerRequestCode = 100;
    /**
     * 客户列表中当前处于展开状态的侧滑布局
     */
    private static Set<SwipeListLayout> openSwipeLayouts;
    /**
     * 客户列表分页使用到的页面
     */
    private int currentPage = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_choice;
    }

    @Override
    public void initViews() {
        super.initViews();

        // initListeners dereferences every one of these views, so they must be assigned before it
        // runs.
        listView = (DjmXListView) findViewById(R.id.lv_customer);
        searchInput = (EditText) findViewById(R.id.et_record_search);
        titleLayout = findViewById(R.id.layout_title_customer);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_customer);
        emptyView = findViewById(R.id.djm_customer_list_ll_no_data);
    }

    /**
     * 客户管理—客户列表
     */
    @Override
    public void initListeners() {
        super.initListeners();

        // The set is static so the static nested SwipeListener can reach it; creating it again
        // here drops any rows recorded by an earlier instance of this screen.
        openSwipeLayouts = new HashSet<>();

        // The adapter must exist before the final loadCustomers call in this method, because
        // loadCustomers clears it when asking for page 1.
        adapter = new CustomerAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    // Only the start of a finger drag (touch scroll) acts: each row recorded as
                    // open is closed with animation and dropped from the set, so no row stays
                    // swiped open while the list moves. Flings and idle states are ignored.
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        if (openSwipeLayouts.size() > 0) {
                            for (SwipeListLayout layout : openSwipeLayouts) {
                                layout.setSwipeState(SwipeListLayout.SwipeState.Close, true);
                                openSwipeLayouts.remove(layout);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter.setOnItemClickListener(new CustomerAdapter.CustomerClickListener() {
            @Override
            public void onItemClick(int position) {
                // The guard only checks that the list is not empty, and position then indexes
                // directly into the adapter's customers. A null id or name is saved as "0", the
                // same placeholder skip() writes. For example, a customer with a null clientid
                // leads to client_id = "0".
                if (adapter.getCustomers() != null && adapter.getCustomers().size() > 0) {
                    String clientid = adapter.getCustomers().get(position).getClientid();
                    String customerName = adapter.getCustomers().get(position).getClientname();
                    LogUtil.infoDetail("onItemLayoutClick", "onItemLayoutClick:" + clientid);
                    PrefsHelper.putString("client_id", clientid == null ? "0" : clientid);
                    PrefsHelper.putString("client_name", customerName == null ? "0" : customerName);
                    // Finishing removes the chooser from the back stack once a customer is chosen.
                    Intent intent = new Intent(getApplicationContext(), DeviceChoiceActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onEditClick(int position) {
                // The client id is saved first because NewCustomerActivity's update path reads
                // client_id from preferences. The whole CustomerData travels as the "customerData"
                // extra, and its presence puts that screen into edit mode.
                if (adapter.getCustomers() != null && adapter.getCustomers().size() > 0) {
                    String clientid = adapter.getCustomers().get(position).getClientid();
                    PrefsHelper.putString("client_id", clientid == null ? "0" : clientid);
                    Intent intent = new Intent(getApplicationContext(), NewCustomerActivity.class);
                    intent.putExtra("customerData", adapter.getCustomers().get(position));
                    // The result comes back through onActivityResult with addCustomerRequestCode,
                    // where a 200 result reloads page 1.
                    startActivityForResultOnce(intent, addCustomerRequestCode);
                }
            }
        });
        //禁用上拉加载
        listView.setPullLoadEnable(false);
        // Pull-up loading starts off and is only switched on by onResponse when a full page
        // arrives; pull-down refresh always stays available.
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new DjmXListView.XListViewListener() {

            @Override
            public void onRefresh() {
                LogUtil.infoDetail("TAG", "--------------------------------------- 下拉刷新");
                // Refresh goes back to page 1, which makes loadCustomers empty the adapter first.
                // The current search text is sent again, so refreshing repeats the active search
                // rather than showing all customers.
                currentPage = 1;
                listView.computeScroll();
                loadCustomers(currentPage, TextUtils.isEmpty(searchInput.getText().toString()) ? ""
                        : searchInput.getText().toString());
            }

            @Override
            public void onLoadMore() {
                LogUtil.infoDetail("TAG", "--------------------------------------- 上拉加载");
                listView.computeScroll();
                // The page number goes up before the request is sent, so onResponse and onError
                // see the new value when they decide whether to show the empty view.
                currentPage++;
                loadCustomers(currentPage, TextUtils.isEmpty(searchInput.getText().toString()) ? ""
                        : searchInput.getText().toString());
            }
        });
        //搜索
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the search box has focus, the title bar is hidden and the cancel button is
                // shown; losing focus reverses both.
                titleLayout.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                cancelButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. It hides the keyboard, stops
                // any refresh or load-more animation, and reloads from page 1 with the typed
                // keywords. Returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, 2);
                    currentPage = 1;
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    loadCustomers(currentPage, TextUtils.isEmpty(searchInput.getText().toString()) ? ""
                            : searchInput.getText().toString());
                }
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus here also fires the focus listener above, which brings back the
                // title bar and hides this button.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                searchInput.clearFocus();
            }
        });

        // A touch on the window background makes the decor view focusable so that requestFocus can
        // take focus away from the search box, then hides the keyboard. Returning false lets the
        // touch carry on to normal handling.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getWindow().getDecorView().setFocusable(true);
                getWindow().getDecorView().setFocusableInTouchMode(true);
                getWindow().getDecorView().requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                return false;
            }
        });

        //获取客户列表
        loadCustomers(currentPage, "");
    }

    /**
     * 获取客户列表
     */
    private void loadCustomers(int currentP, String keywords) {
        // Without a network, only a toast is shown; the list is not cleared and no request is
        // made.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(CustomerChoiceActivity.this, getString(R.string.No_network_connection_please_check));
            return;
        }
        // Clearing checks the field currentPage rather than the currentP argument. Every caller
        // passes currentPage, so on page 1 the old rows are removed and pull-up loading is turned
        // off until the response decides again.
        if (currentPage == 1) {
            adapter.clearCustomers();
            listView.setPullLoadEnable(false);
        }
        // Without a stored operator id (djm_uniquenumber) the method returns without a request,
        // after page 1 may already have been cleared.
        String opId = PrefsHelper.getString2("djm_uniquenumber");
        if (opId == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("opid", opId);
        params.put("currentPage", currentP + "");
        params.put("keywords", keywords);
        // The server page size is sent as 10, the same value as pageSize used below to decide
        // whether more pages exist.
        params.put("pageNum", String.valueOf(10));

        // GET request with the map as query parameters and 20-second connect, read and write
        // timeouts.
        OkHttpUtils.get()
                .url("https://api.example/Facility/getCustomerList")//请求的url
                .params(params)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks first stop the refresh and load-more indicators. The
                        // empty placeholder appears only when page 1 fails, so a failed later page
                        // keeps the rows already shown.
                        if (null != listView && null != adapter) {
                            listView.stopRefresh();
                            listView.stopLoadMore();

                            if (currentPage == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        // A timeout gets its own toast; every other failure shows the generic
                        // server-error text.
                        if (e instanceof TimeoutException) {
                            ToastUtils.showToast(CustomerChoiceActivity.this, getString(R.string.djm_renew_connection_timed_out));
                        } else {
                            ToastUtils.showToast(CustomerChoiceActivity.this, getString(R.string.djm_renew_server_exception));
                        }
                    }

                    @Override
                    public void onResponse(String res, int id) {
                        LogUtil.infoDetail("onResponsead", "res:" + res);
                        if (null != listView && null != adapter) {
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            try {
                                // If parsing gives null, the method shows message id -4, and on
                                // page 1 also the empty view, then stops without touching the
                                // adapter.
                                CustomerResponse summ = GsonUtil.fromJson(res,
                                        CustomerResponse.class);
                                if (null == summ) {
                                    if (currentPage == 1) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    showMessageById(-4);
                                    return;
                                }
                                // On success with a non-empty list, the empty view is hidden and
                                // pull-up loading depends on page fullness. For example, 10
                                // customers turn it on, while 7 turn it off because a short page
                                // ends the list. A successful but empty list only shows the empty
                                // view on page 1 and still reaches addCustomers.
                                if (summ.isSuccess() && null != summ.getData()) {
                                    if (null != summ.getData().getCustomerList() && summ.getData()
                                            .getCustomerList().size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        if (summ.getData().getCustomerList().size() >= pageSize) {
                                            listView.setPullLoadEnable(true);
                                        } else {
                                            listView.setPullLoadEnable(false);
                                        }
                                    } else {
                                        if (currentPage == 1) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // An unsuccessful response shows the server's messages text
                                    // and adds nothing.
                                    if (currentPage == 1) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    ToastUtils.showToast(CustomerChoiceActivity.this, summ.getMessages());
                                    return;
                                }
                                // Rows are appended; page 1 starts from an empty adapter because
                                // loadCustomers cleared it before sending.
                                adapter.addCustomers(summ.getData().getCustomerList());
                            } catch (Exception e) {
                                // Any exception while parsing or appending shows message id -5,
                                // and on page 1 also the empty view.
                                if (currentPage == 1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                showMessageById(-5);
                            }
                        }
                    }
                });
    }

    /**
     * 添加客户
     */
    public void addCustomer(View v) {
        // No extra is attached, so NewCustomerActivity opens in new-customer mode; the shared
        // request code means a successful save reloads this list.
        Intent intent = new Intent(getApplicationContext(), NewCustomerActivity.class);
        startActivityForResultOnce(intent, addCustomerRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NewCustomerActivity sets result 200 after a successful add or update. The list reloads
        // from page 1 and keeps the current search text.
        if (requestCode == addCustomerRequestCode && resultCode == 200) {
            currentPage = 1;
            loadCustomers(currentPage, TextUtils.isEmpty(searchInput.getText().toString()) ? ""
                    : searchInput.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens LoginActivity2 and then closes this screen, rather than only going back to
        // whatever was below it.
        if (BaseApplication.isDjmShareX()) {
            startActivity(new Intent(CustomerChoiceActivity.this, LoginActivity2.class));
        } else {
            startActivity(new Intent(CustomerChoiceActivity.this, LoginActivity2.class));
        }
        super.onBackPressed();
        finish();
    }

    /**
     * 返回管理员的登录界面
     */
    public void onDjmCustomerChooseBack(View v) {
        // The on-screen back button does the same as the system back key: open LoginActivity2 and
        // close this screen.
        if (BaseApplication.isDjmShareX()) {
            startActivity(new Intent(CustomerChoiceActivity.this, LoginActivity2.class));
        } else {
            startActivity(new Intent(CustomerChoiceActivity.this, LoginActivity2.class));
        }
        finish();
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.apply(this);
    }

    /**
     * 跳过
     */
    public void skip(View v) {

        // Skipping stores "0" for both id and name, the same placeholder used when a chosen
        // customer's fields are null, then moves on to device selection.
        PrefsHelper.putString("client_id", "0");
        PrefsHelper.putString("client_name", "0");

        Intent intent = new Intent(getApplicationContext(), DeviceChoiceActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 侧滑监听
     * 作用：在用户滑开layout时，关闭并移除之前展开的layout，再记录当前展开的layout
     */
    public static class SwipeListener implements SwipeListLayout.SwipeListener {
        /**
         * The row this listener was built for; it is the entry added to or removed from the shared
         * openSwipeLayouts set.
         */
        private SwipeListLayout listLayout;

        public SwipeListener(SwipeListLayout listLayout) {
            this.listLayout = listLayout;
        }

        @Override
        public void onSwipeStateChanged(SwipeListLayout.SwipeState state) {
            // When this row opens, the rows already recorded as open are closed with animation and
            // removed, then this row is recorded. Any other state only removes this row if it is
            // recorded, so closed rows do not stay in the set.
            if (state == SwipeListLayout.SwipeState.Open) {
                if (openSwipeLayouts.size() > 0) {
                    for (SwipeListLayout layout : openSwipeLayouts) {
                        layout.setSwipeState(SwipeListLayout.SwipeState.Close, true);
                        openSwipeLayouts.remove(layout);
                    }
                }
                openSwipeLayouts.add(listLayout);
            } else if (openSwipeLayouts.contains(listLayout)) {
                openSwipeLayouts.remove(listLayout);
            }
        }

        @Override
        public void onSwipeStart() {
        }

        @Override
        public void onSwipeEnd() {
        }
    }
}
