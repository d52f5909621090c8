/*
 * Lets the user add or edit a condition record made of title, name, age, birthday, sex, a
 * free-text description and a grid of photos, then uploads it all. Each chosen photo, from the
 * camera or the gallery, is scaled into a file under imageDir and added to photoList as a map with
 * a "path" entry; the grid adapter is re-fed after every change. Intent extras prefill the form,
 * and unless TYPE is "1", RecordLoadTask fetches the saved record and appends its files to
 * photoList. Saving copies the views into String fields in onClick and only then calls
 * submitRecord, which posts those fields plus every photo. RecordSubmitTask posts a treatment for
 * the doctor held in DoctorSelection and opens WaitChatActivity with the returned tid.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.c.a.c.b.c_2;
import com.c.a.c.d;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.GridImageAdapter;
import com.beltano.txpd.user.columns.FileFields;
import com.beltano.txpd.user.columns.PatientFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.TimeUtils;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.permission.MPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建修改病情记录
 */
public class AddMedicalRecordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftTitleLayout;
    private LinearLayout rightTitleLayout;
    private TextView leftTitleText;
    private TextView titleText;
    private TextView rightTitleText;

    private TextView addPhotoText;
    private GridView photoGrid;
    private GridImageAdapter photoAdapter;
    private EditText selfDescriptionEdit;

    private TextView takePhotoText;
    private TextView localPhotoText;
    private TextView cancelPhotoText;

    private View photoDialogView;
    private Dialog photoDialog;
    private List<Map<String, Object>> photoList;  //照片列表
    /**
     * Read once in initData and reused for every saved image name, so names differ only by the
     * photo count appended after it.
     */
    private long timestamp;

    private String storageDir;
    /**
     * Single fixed camera output file; each capture overwrites it before being scaled into
     * currentImagePath.
     */
    private String tempImagePath;
    private String imageDir;
    private Uri tempImageUri;
    /**
     * Target of the next scaled image, set in onClick before a picker starts and read back in
     * onActivityResult, so the two must stay paired.
     */
    private String currentImagePath;

    private String pendingValue = "";
    private String userId;
    Dialog submitDialog;
    /**
     * Taken from the "ID" extra; null when the activity is opened without extras, and then
     * submitRecord sends an empty id.
     */
    String recordId;
    private Dialog loadingDialog;
    private EditText titleEdit;
    private EditText nameEdit;
    private EditText ageEdit;
    private EditText birthdayEdit;
    private RadioButton maleRadio, femaleRadio;
    private final int modeAdd = 0;
    private final int modeEdit = 1;
    Context context;

    /**
     * This and the following form fields are snapshots taken in onClick on save; submitRecord
     * reads them, never the views.
     */
    String selfDescription;

    String title;
    String name;
    /**
     * From the TYPE extra; "1" only retitles the form, any other value also loads the saved record
     * from the server.
     */
    String recordType = "0";
    private String dossierType = "0";
    String age;
    String birthday;
    String sex;
    /**
     * Sent as "Infos" by RecordSubmitTask; nothing in this class changes it from 0.
     */
    int infos = 0;

    /**
     * Request code handed to MPermission and echoed back through onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 110;
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Asks for storage write and read access, which the image folders created in initData and the
     * scaled photo files rely on.
     */
    private void requestPermissions() {
        MPermission.with(AddMedicalRecordActivity.this).setRequestCode(permissionRequestCode).permissions(permissions).request();
    }

    /**
     * Passes the system result on to MPermission so it can match permissionRequestCode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Only called from the save branch of onClick, after the form snapshot fields are filled. The
     * user id is reread from preferences on each call, so an absent "user_id" is sent as an empty
     * cid.
     */
    private void submitRecord() {
        submitDialog.show();
        String url = this.getResources().getString(R.string.server_url) + "TerminalsApi/AppDossierFileUploads";
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        d params = new d();
        params.a("cid", userId);
        params.a("age", age);
        params.a("sex", sex);
        params.a("birthday", birthday);
        params.a("info", selfDescription);
        // A null or blank recordId is sent as an empty string rather than omitted.
        params.a("id", ValidateUtils.isBlank(recordId) ? "" : recordId);
        params.a("name", name);
        params.a("title", title);
        params.a("dossierType", dossierType);
        // Every entry in photoList is sent by its "path" value, including entries appended by
        // RecordLoadTask from the server's file rows; an empty list sends no files.
        if (ValidateUtils.isNotEmptyList(photoList)) {
            for (int i = 0; i < photoList.size(); i++) {
                File file = new File(photoList.get(i).get("path").toString());
                params.a(file.getName(), file, "multipart/form-data");
            }
        }
        AppLog.debug("地址:" + url + ",参数: " + params.toString());
        // The response goes to SaveRecordCallback, which receives this activity.
        new com.c.a.a_2().a(c_2.a_2.POST, url, params, new SaveRecordCallback(this));
    }

    /**
     * Creates a treatment for the doctor stored in DoctorSelection and, on a non-blank reply,
     * opens WaitChatActivity with the reply's tid and the extra 21.
     */
    class RecordSubmitTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/PatientPlatform_APPWritetreatment";
            NetworkHelper networkHelper = new NetworkHelper();
            String data = null;
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
                // Also overwrites the userId field from preferences, the same value submitRecord
                // uses.
                userId = sharedPreferences.getString("user_id", "");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cid", userId);
                jsonObject.put("qid", "");
                jsonObject.put("did", DoctorSelection.getDoctorId());
                jsonObject.put("tag", 1);
                jsonObject.put("tid", -1);
                jsonObject.put("Infos", infos);
                AppLog.debug("创建treatment地址: " + url + ", 参数: " + jsonObject.toString());
                data = networkHelper.post(url, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("创建treatmentJSON数据: " + data);
            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            String data = (String) o;
            onRecordPosted(data);
        }

        /**
         * A blank reply shows no message; in both cases the loading dialog is dismissed.
         */
        protected void onRecordPosted(String data) {
            if (ValidateUtils.isNotBlank(data)) {
                JsonParser jsonParser = new JsonParser();
                String tid = jsonParser.getStringWithLog(data, "tid");
                Intent intent = new Intent(AddMedicalRecordActivity.this.context, WaitChatActivity.class);
                intent.putExtra("tid", tid);
                intent.putExtra("activity_intent_data_id", 21);
                AddMedicalRecordActivity.this.startActivity(intent);
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads the record named by recordId and writes it into the form and photo grid.
     */
    private class RecordLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Patient_AppReadPatient";
            NetworkHelper networkHelper = new NetworkHelper();
            String data = null;
            try {
                JSONObject jsonObject = new JSONObject();
                // recordId is sent as "pid"; it comes from the "ID" extra read just before this
                // task starts.
                jsonObject.put("pid", recordId);
                AppLog.debug("创建treatment地址: " + url + ", 参数: " + jsonObject.toString());
                data = networkHelper.post(url, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("创建treatmentJSON数据: " + data);
            return data;
        }

        @Override
        protected void onPostExecute(Object o) {
            String data = (String) o;
            showRecord(data);
        }

        /**
         * Each row overwrites the same views, so with several rows the last one's values remain.
         */
        protected void showRecord(String data) {
            if (ValidateUtils.isNotBlank(data)) {
                JsonParser jsonParser = new JsonParser();
                List<Map<String, Object>> rows = jsonParser.parseNested(data, null, "rows", PatientFields.patientColumns, PatientFields.patientColumnsAlt);
                if (ValidateUtils.isNotEmptyList(rows)) {
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> item = rows.get(i);
                        titleEdit.setText(item.get("TITLE").toString());
                        nameEdit.setText(item.get("CUSTOMER_NAME").toString());
                        ageEdit.setText(item.get("AGE").toString());
                        birthdayEdit.setText(item.get("BRITH_DATE").toString());
                        selfDescriptionEdit.setText(item.get("SELF_DESCRIPTION").toString());
                        // A SEX of "0" checks female and any other value checks male, whereas the
                        // extras prefill uses "1" and "2".
                        if (item.get("SEX").toString().equals("0")) {
                            femaleRadio.setChecked(true);
                        } else {
                            maleRadio.setChecked(true);
                        }
                    }
                }
                // File rows are appended to photoList after any photos already added, then the
                // adapter is re-fed the same list.
                List<Map<String, Object>> files = new JsonParser().parseNested(data, null, "files", FileFields.fileUpperColumns, FileFields.fileUpperColumnsAlt);
                if (ValidateUtils.isNotEmptyList(files)) {
                    for (int i = 0; i < files.size(); i++) {
                        Map<String, Object> item = files.get(i);
                        photoList.add(item);
                    }
                    photoAdapter.setData(photoList);
                }
            } else {
                // A blank reply, including one after a network failure, only shows the load-failed
                // toast.
                ToastUtil.showLoadFailed(context);
            }
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, and initViews and initData both read it.
        setContentView(R.layout.activity_add_medical_record);
        context = this;
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    @Override
    public void initTitle() {
        leftTitleLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        rightTitleLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        leftTitleText = (TextView) findViewById(R.id.tvTitleLeft);
        titleText = (TextView) findViewById(R.id.tvTitleName);
        rightTitleText = (TextView) findViewById(R.id.tvTitleRight);
        leftTitleText.setText("返回");
        // Default title; initData replaces it according to the extras.
        titleText.setText("编辑病情记录");
        rightTitleText.setText("保存");
    }

    @Override
    public void initViews() {
        photoDialogView = View.inflate(context, R.layout.dialog_gather_photo_view, null);
        photoGrid = (GridView) findViewById(R.id.gvAddMedicalRecord);
        selfDescriptionEdit = (EditText) findViewById(R.id.etAddMedicalRecord);
        addPhotoText = (TextView) findViewById(R.id.tvAddMedicalRecord);

        // The three picker buttons live in the inflated dialog view, not the activity layout, so
        // they are looked up there.
        takePhotoText = (TextView) photoDialogView.findViewById(R.id.tvTakePhoto);
        localPhotoText = (TextView) photoDialogView.findViewById(R.id.tvLocalPhoto);
        cancelPhotoText = (TextView) photoDialogView.findViewById(R.id.tvCancelPhoto);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        nameEdit = (EditText) findViewById(R.id.etName);
        ageEdit = (EditText) findViewById(R.id.etAge);
        birthdayEdit = (EditText) findViewById(R.id.etBirthday);
        maleRadio = (RadioButton) findViewById(R.id.rbMale);
        femaleRadio = (RadioButton) findViewById(R.id.rbFemale);
    }

    @Override
    public void initListeners() {
        leftTitleLayout.setOnClickListener(this);
        rightTitleLayout.setOnClickListener(this);
        addPhotoText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        localPhotoText.setOnClickListener(this);
        cancelPhotoText.setOnClickListener(this);
    }

    /**
     * Uses photoGrid, titleText and the edit fields, so initTitle and initViews must already have
     * run.
     */
    @Override
    public void initData() {
        photoList = new ArrayList<>();
        photoAdapter = new GridImageAdapter(context);
        photoAdapter.setData(photoList);
        photoGrid.setAdapter(photoAdapter);
        // Both progress dialogs are built once here and shown or dismissed by the tasks and
        // submitRecord.
        submitDialog = new ProgressDialogHelper(context).showUploadDialog();
        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
        photoDialog = new Dialog(context, R.style.viewDialog);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setContentView(photoDialogView);
        pendingValue = "";
        timestamp = TimeUtils.logCurrentTime();
        storageDir = AppConfig.getInstance().getStoragePath();
        // Camera output is always the same path under tempImage, while kept images go to
        // txpdImage.
        tempImagePath = storageDir + "/tempImage/" + "tempImage" + ".jpg";
        imageDir = storageDir + "/txpdImage/";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            recordId = extras.getString("ID");
            titleEdit.setText(extras.getString("TITLE"));
            ageEdit.setText(extras.getString("AGE"));
            birthdayEdit.setText(extras.getString("BRITH_DATE"));
            nameEdit.setText(extras.getString("CUSTOMER_NAME"));
            selfDescriptionEdit.setText(extras.getString("SELF_DESCRIPTION"));
            // SEX defaults to "1", checking male; "2" checks female, and any other value leaves
            // both unchecked.
            maleRadio.setChecked(extras.getString("SEX", "1").equals("1"));
            femaleRadio.setChecked(extras.getString("SEX", "1").equals("2"));
            recordType = extras.getString("TYPE", "0");
            dossierType = extras.getString("DOSSIER_TYPE", "0");
            // Any TYPE but "1" triggers the server load, and without a network only a toast is
            // shown and the form keeps just the extras.
            if (recordType.equals("1")) {
                titleText.setText("填写病情记录");
            } else {
                titleText.setText("病情记录详情");
                if (NetworkHelper.isNetworkAvailable(context)) {
                    new RecordLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    ToastUtil.showNoNetwork(context);
                }
            }
        } else {
            titleText.setText("添加病情记录");
        }
        // Only the parent directory is made so the camera app can write the temp file there.
        File tempImage = new File(tempImagePath);
        if (!tempImage.exists()) {
            File parentDirectory = tempImage.getParentFile();
            parentDirectory.mkdirs();
        }
        File txpdImage = new File(imageDir);
        if (!txpdImage.exists()) {
            txpdImage.mkdirs();
        }
        // This file URI is what the camera intent receives as its output target.
        tempImageUri = Uri.fromFile(tempImage);
        // Runs after the extras prefill, so a stored "real_name" replaces CUSTOMER_NAME from the
        // extras, and a later RecordLoadTask result can replace it again.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
        String realName = sharedPreferences.getString("real_name", "");
        nameEdit.setText(realName);
    }

    /**
     * Request code 0 is the camera and 1 the gallery, as started in onClick; any other code or a
     * cancelled result adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File tempImage, currentImage;
        Map<String, Object> map;
        // 0: 拍照, 1: 本地相册
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    tempImage = new File(tempImagePath);
                    currentImage = new File(currentImagePath);
                    // The full-size capture in tempImagePath is scaled into currentImagePath, and
                    // only that scaled copy's path is kept.
                    ImageUtil.scaleImage(tempImage, currentImage, 800, Bitmap.CompressFormat.JPEG, 80);
                    AppLog.debug("拍照图片: " + currentImagePath);
                    map = new HashMap<>();
                    map.put("path", currentImagePath);
                    photoList.add(map);
                    photoAdapter.setData(photoList);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK && ValidateUtils.isNotNull(data)) {
                    Uri uri = data.getData();
                    if (ValidateUtils.isNotNull(uri)) {
                        // The gallery URI is resolved to a file path through the MediaStore DATA
                        // column; if the cursor has no row or lacks that column, tempPath stays
                        // null and no photo is added.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (ValidateUtils.isNotNull(cursor)) {
                            String tempPath = null;
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            if (cursor.moveToFirst() && columnIndex >= 0) {
                                tempPath = cursor.getString(columnIndex);
                            }
                            // The cursor is closed before the path is used, so it is released on
                            // both outcomes.
                            cursor.close();
                            if (ValidateUtils.isNotBlank(tempPath)) {
                                AppLog.debug("本地图片: " + currentImagePath);
                                ImageUtil.scaleImage(new File(tempPath), new File(currentImagePath), 800, Bitmap.CompressFormat.JPEG, 80);
                                map = new HashMap<>();
                                map.put("path", currentImagePath);
                                photoList.add(map);
                                photoAdapter.setData(photoList);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tvAddMedicalRecord:
                photoDialog.show();
                break;
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                // Values are read here, not in submitRecord, so what is sent is what was on screen
                // at the tap.
                selfDescription = selfDescriptionEdit.getText().toString();
                title = titleEdit.getText().toString();
                name = nameEdit.getText().toString();
                birthday = birthdayEdit.getText().toString();
                age = ageEdit.getText().toString();
                // Only a checked male button gives "1", so a form with neither button checked
                // sends "0".
                sex = maleRadio.isChecked() ? "1" : "0";
                if (NetworkHelper.isNetworkAvailable(context)) {
                    submitRecord();
                } else {
                    ToastUtil.showNoNetwork(context);
                }
                break;
            case R.id.tvTakePhoto:
                photoDialog.dismiss();
                // String concatenation, not addition: timestamp 123 with two photos already listed
                // gives imageDir + "1232.jpg".
                currentImagePath = imageDir + timestamp + photoList.size() + ".jpg";
                AppLog.debug("拍照保存路径: " + currentImagePath);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to the shared temp file; onActivityResult then scales it into
                // currentImagePath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                startActivityForResult(intent, 0);
                break;
            case R.id.tvLocalPhoto:
                photoDialog.dismiss();
                // Set before the gallery opens because the result handler writes the scaled copy
                // to this path.
                currentImagePath = imageDir + timestamp + photoList.size() + ".jpg";
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.tvCancelPhoto:
                photoDialog.dismiss();
                break;
        }
    }
}
