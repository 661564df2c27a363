/*
 * Collects a customer's name, phone, age and gender into a NewCuntomerRequest and sends it through
 * CustomerPresenter, either adding a new customer or updating the one passed in as the
 * "customerData" extra. Text watchers and the gender radio listener copy each edit into the shared
 * request field as it happens, so onConfirm sends whatever the fields hold at that moment. The
 * avatar path runs from a permission check to ImagePicker, back through onActivityResult, and then
 * to an upload whose returned URL is stored on the request. Each presenter callback calls
 * releaseLibrary before reporting, and a successful save sets result 200 and finishes so the
 * caller reloads its list.
 */
package com.dj.djmshare.ui.choose;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.ImageLoadListener;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PrefsHelper;
import app.util.StatusBarHelper;
import app.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.choose.bean.CustomerData;
import com.dj.djmshare.ui.choose.bean.NewCuntomerRequest;
import com.dj.djmshare.ui.choose.bean.NewCuntomerResponse;
import com.dj.djmshare.ui.choose.ranking.widget.DjmRankingCircleImageView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.ble.PermissionTipDialog;

import io.reactivex.functions.Consumer;

import java.io.File;

import app.customer.CustomerPresenter;
import picker.ImagePicker;
import app.customer2.CustomerView;

public class NewCustomerActivity extends BaseDjmActivity implements CustomerView {

    private EditText phoneInput;
    private EditText nameInput;
    private EditText ageInput;
    private RadioButton girlRadio;
    private RadioButton boyRadio;
    private TextView titleView;
    private DjmRankingCircleImageView avatarView;
    private RadioGroup genderGroup;
    /**
     * Built up field by field by the listeners. It is created in initListeners, and every watcher
     * and onConfirm dereference it.
     */
    NewCuntomerRequest request;
    /**
     * Set only when a customerData extra arrives; onConfirm uses it to choose update instead of
     * add.
     */
    private boolean isEditMode;
    /**
     * Current avatar URL. While it is empty, gender changes swap the placeholder avatar; once it
     * is set, the photo is kept.
     */
    private String clientImg;
    private CustomerPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer;
    }

    @Override
    public void initViews() {
        super.initViews();

        avatarView = (DjmRankingCircleImageView) findViewById(R.id.civ_complete_material);
        phoneInput = (EditText) findViewById(R.id.et_archive_phoneNumber);
        nameInput = (EditText) findViewById(R.id.et_user_name);
        ageInput = (EditText) findViewById(R.id.et_user_age);
        girlRadio = (RadioButton) findViewById(R.id.rb_user_girl);
        boyRadio = (RadioButton) findViewById(R.id.rb_user_boy);
        titleView = (TextView) findViewById(R.id.tv_customer_title);
        genderGroup = (RadioGroup) findViewById(R.id.rg_sex);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        request = new NewCuntomerRequest();
        // Girl is the default choice for a new customer; in edit mode it is replaced below with
        // the stored gender.
        girlRadio.setChecked(true);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {
                // The phone is copied on every change, so the request always matches the box.
                request.setPhone(phoneInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                request.setClientname(nameInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the age box writes "0" back. That setText runs this watcher again with
                // length 1, so the request ends up with "0" rather than an empty value. For
                // example, deleting "25" leaves the box showing "0" and the birthday set to "0".
                if (s.length() <= 0) {
                    ageInput.setText("0");
                }
                request.setBirthday(ageInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This extra comes from CustomerChoiceActivity's edit action. The watchers are already
        // attached, so the setText calls below also copy the old values into request.
        CustomerData customerData = (CustomerData) getIntent().getSerializableExtra("customerData");
        if (customerData != null) {
            titleView.setText(getResources().getText(R.string.djm_customer_update_file));
            isEditMode = true;
            clientImg = customerData.getClientImg();
            // The existing image URL goes into the request so that an update without a new photo
            // keeps it.
            request.setClientImg(clientImg);
            //获取之前客户信息
            Glide.with(this)
                    .load(clientImg)
                    .placeholder(customerData.getGender().equals("女") ? R.drawable.avatar_girl : R
                            .drawable
                            .avatar_boy)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .listener(new ImageLoadListener(this))
                    .error(!customerData.getGender().equals("女") ? R.drawable.avatar_boy : R
                            .drawable
                            .avatar_girl)
                    .into(avatarView);

            // A null or empty name or phone becomes an empty string in the box.
            nameInput.setText(TextUtils.isEmpty(customerData.getClientname()) ? "" : customerData.getClientname());
            phoneInput.setText(TextUtils.isEmpty(customerData.getPhone()) ? "" : customerData.getPhone());
            ageInput.setText(!TextUtils.isEmpty(customerData.getBirthday()) ? customerData.getBirthday() : "");

            // Gender "男" selects boy and any other value selects girl. The Glide placeholder and
            // error image above follow the same split on "女".
            if (customerData.getGender().equals("男")) {
                boyRadio.setChecked(true);
            } else {
                girlRadio.setChecked(true);
            }
        } else {
            titleView.setText(getResources().getText(R.string.djm_customer_new_file));
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The presenter is created here; both onConfirm and uploadAvatar call it.
        presenter = new CustomerPresenter(this);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Gender codes sent to the server: boy "1", girl "0". While no photo URL is set,
                // the avatar shows the matching placeholder.
                switch (checkedId) {
                    case R.id.rb_user_boy: {
                        if (request != null) {
                            if (TextUtils.isEmpty(clientImg)) {
                                avatarView.setImageResource(R.drawable.avatar_boy_s);
                            }
                            request.setGender("1");
                        }
                        break;
                    }
                    case R.id.rb_user_girl: {
                        if (request != null) {
                            if (TextUtils.isEmpty(clientImg)) {
                                avatarView.setImageResource(R.drawable.avatar_girl_s);
                            }
                            request.setGender("0");
                        }
                        break;
                    }
                    default: {
                    }
                }
            }
        });
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.apply(this);
    }

    /**
     * 返回上一界面
     */
    public void onDjmCustomerBack(View v) {
        finish();
    }

    /**
     * 更新头像拍照
     */
    public void onChangeImage(View v) {
        try {
            RxPermissions rxPermission = new RxPermissions(this);
            // All three permissions, camera plus read and write storage, must already be granted
            // to go straight to requestPermissions. Otherwise an explanation dialog appears first,
            // and its button dismisses it and asks for the permissions.
            boolean isHasCameraPermission = rxPermission.isGranted("android.permission.CAMERA");
            boolean isHasStoragePermission = rxPermission.isGranted("android.permission.READ_EXTERNAL_STORAGE");
            boolean hasPermission = isHasCameraPermission & isHasStoragePermission;
            boolean hasPermissionEx = rxPermission.isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
            hasPermission &= hasPermissionEx;

            if (hasPermission) {
                requestPermissions();
            } else {
                //创建对话框构造器
                PermissionTipDialog.PermissionTipDialogBuilder builder = new PermissionTipDialog.PermissionTipDialogBuilder(NewCustomerActivity.this);
                //设置数据
                final PermissionTipDialog dialog = builder.create();
                builder.titleView.setText(BaseApplication.getInstance().getString(R.string
                        .djm_permission_tips_title01));
                builder.contentView.setText
                        (BaseApplication.getInstance().getString(R.string
                                .djm_permission_tips_text01));
                builder.connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions();
                    }
                });
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(NewCustomerActivity.this);
        // requestEach reports one Permission per name. Already granted ones come back as granted,
        // so the picker also opens when everything was granted beforehand.
        rxPermission.requestEach("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Permission>() {
                    private boolean pickerOpened;

                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            LogUtil.info(permission.name + " is granted.");
                            // Runs once for each granted permission, but the picker is opened
                            // only the first time.
                            if (!pickerOpened) {
                                pickerOpened = true;
                                ImagePicker.open(NewCustomerActivity.this);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            LogUtil.info(permission.name + " is denied. More info should be provided.");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            LogUtil.info(permission.name + " is denied.");

                            // The toast appears only for a permanent denial; a plain denial is
                            // only logged, so it can be asked again next time.
                            ToastUtils.showToast(NewCustomerActivity.this,
                                    getString(R.string.please_open_camera_permission));
                        }
                    }
                });
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(File file) {
        // The loading state starts here; onStatusUpdate or one of the message callbacks ends it.
        showDefaultMessage();
        presenter.uploadPhoto(file);
    }

    @Override
    public void onCustomerResult(boolean result, int errCode, NewCuntomerResponse.NewCustomerData
            customerData) {
        releaseLibrary();
        // Success needs both the flag and non-null data; result 200 tells CustomerChoiceActivity
        // to reload its list.
        if (result && customerData != null) {
            ToastUtils.showToast(this, getString(R.string.update_success));
            setResult(200);
            finish();
        } else {
            showMessageById(errCode);
        }
    }

    @Override
    public void onUpdateMessage(String msg) {
        // Each message callback ends the loading state before showing the presenter's text.
        releaseLibrary();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onMessage(String msg) {
        releaseLibrary();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onWarning(String msg) {
        releaseLibrary();
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onError(String msg) {
        releaseLibrary();
        ToastUtils.showToast(this, msg);
    }

    /**
     * 注册客户信息
     */
    public void onConfirm(View v) {
        // Checks run in a fixed order, operator id, then non-empty name, then network, and only
        // after all pass is the loading state shown and the request sent. Phone and age are not
        // checked here.
        String username = PrefsHelper.getString2("djm_uniquenumber");
        if (username == null) {
            ToastUtils.showToast(NewCustomerActivity.this, getString(R.string.please_login_first));
            return;
        }
        if (TextUtils.isEmpty(request.getClientname())) {
            ToastUtils.showToast(NewCustomerActivity.this, getString(R.string.name_hint));
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(NewCustomerActivity.this, getString(R.string.No_network_connection_please_check));
            return;
        }

        showDefaultMessage();
        if (isEditMode) {
            //更新用户信息
            presenter.updateCustomer(username, PrefsHelper.getString2("client_id"), request);
        } else {
            presenter.addCustomer(username, request);
        }
    }

    @Override
    public void onCustomerDetail(boolean result, int errCode, NewCuntomerResponse.NewCustomerData
            customerData) {
        releaseLibrary();
        // Same handling as onCustomerResult, but with the added-successfully message.
        if (result && customerData != null) {
            ToastUtils.showToast(this, getString(R.string.add_success));
            setResult(200);
            finish();
        } else {
            showMessageById(errCode);
        }
    }

    @Override
    public void onStatusUpdate(boolean result, int errCode, String imageUrl) {

        releaseLibrary();
        // The URL is stored only when the upload succeeded, so a failed upload keeps the previous
        // image value.
        if (result && !TextUtils.isEmpty(imageUrl)) {
            clientImg = imageUrl;
            request.setClientImg(clientImg);
            Glide.with(this)
                    .load(clientImg)
                    .error(R.drawable.login_icon_heda)
                    .into(avatarView);
        } else {
            // A failed upload leaves clientImg and the avatar unchanged and shows the message for
            // errCode.
            showMessageById(errCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request codes 101 and 102 are handled the same way: a non-empty path in the "data"
            // extra is uploaded as the new avatar.
            case 101: {
                String path = data.getStringExtra("data");
                if (!TextUtils.isEmpty(path)) {
                    uploadAvatar(new File(path));
                }
                break;
            }
            case 102: {
                String path = data.getStringExtra("data");
                if (!TextUtils.isEmpty(path)) {
                    uploadAvatar(new File(path));
                }
                break;
            }
            default:
                break;
        }
    }
}
