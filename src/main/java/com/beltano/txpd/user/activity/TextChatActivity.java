/*
 * Lets the user write a consultation for the selected doctor, attach photos from the camera or the
 * gallery, submit it, and then record the payment. submitQuestion posts the title, content, price,
 * doctor id, user id and each image under a new orderId, with UploadCallback handling the reply. A
 * result on request code 0 carrying payWay and dbalanceToPay starts PayOrderTask, which reports
 * the payment for that orderId and finishes with RESULT_OK on success. Photos are scaled into
 * imageDir and kept in imageList as maps with a "path" key, which imageAdapter displays.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.a_2;
import com.c.a.c.b.c_2;
import com.c.a.c.d;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.GridImageAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 图文问诊：填写咨询标题、内容和图片，提交后支付
 * extras: DoctorName 医生姓名, PriceImageText 图文问诊费用；支付完成后返回 RESULT_OK
 */
public class TextChatActivity extends BaseActivity implements OnClickListener {
    /**
     * UploadCallback and the image delete listeners read these fields.
     */
    Context context;
    /**
     * The upload dialog, shown at submit time and while PayOrderTask runs.
     */
    Dialog progressDialog;
    /**
     * Each entry is a map with one "path" key pointing at a scaled copy in imageDir; the list's
     * size also sets the next image's file name.
     */
    List<Map<String, Object>> imageList;
    GridImageAdapter imageAdapter;
    /**
     * Empty until the first submit and replaced on every submit, so PayOrderTask reports the id of
     * the latest submission.
     */
    String orderId = "";
    String doctorName = "";
    /**
     * The price string from the extras, sent unchanged as PRICE on submit and as price in the
     * payment request.
     */
    String priceText = "";

    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;
    private TextView titleLeftText;
    private TextView titleNameText;
    private TextView titleRightText;

    private TextView doctorText;
    private EditText titleEdit;
    private EditText contentEdit;
    private GridView photoGrid;
    private TextView addPhotoText;
    private TextView takePhotoText;// 拍照
    private TextView localPhotoText;// 从相册中选择
    private TextView cancelPhotoText;// 取消

    /**
     * Inflated once in initViews so that its three text views exist before setListeners attaches
     * handlers to them.
     */
    private View photoDialogView;
    private Dialog photoDialog;

    /**
     * Set once in initData; every image saved from this screen uses it as a file name prefix.
     */
    private long timeStamp;
    /**
     * Points at tempImagePath; the camera writes each photo there, overwriting the one before.
     */
    private Uri photoUri;
    private String tempImagePath;
    private String imageDir;
    /**
     * Set just before the camera or gallery opens and read when the result comes back, as the
     * target of the scaled copy.
     */
    private String imagePath;

    // 请求码：0 为支付
    private final int requestTakePhoto = 10;// 拍照
    /**
     * Both codes differ from 0, which onActivityResult uses for the payment result.
     */
    private final int requestPickPhoto = 11;// 相册

    private int payWay = 0; // 支付方式
    /**
     * Both keep their defaults until a payment result arrives, and PayOrderTask sends whatever
     * they hold.
     */
    private Double balanceToPay = 0.0; // 支付时使用余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_text_chat);
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitleBar() {
        titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
        titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameText = (TextView) findViewById(R.id.tvTitleName);
        titleRightText = (TextView) findViewById(R.id.tvTitleRight);

        titleLeftText.setText("返回");
        titleNameText.setText("图文问诊");
        titleRightText.setText("提交");
    }

    @Override
    public void initViews() {
        photoDialogView = View.inflate(context, R.layout.dialog_gather_photo_view, null);
        doctorText = (TextView) findViewById(R.id.tvTextChatDoctor);
        titleEdit = (EditText) findViewById(R.id.etTextChatName);
        contentEdit = (EditText) findViewById(R.id.etTextChatDesc);
        photoGrid = (GridView) findViewById(R.id.gvTextChat);
        addPhotoText = (TextView) findViewById(R.id.tvTextChatAddPhoto);
        takePhotoText = (TextView) photoDialogView.findViewById(R.id.tvTakePhoto);
        localPhotoText = (TextView) photoDialogView.findViewById(R.id.tvLocalPhoto);
        cancelPhotoText = (TextView) photoDialogView.findViewById(R.id.tvCancelPhoto);
    }

    @Override
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        addPhotoText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        localPhotoText.setOnClickListener(this);
        cancelPhotoText.setOnClickListener(this);
        photoGrid.setOnItemLongClickListener(new ImageLongClickListener(this));
    }

    @Override
    public void initData() {
        progressDialog = new ProgressDialogHelper(context).showUploadDialog();
        photoDialog = new Dialog(context, R.style.viewDialog_halfTranslucent);
        // Tapping outside closes the photo chooser without choosing anything.
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setContentView(photoDialogView);

        // ConsultClassifyActivity opens this screen without extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            doctorName = extras.getString("DoctorName", "");
            priceText = extras.getString("PriceImageText", "");
        }
        // With no extras, the line reads "医生 图文问诊费用：￥" with an empty name and price.
        doctorText.setText(doctorName + "医生 图文问诊费用：￥" + priceText);

        timeStamp = TimeUtils.now();
        String storageDir = AppConfig.getInstance().getStoragePath();
        // Every camera shot goes to this one temporary file before it is scaled into imageDir.
        tempImagePath = storageDir + "/tempImage/tempImage.jpg";
        imageDir = storageDir + "/txpdImage/";
        File tempImageFile = new File(tempImagePath);
        // Only the parent directory is made here; the file itself is written when a photo is
        // taken.
        if (!tempImageFile.exists())
            tempImageFile.getParentFile().mkdirs();
        File imageDirFile = new File(imageDir);
        if (!imageDirFile.exists())
            imageDirFile.mkdirs();
        photoUri = Uri.fromFile(tempImageFile);

        imageList = new ArrayList<>();
        imageAdapter = new GridImageAdapter(context);
        // The adapter starts with no data; addImage hands it the list after each new photo.
        photoGrid.setAdapter(imageAdapter);
    }

    /**
     * 提交图文问诊（标题、内容、费用、医生、用户和图片）
     */
    private void submitQuestion() {
        // The dialog opens before the request is built and sent.
        progressDialog.show();
        String url = getResources().getString(R.string.server_url) + "TerminalsApi/QuestionReplay_SubmitQuestion";
        String userId = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");

        // 订单编号在客户端生成，每次提交一个新编号，支付使用本次提交的编号
        orderId = UUID.randomUUID().toString().replaceAll("-", "");
        d params = new d();
        params.a("ID", orderId);
        params.a("UID", userId);
        params.a("DID", DoctorSelection.getDoctorId());
        // Title and content are sent as typed; onClick has already rejected blank ones.
        params.a("TITLE", titleEdit.getText().toString());
        params.a("CONTENT", contentEdit.getText().toString());
        params.a("PRICE", priceText);
        // Each part is named after its own file, as in the other upload screens.
        for (int i = 0; i < imageList.size(); i++) {
            File file = new File(imageList.get(i).get("path").toString());
            // For example, a path ending in "txpdImage/T0.jpg" becomes a part named "T0.jpg",
            // where T is timeStamp.
            params.a(file.getName(), file, "multipart/form-data");
        }
        AppLog.debug("图文问诊地址:" + url + ",参数: " + params.toString());
        // UploadCallback receives this activity and reads its package-visible fields when the
        // reply comes.
        new a_2().a(c_2.a_2.POST, url, params, new UploadCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0: // 支付完成后提交缴费
                if (resultCode == RESULT_OK) {
                    // RESULT_OK is expected to carry extras; PayActivity.finishPaid, the only
                    // place there that sets a result, always puts payWay and dbalanceToPay.
                    payWay = data.getExtras().getInt("payWay");
                    balanceToPay = data.getExtras().getDouble("dbalanceToPay");
                    if (NetworkHelper.isNetworkAvailable(context)) {
                        // Without a network the payment is not reported, and the screen stays
                        // open.
                        new PayOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ToastUtil.showNetworkUnavailable(context);
                    }
                }
                break;
            case requestTakePhoto:
                if (resultCode == Activity.RESULT_OK) {
                    // Scales the temporary camera file into the imagePath chosen when the camera
                    // was opened; the temporary file stays in place for the next shot.
                    ImageUtil.scaleImage(new File(tempImagePath), new File(imagePath), 800, Bitmap.CompressFormat.JPEG, 80);
                    addImage(imagePath);
                }
                break;
            case requestPickPhoto:
                // A cancelled pick, or a result without a Uri, adds nothing.
                if (resultCode == Activity.RESULT_OK && ValidateUtils.isNotNull(data)
                        && ValidateUtils.isNotNull(data.getData())) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The file path is read through the MediaStore DATA column, and the finally
                    // block closes the cursor even if reading fails.
                    Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                    if (ValidateUtils.isNotNull(cursor)) {
                        String pickedPath = null;
                        try {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // A result with no rows, or without the DATA column, leaves pickedPath
                            // null, so no image is added.
                            if (cursor.moveToFirst() && columnIndex >= 0)
                                pickedPath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        if (pickedPath != null) {
                            // Gallery images are scaled into imagePath the same way camera shots
                            // are.
                            ImageUtil.scaleImage(new File(pickedPath), new File(imagePath), 800, Bitmap.CompressFormat.JPEG, 80);
                            addImage(imagePath);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call appends one map and gives the whole list to the adapter again, so the grid shows
     * images in the order they were added.
     */
    private void addImage(String path) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        imageList.add(map);
        imageAdapter.setData(imageList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.llTitleRight:
                // Both the title and the content must be non-blank before anything is sent.
                if (ValidateUtils.isBlank(titleEdit.getText().toString())
                        || ValidateUtils.isBlank(contentEdit.getText().toString())) {
                    ToastUtil.showToast(context, "咨询内容不能为空");
                } else {
                    submitQuestion();
                }
                break;
            case R.id.tvTextChatAddPhoto:
                photoDialog.show();
                break;
            case R.id.tvTakePhoto:// 拍照
                photoDialog.dismiss();
                // Example: with timeStamp T and two images already listed, the name is imageDir +
                // "T2.jpg"; the two numbers are joined with no separator.
                imagePath = imageDir + timeStamp + imageList.size() + ".jpg";
                Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size photo to photoUri, and the scaled copy is made
                // in onActivityResult.
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intentTakePhoto, requestTakePhoto);
                break;
            case R.id.tvLocalPhoto:// 从相册中选择
                photoDialog.dismiss();
                // The target path is fixed before the gallery opens, in the same way as for the
                // camera.
                imagePath = imageDir + timeStamp + imageList.size() + ".jpg";
                Intent intentPickPhoto = new Intent(Intent.ACTION_PICK);
                intentPickPhoto.setType("image/*");
                startActivityForResult(intentPickPhoto, requestPickPhoto);
                break;
            case R.id.tvCancelPhoto:// 取消
                photoDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 提交图文问诊缴费，成功后返回 RESULT_OK
     */
    private class PayOrderTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Shows the same upload dialog that submitQuestion uses.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String respString = null;
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/PatientPlatform_APPOrderFinshPay";
            String userId = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE).getString("user_id", "");
            NetworkHelper networkHelper = new NetworkHelper();
            try {
                JSONObject jsonObject = new JSONObject();
                // Reports the orderId of the latest submission with order type "question".
                jsonObject.put("ord", orderId);
                jsonObject.put("otype", "question");
                jsonObject.put("way", payWay);
                jsonObject.put("userID", userId);
                jsonObject.put("price", priceText);
                jsonObject.put("dbalanceToPay", balanceToPay);
                AppLog.debug("缴费地址: " + url + ", 参数: " + jsonObject.toString());
                // Stays null after an IOException or JSONException, which leads to the
                // request-failed toast.
                respString = networkHelper.post(url, jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("缴费JSON数据: " + respString);
            return respString;
        }

        @Override
        protected void onPostExecute(String respString) {
            progressDialog.dismiss();
            if (ValidateUtils.isNotBlank(respString)) {
                // A true "success" returns RESULT_OK with no data and closes the screen; false
                // shows the server's "msg" and keeps the screen open.
                if (new JsonParser().getBooleanWithLog(respString, "success")) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(context, new JsonParser().getStringWithLog(respString, "msg"));
                }
            } else {
                ToastUtil.showRequestFailed(context);
            }
        }
    }
}
