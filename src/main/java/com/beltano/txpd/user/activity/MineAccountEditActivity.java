/*
 * Lets the user view and edit the account details kept in the USER_INFO_PREF preferences, change
 * the profile photo and sign out. initData builds the photo and loading dialogs, creates the temp
 * and image directories and fills the form through loadUserInfo. The photo dialog starts either a
 * camera capture into a fixed temp file or a gallery pick, and onActivityResult then sets
 * imagePath and photoChanged. On save, the form is read into fields. When photoChanged is set,
 * uploadAccountInfo sends a multipart request that carries the image. Otherwise SaveAccountTask
 * posts JSON without a photo and, on success, writes the saved values back to preferences.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.c.b.c_2;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.FileUtils;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.TimeUtils;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.views.CircleImageView;
import com.netease.nim.uikit.permission.MPermission;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MineAccountEditActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout titleLeftLayout,titleRightLayout;
    private TextView titleLeftText,titleRightText,titleNameText;

    private RelativeLayout photoLayout;
    private CircleImageView photoImage;
    private TextView nameText, idNumText;
    private RadioGroup sexGroup;
    private RadioButton manRadio, womanRadio;
    private EditText yearEdit,addressEdit,phoneEdit;
    private TextView signOutText;
    /**
     * Filled from the form when saving, but neither save path sends these three values; only
     * emailValue and addressValue go to the server.
     */
    private String name,sex,birthday;
    /**
     * emailValue takes the text of phoneEdit at save time and addressValue the text of
     * addressEdit; both save requests read them, and SaveAccountTask stores them back under
     * "email" and "address".
     */
    String emailValue, addressValue;

    // Photo dialog related fields
    private View photoDialogView;
    private Dialog photoDialog;
    private TextView takePhotoText, localPhotoText, cancelPhotoText;
    /**
     * tempImageUri is the camera's output target for tempImagePath. imagePath is the file to
     * upload: a copy under imageDir for a camera photo, or the picked file's own path.
     */
    private Uri tempImageUri;
    private String tempImagePath, imagePath, imageDir, storageDir;
    /**
     * Set once in initData, so every camera photo taken in one instance of this activity is copied
     * to the same file name and overwrites the last one.
     */
    private long imageTimestamp;


    Dialog loadingDialog;
    Context context;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private final int takePhotoRequest = 0;
    private final int pickPhotoRequest = 1;

    private final int permissionRequestCode = 110;

    /**
     * Becomes true only after imagePath has been assigned for a new photo; on save it selects the
     * multipart upload instead of SaveAccountTask.
     */
    private boolean photoChanged = false;

    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                              Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Asks for the two storage permissions in permissions; the system's answer comes back through
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        MPermission.with(MineAccountEditActivity.this)
                    .setRequestCode(permissionRequestCode)
                    .permissions(permissions)
                    .request();
    }

    /**
     * Maps the preference keys onto the form: "photo_url" feeds the photo image, "email" fills
     * phoneEdit, and the others go to the fields of the same meaning. Saving writes phoneEdit's
     * text back under "email", so the two directions agree. Missing keys read as empty strings.
     */
    private void loadUserInfo() {
        SharedPreferences userInfoPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
        String editName = userInfoPref.getString("real_name", "");
        String editEmail = userInfoPref.getString("photo_url", "");
        String editPhone = userInfoPref.getString("email", "");
        String editAddress = userInfoPref.getString("address", "");
        String editBirthday = userInfoPref.getString("birthday", "");
        String userSex = userInfoPref.getString("sex", "");
        String idNum = userInfoPref.getString("id_number", "");

        AppLog.debug("头像地址: " + editEmail);

        ImageLoader.getInstance().displayImage(editEmail, photoImage);
        nameText.setText(editName);
        phoneEdit.setText(editPhone);
        // Show only the date part of the stored birthday
        yearEdit.setText(editBirthday.length() >= 10 ? editBirthday.substring(0, 10) : editBirthday);
        addressEdit.setText(editAddress);
        idNumText.setText(idNum);

        // A stored "1" or an empty value checks the man button and any other value checks the
        // woman button, mirroring the "1"/"0" that onClick derives on save.
        if (userSex.equals("1") || userSex.equals("")) {
            manRadio.setChecked(true);
        } else {
            womanRadio.setChecked(true);
        }
    }

    /**
     * Sends UID, email, address and the photo as one multipart POST through the client classes,
     * and MineAccountEditCallback receives the reply. The loading dialog is shown here but never
     * dismissed in this method.
     */
    private void uploadAccountInfo() {
        loadingDialog.show();

        String saveURLString = getResources().getString(R.string.server_url) + "TerminalsApi/AppAcountSave";
        String uid = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");

        com.c.a.c.d tempParams = new com.c.a.c.d();

        tempParams.a("UID", uid);
        tempParams.a("email", emailValue);
        tempParams.a("userAddress", addressValue);

        // imagePath is set on both routes that set photoChanged, which is the only caller's
        // condition, so here it names the copied camera file or the picked image.
        File fileValue = new File(imagePath);

        // The file part is keyed by the file's own name, for example "photo.jpg" for a picked file
        // at ".../photo.jpg".
        tempParams.a(fileValue.getName(), fileValue, "multipart/form-data");


        AppLog.debug("地址:" + saveURLString + ",参数: " + tempParams.toString());

        com.c.a.a_2 httpClient = new com.c.a.a_2();
        httpClient.a(c_2.a_2.POST, saveURLString, tempParams, new MineAccountEditCallback(this));
    }

    /**
     * Saves email and address when no new photo was chosen, posting a JSON body off the main
     * thread.
     */
    private class SaveAccountTask extends AsyncTask<String, Void, String>{

        protected void onPreExecute() {
            loadingDialog.show();
        }

        /**
         * Returns null if building the JSON or the POST throws; onPostExecute then skips straight
         * to dismissing the dialog.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String saveUrlString = getResources().getString(R.string.server_url) + "TerminalsApi/User_SaveMyAcountInfo";
            String uid = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");

            String resultString = null;
            NetworkHelper networkHelper = new NetworkHelper();

            try {
                JSONObject params = new JSONObject();
                params.put("UID", uid);
                params.put("email", emailValue);
                params.put("userAddress", addressValue);

                AppLog.debug("保存账户信息地址: " + saveUrlString + ", 参数: " + params.toString());

                resultString = networkHelper.post(saveUrlString, params.toString());
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            AppLog.debug("保存账户信息JSON数据: " + resultString);

            return resultString;
        }

        /**
         * A true "data" value in the reply counts as saved; only then are the toast shown and the
         * preferences updated. A blank reply, or "data" not true, leaves them unchanged with no
         * message.
         */
        @Override
        protected void onPostExecute(String resultString) {
            if (ValidateUtils.isNotBlank(resultString)) {
                JsonParser parser = new JsonParser();
                boolean statusValue = parser.getBooleanWithLog(resultString, "data");

                if (statusValue) {
                    ToastUtil.showToast(context, "已成功保存");

                    SharedPreferences.Editor userInfoEditor = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).edit();

                    userInfoEditor.putString("email", emailValue).commit();
                    userInfoEditor.putString("address", addressValue).commit();

                    // Takes the photo URL from the reply's "msg" field.
                    userInfoEditor.putString("photo_url", parser.getStringWithLog(resultString, "msg"));
                }
            }

            // Runs on every outcome, so the loading dialog opened in onPreExecute always closes.
            loadingDialog.dismiss();
        }

    }

    @Override
    public void initTitleBar() {
        titleLeftLayout = (LinearLayout)findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout)findViewById(R.id.llTitleRight);

        titleLeftText = (TextView)findViewById(R.id.tvTitleLeft);
        titleRightText = (TextView)findViewById(R.id.tvTitleRight);
        titleNameText = (TextView)findViewById(R.id.tvTitleName);

        titleLeftText.setText("返回");
        titleRightText.setText("保存");
        titleNameText.setText("个人信息");
    }

    @Override
    public void initViews() {
        photoDialogView = View.inflate(context, R.layout.dialog_gather_photo_view, null);
        photoLayout = (RelativeLayout)findViewById(R.id.rlAccountEditPhoto);
        photoImage = (CircleImageView)findViewById(R.id.ivAccountEditPhoto);
        nameText = (TextView)findViewById(R.id.etAccountEditName);
        sexGroup = (RadioGroup)findViewById(R.id.etAccountRadioSex);
        yearEdit = (EditText)findViewById(R.id.etAccountEditYear);
        phoneEdit = (EditText)findViewById(R.id.etAccountPhoneEdit);
        addressEdit = (EditText)findViewById(R.id.etAccountEditAddress);
        signOutText = (TextView)findViewById(R.id.tvAccountEditSignOut);
        manRadio = (RadioButton)findViewById(R.id.etAccountSexMan);
        womanRadio = (RadioButton)findViewById(R.id.etAccountSexWoman);
        idNumText = (TextView)findViewById(R.id.tvIDNum);

        takePhotoText = (TextView)photoDialogView.findViewById(R.id.tvTakePhoto);
        localPhotoText = (TextView)photoDialogView.findViewById(R.id.tvLocalPhoto);
        cancelPhotoText = (TextView) photoDialogView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        signOutText.setOnClickListener(this);

        takePhotoText.setOnClickListener(this);
        localPhotoText.setOnClickListener(this);
        cancelPhotoText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The photo dialog uses the view inflated in initViews and closes when touched outside.
        photoDialog = new Dialog(context, R.style.viewDialog);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setContentView(photoDialogView);

        loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

        imageTimestamp = TimeUtils.logCurrentTime();

        storageDir = AppConfig.getInstance().getStoragePath();
        // The camera always writes to this one temp path; only its parent directory is created
        // here, and the file itself comes from the camera app.
        tempImagePath = storageDir + "/tempImage/tempImage.jpg";
        imageDir = storageDir + "/txpdImage/";

        File tempImageFile = new File(tempImagePath);
        if (!tempImageFile.exists()) {
            tempImageFile.getParentFile().mkdirs();
        }

        File txpdImageDirectory = new File(imageDir);
        if (!txpdImageDirectory.exists()) {
            txpdImageDirectory.mkdirs();
        }

        // Built after the directories exist; tvTakePhoto passes it as EXTRA_OUTPUT.
        tempImageUri = Uri.fromFile(tempImageFile);

        // Runs last, after the dialogs and paths are ready; it needs photoImage and the text views
        // already found.
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case takePhotoRequest:
                if (resultCode == MineAccountEditActivity.RESULT_OK) {
                    FileUtils fileUtils = new FileUtils(getApplicationContext());
                    // The camera wrote into tempImagePath; copying it to imagePath (imageDir plus
                    // imageTimestamp plus ".jpg") keeps the result separate from the reused temp
                    // file.
                    fileUtils.copyFile(tempImagePath, imagePath, false);

                    photoChanged = true;

                    ImageLoader.getInstance().displayImage("file:///" + imagePath, photoImage);
                }

                break;
            case pickPhotoRequest:
                // Get local image path
                if (resultCode == MineAccountEditActivity.RESULT_OK && ValidateUtils.isNotNull(data)) {
                    Uri imageUri = data.getData();
                    // Asks the content resolver for the picked image's file path through the
                    // "_data" column. A null URI, a null cursor or a row without a path leaves
                    // imagePath and photoChanged untouched.
                    String column = "_data";
                    // Projection that asks only for the picked image's path column.
                    String[] dataRows = {column};

                    if (ValidateUtils.isNotNull(imageUri)) {
                        Cursor cursor = getContentResolver().query(imageUri, dataRows, null, null, null);
                        if (ValidateUtils.isNotNull(cursor)) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(dataRows[0]);

                            String pickedPath = cursor.getString(columnIndex);
                            cursor.close();
                            // A blank path leaves the earlier photo choice in place.
                            if (ValidateUtils.isNotBlank(pickedPath)) {
                                // Set local image path
                                imagePath = pickedPath;

                                AppLog.debug("本地图片: " + imagePath);

                                photoChanged = true;

                                ImageLoader.getInstance().displayImage("file:///" + imagePath, photoImage);
                            }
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
        switch (v.getId()) {
            case R.id.llTitleLeft:
                startActivity(new Intent(context, MineAccountActivity.class));
                finish();

                break;
            case R.id.llTitleRight:
                // Reads every form value before choosing the save route. If the man button is
                // checked, sex is "1"; if any other button or none is checked, it is "0".
                name = nameText.getText().toString();
                int checkedRadioId = sexGroup.getCheckedRadioButtonId();
                sex = (checkedRadioId == R.id.etAccountSexMan) ? "1" : "0";
                birthday = yearEdit.getText().toString();
                emailValue = phoneEdit.getText().toString();
                addressValue = addressEdit.getText().toString();
                if (photoChanged) {
                    uploadAccountInfo();
                } else {
                    new SaveAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;
            case R.id.rlAccountEditPhoto:
                photoDialog.show();
                break;
            case R.id.tvTakePhoto:
                photoDialog.dismiss();

                // The upload path is fixed before the camera starts, because onActivityResult
                // copies the temp file to it.
                imagePath = imageDir + imageTimestamp + ".jpg";
                AppLog.debug("拍照保存路径: " + imagePath);

                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT , tempImageUri);
                startActivityForResult(takePhotoIntent, takePhotoRequest);

                break;
            case R.id.tvLocalPhoto:
                photoDialog.dismiss();

                Intent localPhotoIntent= new Intent(Intent.ACTION_PICK);
                localPhotoIntent.setType("image/*");
                startActivityForResult(localPhotoIntent, pickPhotoRequest);

                break;
            case R.id.tvCancelPhoto:
                photoDialog.dismiss();

                break;
            // Signing out only clears "is_login" in SETTING_PREF, and USER_INFO_PREF is left as it
            // is. commit writes the flag synchronously before the login screen opens.
            case R.id.tvAccountEditSignOut:
                Context tempContext = context.getApplicationContext();
                SharedPreferences.Editor settingsEditor = (tempContext.getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE)).edit();

                settingsEditor.putBoolean("is_login", false);
                settingsEditor.commit();

                startActivity(new Intent(context, UserLoginActivity.class));
                finish();

                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and context are set before super.onCreate; the init methods read both.
        setContentView(R.layout.activity_mine_account_edit);
        context = MineAccountEditActivity.this;
        super.onCreate(savedInstanceState);

        requestPermissions();
    }



    /**
     * Hands the permission result to MPermission so that the request made in requestPermissions
     * completes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward the result to MPermission.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
