/*
 * Collects an online appointment request (disease, description, date, time and optional photos)
 * and sends it together with the doctor id and price from the launching Intent. initTitleBar,
 * initViews, initListeners and initData share view fields, so views must be looked up before
 * listeners are attached and before initData wires up the photo dialog and grid adapter. Camera
 * and gallery images are rescaled into the app image folder under a name chosen in onClick, and
 * their paths are gathered in imageList. On Submit the form is validated, and submitAppointment
 * attaches each listed file and passes the request to an OnlineUploadCallback.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.a_2;
import com.c.a.c.b.c_2;
import com.c.a.c.d;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ChatImageGridAdapter;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.TimeUtils;
import com.beltano.txpd.user.common.ValidateUtils;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.permission.MPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 线上预约界面
 */
public class AppointmentOnlineActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Set in onCreate before super.onCreate runs, and used as the Context for dialogs, preferences
     * and toasts.
     */
    Context context;
    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;
    private TextView titleLeftText;
    private TextView titleNameText;
    private TextView titleRightText;

    private EditText chatNameEdit;
    private EditText descEdit;
    private GridView photoGrid;
    private TextView takePhotoText;// 拍照
    private TextView localPhotoText;// 从相册中选择
    private TextView cancelPhotoText;// 取消
    private TextView addPhotoText;// 增加图片
    private TextView userNameText;// 姓名
    private TextView phoneText;// 手机号

    /**
     * Read when Submit is pressed. Blank text in either one stops submission.
     */
    TextView dateText;// 日期
    TextView timeText;// 时间
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    /**
     * Seed values for the date picker. month is zero-based, as Calendar.MONTH returns it and
     * DatePickerDialog expects it.
     */
    int year;// 年
    int month;// 月
    int day;// 日
    /**
     * Handed to the time picker. They start at 0 and nothing in this class changes them, so the
     * picker opens at 00:00.
     */
    private int hour;// 时
    private int minute;// 分

    private View photoDialogView;
    private Dialog photoDialog;
    Dialog progressDialog;

    /**
     * Taken once in initData and used as the prefix of every saved image name.
     */
    private long timeStamp;
    /**
     * A file URI for the single temp image, given to the camera as its output target before the
     * result is copied to imagePath.
     */
    private Uri photoUri;
    private String tempImagePath;
    private String storageDir;
    private String imageDir;
    /**
     * Where the next scaled image is written. onClick sets it before launching the picker or
     * camera, and onActivityResult reads it later.
     */
    private String imagePath;
    ChatImageGridAdapter photoAdapter;

    // 请求码
    private final int requestTakePhoto = 10;// 拍照
    /**
     * Both codes are switch labels in onActivityResult, so they must remain distinct compile-time
     * constants.
     */
    private final int requestPickPhoto = 11;// 相册

    /**
     * Each entry maps "path" to a scaled image file. submitAppointment and the grid adapter both
     * read this list.
     */
    List<Map<String, Object>> imageList;
    private String hint = "";
    /**
     * Request code passed to MPermission so that forwarded results can be matched.
     */
    private final int requestPermission = 110;
    private Dialog loadingDialog;
    /**
     * Overwritten with a new UUID in initData.
     */
    private String orderId = "";
    private String doctorId;
    private String customerId;
    private String startTime = "";
    private String disease;
    private String desc;
    private String userName = "";
    private String price = "";

    Calendar dateCalendar;
    Calendar timeCalendar;

    /**
     * Storage permissions cover saving and reading images, and the camera permission covers
     * capture.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_appointment_online);
        context = this;
        super.onCreate(savedInstanceState);
        // Asked on every creation. The answer returns through onRequestPermissionsResult.
        requestPermissions();
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // 申请运行时权限
        MPermission.with(AppointmentOnlineActivity.this)
                .setRequestCode(requestPermission).permissions(permissions)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Hands the raw result to MPermission, which matches it against the requestPermission
        // code.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
    }

    /**
     * 提交预约
     */
    private void submitAppointment() {
        // Shown before the request is assembled. Nothing in this method hides it.
        progressDialog.show();
        String url = getResources().getString(R.string.server_url) + "TerminalsApi/AppointmentUploads";

        SharedPreferences userInfoPref = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
        // Looked up on each submit, defaulting to an empty string when "user_id" is missing.
        customerId = userInfoPref.getString("user_id", "");

        // doctorId and price can be null if the Intent carried no such extras.
        d params = new d();
        params.a("orderID", orderId);
        params.a("customerId", customerId);
        params.a("starttime", startTime);
        params.a("doctorID", doctorId);
        params.a("disease", disease);
        params.a("desc", desc);
        params.a("price", price);
        // Skipped when there are no photos. Otherwise each file is added under its own file name
        // with the "multipart/form-data" type argument.
        if (ValidateUtils.isNotEmptyList(imageList)) {
            for (int i = 0; i < imageList.size(); i++) {
                File file = new File(imageList.get(i).get("path").toString());
                params.a(file.getName(), file, "multipart/form-data");
            }
        }

        AppLog.debug("图文咨询地址:" + url + ",参数: " + params.toString());
        // The callback is given this activity.
        new a_2().a(c_2.a_2.POST, url, params,
                new OnlineUploadCallback(this));
    }

    @Override
    public void initTitleBar() {
        // Has to run before initListeners, which sets click handlers on the title layouts found
        // here.
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleRightText = (TextView) findViewById(R.id.tvTitleRight);

        titleLeftText.setText("返回");
        titleNameText.setText(getResources().getString(R.string.online_appointment));
        titleRightText.setText("提交");
    }

    @Override
    public void initViews() {
        // The photo option layout is inflated without a parent, and its three choices are found
        // inside it rather than in the activity layout. initData then sets it as the dialog
        // content.
        photoDialogView = View.inflate(context,
                R.layout.dialog_gather_photo_view, null);
        chatNameEdit = (EditText) findViewById(R.id.etTextChatName);
        descEdit = (EditText) findViewById(R.id.etTextChatDesc);
        photoGrid = (GridView) findViewById(R.id.gvTextChat);
        addPhotoText = (TextView) findViewById(R.id.tvTextChatAddPhoto);
        takePhotoText = (TextView) photoDialogView.findViewById(R.id.tvTakePhoto);
        localPhotoText = (TextView) photoDialogView
                .findViewById(R.id.tvLocalPhoto);
        cancelPhotoText = (TextView) photoDialogView
                .findViewById(R.id.tvCancelPhoto);

        // Filled in from preferences during initData.
        userNameText = (TextView) findViewById(R.id.etTextChatUserName);
        phoneText = (TextView) findViewById(R.id.etTextChatPhone);

        dateText = (TextView) findViewById(R.id.etTextChatDate);
        timeText = (TextView) findViewById(R.id.etTextChatTime);
        dateLayout = (LinearLayout) findViewById(R.id.llDate);
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
    }

    @Override
    public void initListeners() {
        // Each of these clicks lands in onClick, which branches on the view id.
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);

        takePhotoText.setOnClickListener(this);
        localPhotoText.setOnClickListener(this);
        cancelPhotoText.setOnClickListener(this);
        addPhotoText.setOnClickListener(this);
        // Long-presses on grid items are handled by OnlinePhotoLongClickListener with this
        // activity.
        photoGrid.setOnItemLongClickListener(new OnlinePhotoLongClickListener(this));
    }

    @Override
    public void initData() {
        // Built here, so submitAppointment depends on initData having run first.
        progressDialog = new ProgressDialogHelper(context).showUploadDialog();
        // Tapping outside the photo chooser dismisses it.
        photoDialog = new Dialog(context, R.style.viewDialog_halfTranslucent);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setContentView(photoDialogView);
        // Today's date becomes the picker's starting point. For example, the 1st of January yields
        // month 0 and day 1.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dateCalendar = Calendar.getInstance();
        timeCalendar = Calendar.getInstance();

        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
        // Removing the 4 dashes from a 36-character UUID string leaves 32 hex digits. It is
        // generated once per activity, so every submit from this screen sends the same orderId.
        orderId = UUID.randomUUID().toString().replaceAll("-", "");

        // With no extras, doctorId remains null and price keeps "". A key that is not present
        // yields null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            doctorId = extras.getString("activity_intent_data_id");
            price = extras.getString("price");
        }

        hint = "";
        timeStamp = TimeUtils.logCurrentTime();

        storageDir = AppConfig.getInstance().getStoragePath();
        // Both the temp capture file and the saved images sit under the configured storage path.
        tempImagePath = storageDir + "/tempImage/tempImage.jpg";
        imageDir = storageDir + "/txpdImage/";
        // Only the parent folder is ensured to exist. The temp file is not created here.
        File tempImageFile = new File(tempImagePath);
        if (!tempImageFile.exists())
            tempImageFile.getParentFile().mkdirs();

        File imageDirFile = new File(this.imageDir);
        if (!imageDirFile.exists())
            imageDirFile.mkdirs();

        // Built once, so each capture overwrites the same temp file before it is copied out.
        photoUri = Uri.fromFile(tempImageFile);
        imageList = new ArrayList<>();
        photoAdapter = new ChatImageGridAdapter(context);
        photoGrid.setAdapter(photoAdapter);

        // The "real_name" and "user_name" preference keys prefill name and phone, with empty text
        // when they are absent.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
        userNameText.setText(sharedPreferences.getString("real_name", ""));
        phoneText.setText(sharedPreferences.getString("user_name", ""));
        // 键盘弹出时平移界面，不压缩布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code falls through to default and is ignored.
        switch (requestCode) {
            case requestTakePhoto:
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled capture is not RESULT_OK and adds nothing. The temp file is
                    // scaled into imagePath, with 800, JPEG and 80 passed to ImageUtil.
                    ImageUtil.scaleImage(new File(tempImagePath), new File(
                            imagePath), 800, Bitmap.CompressFormat.JPEG, 80);

                    Map<String, Object> map = new HashMap<>();
                    map.put("path", imagePath);
                    imageList.add(map);
                    // The adapter receives the full list every time.
                    photoAdapter.setItems(imageList);
                }
                break;

            case requestPickPhoto:
                if (resultCode == Activity.RESULT_OK
                        && ValidateUtils.isNotNull(data)) {
                    Uri uri = data.getData();
                    if (ValidateUtils.isNotNull(uri)) {
                        // The picked Uri is turned into a file path through the MediaStore DATA
                        // column. If the cursor is null, nothing is added.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri,
                                filePathColumn, null, null, null);
                        if (ValidateUtils.isNotNull(cursor)) {
                            cursor.moveToFirst();
                            // This local imagePath is the gallery source file and hides the field.
                            // this.imagePath is where the copy goes.
                            String imagePath = cursor.getString(cursor
                                    .getColumnIndex(filePathColumn[0]));
                            // Closed before scaling, because only the path string is needed.
                            cursor.close();
                            ImageUtil.scaleImage(new File(imagePath), new File(
                                    this.imagePath), 800, Bitmap.CompressFormat.JPEG, 80);

                            // What is stored is the scaled copy's path, not the gallery original.
                            Map<String, Object> map = new HashMap<>();
                            map.put("path", this.imagePath);
                            imageList.add(map);
                            photoAdapter.setItems(imageList);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the clicked view.
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                // The fields are filled before validation, so they change even when submission is
                // refused.
                disease = chatNameEdit.getText().toString();
                desc = descEdit.getText().toString();
                userName = userNameText.getText().toString();
                // Date and time text are joined by a single space, so "D" and "T" become "D T".
                startTime = dateText.getText().toString() + " " + timeText.getText().toString();
                // Content is validated before date and time. If both are missing, only the content
                // toast shows.
                if (ValidateUtils.isBlank(disease) || ValidateUtils.isBlank(desc)) {
                    ToastUtil.showToast(context, "咨询内容不能为空");
                } else if (ValidateUtils.isBlank(dateText.getText().toString())
                        || ValidateUtils.isBlank(timeText.getText().toString())) {
                    ToastUtil.showToast(context, "请选择日期时间");
                } else {
                    submitAppointment();
                }
                break;
            case R.id.tvTextChatAddPhoto:
                photoDialog.show();
                break;
            case R.id.tvTakePhoto:// 拍照
                photoDialog.dismiss();
                // The name is built by string concatenation, so timeStamp 7000 with 3 images
                // listed gives "txpdImage/70003.jpg". It must be set before the camera opens
                // because the result handler reads it.
                imagePath = imageDir + timeStamp + imageList.size() + ".jpg";
                AppLog.debug("拍照保存路径: " + imagePath);

                // 通过照相并保存图片
                Intent intentTakePhoto = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its output to the fixed temp URI.
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intentTakePhoto, requestTakePhoto);
                break;
            case R.id.tvLocalPhoto:// 从相册中选择
                photoDialog.dismiss();
                // Same naming as for captures. The original gallery file is left untouched and
                // only a scaled copy is written.
                imagePath = imageDir + timeStamp + imageList.size() + ".jpg";
                AppLog.debug("相册保存路径: " + imagePath);
                // 从相册中选择图片
                Intent intentPickPhoto = new Intent(Intent.ACTION_PICK);
                intentPickPhoto.setType("image/*");
                startActivityForResult(intentPickPhoto, requestPickPhoto);
                break;
            case R.id.tvCancelPhoto:// 取消
                photoDialog.dismiss();
                break;
            case R.id.llDate:
                // Starts on today's date. The selection goes to OnlineDateSetListener.
                DatePickerDialog dateDialog = new DatePickerDialog(context, new OnlineDateSetListener(this), year, month, day);
                dateDialog.show();
                break;
            case R.id.llTime:
                // The last argument, true, selects a 24-hour clock.
                TimePickerDialog timeDialog = new TimePickerDialog(context, new OnlineTimeSetListener(this), hour, minute, true);
                timeDialog.show();
                break;
            default:
                break;
        }
    }
}
