/*
 * Runs a text-and-picture consultation chat screen. It reads the consult, customer and doctor ids
 * from the launching intent, taking them either from plain extras or from a push JSON extra. It
 * loads the conversation from the server and lets the user send text replies or upload a photo
 * taken with the camera or picked from the gallery. LoadQuestionsTask and SendReplyTask both post
 * JSON, turn the srows and rrows arrays of the response into patient and doctor message maps, and
 * pass the shared messages list to ChatMessageAdapter. The question id read during loading is kept
 * in questionId and sent back with every reply and upload, so a load must have finished before
 * those requests carry one.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.c.b.c_2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ChatMessageAdapter;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.columns.QuestionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.TimeUtils;
import com.beltano.txpd.user.common.ValidateUtils;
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
 * 图文咨询聊天
 */
public class TextPicChatActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    //标题栏变量
    private LinearLayout backLayout;
    private TextView backView;
    private TextView titleNameView;

    //聊天变量定义
    Context context;
    /**
     * Package-private, so other classes in the package can reach it. It is looked up in findViews,
     * gets this activity as its refresh and scroll callbacks in setListeners, and gets chatAdapter
     * in initData.
     */
    PullToRefreshListView chatListView;
    private ChatMessageAdapter chatAdapter;
    private TextView sendView;
    private TextView fileView;
    private EditText inputEdit;
    private RelativeLayout infoLayout;
    /**
     * The single list that every load and reply rebuilds. initData creates it, and it is passed to
     * chatAdapter.setItems after each response; maps with type 0 are patient messages and maps
     * with type 1 are doctor messages.
     */
    List<Map<String, Object>> messages;

    //图片上传控件声明
    private TextView takePhotoView;
    private TextView localPhotoView;
    private TextView cancelPhotoView;
    private View photoDialogView;
    private Dialog photoDialog;
    /**
     * Seeded with pageSize from shared preferences in initData and changed by onRefresh. Each task
     * steps it back by one whenever a response is empty or a row array fails to parse, but never
     * below 1.
     */
    private int pageNumber;
    private int pageSize;
    /**
     * File URI of tempImagePath. It is passed to the camera as EXTRA_OUTPUT, so the full-size
     * capture lands in that temp file and not in imagePath.
     */
    private Uri photoUri;
    private String storageDir;
    /**
     * Read once in initData and used as the base file name of imagePath for both the camera and
     * the gallery option.
     */
    private long timestamp;
    private String tempImagePath;
    /**
     * Where the scaled JPEG is written. onClick sets it before starting the camera or the gallery,
     * and onActivityResult reads it, so it has to be set before either result comes back.
     */
    private String imagePath;
    private String imageDir;

    private String replyText;
    private String consultId;
    private String customerId;
    private String doctorId;
    /**
     * Overwritten with QUID by each row whose QUS is non-empty, so it ends up as the id of the
     * last such row across srows and then rrows. It stays null until a response supplies one and
     * is sent as CLIENT_QUESTION_ID.
     */
    private String questionId;
    private String customerName;
    private String consultStatus;
    private String updateTime;
    private String serviceType;
    private String doctorName;
    private String line1;
    private String line2;

    Dialog loadingDialog;
    /**
     * True only between an onRefresh that starts a task and that task's onPostExecute. It tells
     * onPostExecute whether to close the pull-to-refresh indicator.
     */
    private boolean isLoadingMore = false;
    /**
     * Package-private, so code elsewhere in the package can set it. onRefresh reads it to tell a
     * pull-up, which loads the next page, from a pull-down, which reloads from page 1.
     */
    boolean isPullingUp = false;
    /**
     * Request codes that onActivityResult switches on, so the two values have to stay distinct.
     */
    private final int takePhotoRequestCode = 0;
    private final int pickPhotoRequestCode = 1;
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and context are set before super.onCreate runs. findViews inflates the
        // dialog layout with context and looks up views in this layout.
        setContentView(R.layout.activity_text_pic_chat);
        context = this;
        super.onCreate(savedInstanceState);
        // Requests both storage permissions and the camera permission at start-up, because the
        // photo options write to storage and open the camera.
        requestStoragePermissions();
    }

    @Override
    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
        backView = (TextView) findViewById(R.id.tvTitleLeft);
        titleNameView = (TextView) findViewById(R.id.tvTitleName);
        backView.setText("返回");
        titleNameView.setText(getString(R.string.tips_chat_text));
    }

    /**
     * Handles both pull directions of chatListView. The pull-up branch undoes its page increment
     * if it cannot start a task; the pull-down branch starts over.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isPullingUp) {
            isLoadingMore = true;
            // Incremented before the network check and decremented again when offline. For
            // example, page 3 becomes 4 and then returns to 3, so a failed pull-up never skips a
            // page.
            ++pageNumber;
            if (NetworkHelper.isNetworkAvailable(context)) {
                new LoadQuestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNoNetwork(context);
                isLoadingMore = false;
                chatListView.onRefreshComplete();
                --pageNumber;
            }
        } else {
            // Pull-down resets paging to page 1 and 20 rows. isLoadingMore is still set so the
            // refresh indicator closes when the task finishes.
            pageNumber = 1;
            pageSize = 20;
            isLoadingMore = true;
            if (NetworkHelper.isNetworkAvailable(context)) {
                // Cleared only when a load is really started. When offline the current messages
                // stay on screen.
                messages.clear();
                new LoadQuestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                ToastUtil.showNoNetwork(context);
                isLoadingMore = false;
                chatListView.onRefreshComplete();
            }
        }
    }

    /**
     * Inflates the photo chooser layout with context, so context must already be assigned. Its
     * three option views are looked up inside that inflated view, not in the activity layout.
     */
    @Override
    public void findViews() {
        // 初始化
        photoDialogView = View.inflate(context, R.layout.dialog_gather_photo_view, null);
        chatListView = (PullToRefreshListView) findViewById(R.id.ptrlvVideoChatText);
        sendView = (TextView) findViewById(R.id.tvVideoChatSend);
        inputEdit = (EditText) findViewById(R.id.etVideoChatText);
        infoLayout = (RelativeLayout) findViewById(R.id.rlInfo);
        fileView = (TextView) findViewById(R.id.tvVideoChatFile);
        takePhotoView = (TextView) photoDialogView.findViewById(R.id.tvTakePhoto);
        localPhotoView = (TextView) photoDialogView.findViewById(R.id.tvLocalPhoto);
        cancelPhotoView = (TextView) photoDialogView.findViewById(R.id.tvCancelPhoto);
    }

    /**
     * onClick serves the title bar, send, attach and all three photo-dialog options. All of these
     * views must therefore exist from findViews before this runs.
     */
    @Override
    public void setListeners() {
        backLayout.setOnClickListener(this);
        sendView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        localPhotoView.setOnClickListener(this);
        cancelPhotoView.setOnClickListener(this);
        // The item click and scroll listeners receive this activity, so they can reach its
        // package-private fields such as chatListView, messages and isPullingUp.
        chatListView.setOnItemClickListener(new TextPicItemClickListener(this));
        chatListView.setOnRefreshListener(this);
        chatListView.setOnScrollListener(new TextPicScrollListener(this));
    }

    /**
     * Builds the list and adapter, the photo dialog, the image folders, and the ids from the
     * intent, then starts the first load. chatListView and photoDialogView must come from
     * findViews before this runs.
     */
    @Override
    public void initData() {
        // 初始化数据
        messages = new ArrayList<Map<String, Object>>();
        chatAdapter = new ChatMessageAdapter(context);
        chatListView.setAdapter(chatAdapter);
        // Hosts the chooser view inflated in findViews; tapping outside the dialog closes it.
        photoDialog = new Dialog(context, R.style.viewDialog_halfTranslucent);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.setContentView(photoDialogView);

        pendingText = "";
        timestamp = TimeUtils.now();
        storageDir = AppConfig.getInstance().getStorageDir();
        // The camera writes to this fixed temp file. Scaled images go into imageDir under the
        // timestamp name.
        tempImagePath = storageDir + "/tempImage/tempImage.jpg";
        imageDir = storageDir + "/txpdImage/";
        File tempImageFile = new File(tempImagePath);
        // Only the parent folder is created; the temp file itself is created by the camera app
        // when it writes through photoUri.
        if (!tempImageFile.exists()) {
            tempImageFile.getParentFile().mkdirs();
        }

        File imageDirFile = new File(imageDir);
        if (!imageDirFile.exists()) {
            imageDirFile.mkdirs();
        }

        // Built once here and reused for every capture, so each photo overwrites the same temp
        // file.
        photoUri = Uri.fromFile(tempImageFile);
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so this activity must be started with at least one
        // extra.
        String data = intent.getExtras().getString("cn.jpush.android.EXTRA");
        // With no push JSON the fields come from plain extras. With push JSON, six of them are
        // read from that JSON's keys, and serviceType, consultStatus, line1 and line2 stay null.
        if (!ValidateUtils.isNotEmpty(data)) {
            consultId = intent.getStringExtra("attentionID");
            customerName = intent.getStringExtra("customer_name");
            customerId = intent.getStringExtra("customer_id");
            doctorId = intent.getStringExtra("doctor_id");
            serviceType = intent.getStringExtra("stype");
            consultStatus = intent.getStringExtra("status1");
            updateTime = intent.getStringExtra("update_time");
            line1 = intent.getStringExtra("line1");
            line2 = intent.getStringExtra("line2");
            doctorName = intent.getStringExtra("doctor_name");
        } else {
            consultId = new JsonParser().getValue(data, "activity_intent_data_id");
            customerName = new JsonParser().getValue(data, "customer_name");
            customerId = new JsonParser().getValue(data, "customer_id");
            doctorId = new JsonParser().getValue(data, "doctor_id");
            updateTime = new JsonParser().getValue(data, "update_time");
            doctorName = new JsonParser().getValue(data, "doctor_name");
        }
        //更新时间超过两天则隐藏 rlInfo 布局
        long time = (TimeUtils.now() - TimeUtils.toMillis(updateTime, "yyyy-MM-dd HH:mm"));
        // The limit is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. An update 49 hours old gives
        // 176,400,000 ms, which is greater, so the info layout is hidden.
        if (time > 2 * 24 * 60 * 60 * 1000) {
            infoLayout.setVisibility(View.GONE);
        }
        // Stored paging values default to page 1 and 20 rows, the same values a pull-down resets
        // to.
        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
        pageNumber = sharedPreferences.getInt("page_number", 1);
        pageSize = sharedPreferences.getInt("page_size", 20);
        // Created before the first task because each task's onPreExecute shows this same dialog.
        loadingDialog = new ProgressDialogHelper(context).createDialog();
        if (NetworkHelper.isNetworkAvailable(context)) {
            // The first load runs without isLoadingMore, so its onPostExecute does not touch the
            // refresh indicator.
            new LoadQuestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showNoNetwork(context);
        }
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens over the input
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private String pendingText = "";
    private final int permissionRequestCode = 110;//动态权限请求响应码
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Shows the loading dialog and hands off the AppFileUploads2 URL, the customer, doctor,
     * consult and question ids, and the image file. A ConsultRequestCallback built on this
     * activity is passed along with them. questionId is only set after a load has parsed a row
     * with a QUS value.
     */
    private void uploadChatImage(String path) {
        loadingDialog.show();
        String url = getResources().getString(R.string.server_url) + "TerminalsApi/AppFileUploads2";
        com.c.a.c.d requestParams = new com.c.a.c.d();
        requestParams.a("id", "");
        requestParams.a("customer_id", customerId);
        requestParams.a("doctor_id", doctorId);
        requestParams.a("consult_id", consultId);
        requestParams.a("CLIENT_QUESTION_ID", questionId);
        requestParams.a("info", "添加图片");
        // The file part is added only for a non-empty path, using the file's own name as its field
        // name.
        if (ValidateUtils.isNotEmpty(path)) {
            File file = new File(path);
            requestParams.a(file.getName(), file, "multipart/form-data");
        }
        AppLog.debug("图文咨询地址:" + url + ",参数: " + requestParams.toString());
        new com.c.a.a_2().a(c_2.a_2.POST, url, requestParams, new ConsultRequestCallback(this));

    }

    /**
     * Uses request code 110, the value that onRequestPermissionsResult then forwards.
     */
    private void requestStoragePermissions() {
        MPermission.with(TextPicChatActivity.this)
                .setRequestCode(permissionRequestCode)
                .permissions(permissions)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to MPermission so it can match it to this activity's request of code
        // 110.
        MPermission.onRequestPermissionsResult(TextPicChatActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * Handles both photo sources. Each one scales the chosen image into imagePath and uploads it,
     * but only for a RESULT_OK result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Cursor cursor;
        switch (requestCode) {
            case takePhotoRequestCode:
                // The camera wrote into tempImagePath through photoUri. That file is re-encoded as
                // a JPEG with a size argument of 800 into imagePath, and the smaller file is what
                // gets uploaded.
                if (resultCode == RESULT_OK) {
                    //压缩图片地址，默认压缩率为80
                    ImageUtil.scaleImage(new File(tempImagePath), new File(imagePath), 800, Bitmap.CompressFormat.JPEG, 80);
                    //网络可用则立即上传
                    if (NetworkHelper.isNetworkAvailable(context)) {
                        uploadChatImage(imagePath);
                    } else {
                        ToastUtil.showNoNetwork(context);
                    }
                }
                break;
            case pickPhotoRequestCode:
                // The gallery returns a content URI, not a file path, so data and its URI are both
                // checked before the lookup.
                if (resultCode == RESULT_OK && ValidateUtils.isNotNull(data)) {
                    Uri photoUri = data.getData();
                    if (ValidateUtils.isNotNull(photoUri)) {
                        String[] photoPath = {MediaStore.Images.Media.DATA};
                        // Asks MediaStore for the DATA column, the file-system path of the picked
                        // image. The local photoUri here shadows the camera field of the same
                        // name.
                        cursor = getContentResolver().query(photoUri, photoPath, null, null, null);
                        if (ValidateUtils.isNotNull(cursor)) {
                            cursor.moveToFirst();
                            String path = cursor.getString(cursor.getColumnIndex((photoPath[0])));
                            // Closed before scaling because the path string is all that is needed.
                            // The source is the picked file itself, and tempImagePath is not used.
                            cursor.close();
                            //默认压缩率为80
                            ImageUtil.scaleImage(new File(path), new File(imagePath), 800, Bitmap.CompressFormat.JPEG, 80);
                            //网络可用则立即上传
                            if (NetworkHelper.isNetworkAvailable(context)) {
                                uploadChatImage(imagePath);
                            } else {
                                ToastUtil.showNoNetwork(context);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * All clickable views share this handler and are told apart by their resource id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTitleLeft:
                finish();
                break;
            case R.id.tvVideoChatSend:
                //判断网络是否可用
                if (NetworkHelper.isNetworkAvailable(context)) {
                    // Stored in the field because SendReplyTask reads replyText on its background
                    // thread as the info value.
                    replyText = inputEdit.getText().toString();
                    //判断回复内容是否为空，不为空提交，为空提示
                    if (ValidateUtils.isEmpty(replyText)) {
                        ToastUtil.showToast(context, "回复内容不能为空");
                    } else {
                        // Cleared here because SendReplyTask only appends the rows from its
                        // response to messages; without this step, the old conversation would
                        // appear twice.
                        messages.clear();
                        new SendReplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    ToastUtil.showNoNetwork(context);
                }
                break;
            case R.id.tvVideoChatFile:
                //弹出拍照选择弹出框
                photoDialog.show();
                break;
            case R.id.tvTakePhoto:
                photoDialog.dismiss();
                // Sets the destination before the camera opens so onActivityResult knows where to
                // write the scaled copy.
                imagePath = imageDir + timestamp + ".jpg";
                AppLog.debug("拍照保存路径: " + imagePath);
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to the temp file, and
                // onActivityResult reads it from there.
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePhotoIntent, takePhotoRequestCode);
                break;
            case R.id.tvLocalPhoto:
                //隐藏选择对话框
                photoDialog.dismiss();
                //图片保存的路径及名称
                imagePath = imageDir + timestamp + ".jpg";
                AppLog.debug("相册保存路径: " + imagePath);
                // No output URI is given to the gallery; the file path is recovered later from
                // MediaStore in onActivityResult.
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                pickPhotoIntent.setType("image/*");
                startActivityForResult(pickPhotoIntent, pickPhotoRequestCode);
                break;
            case R.id.tvCancelPhoto:
                photoDialog.dismiss();
                break;
            default:
                break;
        }
    }

    //后台获取自己的问题列表
    class LoadQuestionsTask extends AsyncTask<String, Integer, String> {
        /**
         * Shows the shared loading dialog; onPostExecute dismisses it on every path.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = null;
            // Posts only qid, set to consultId, to this endpoint. pageNumber and pageSize are not
            // sent.
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Doctor_APPGetQusInfo";
            NetworkHelper httpClient = new NetworkHelper();
            try {
                JSONObject postParams = new JSONObject();
                postParams.put("qid", consultId);
                AppLog.debug("图文咨询列表地址: " + url + ", 参数: " + postParams.toString());
                jsonString = httpClient.post(url, postParams.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("图文咨询列表JSON数据: " + jsonString);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (ValidateUtils.isNotEmpty(jsonString)) {
                // A single response carries two row arrays, srows and rrows, parsed with different
                // column sets but turned into messages the same way.
                List<Map<String, Object>> list = new JsonParser().parseList(jsonString, null, "srows", QuestionColumns.qaColumns, QuestionColumns.qaListColumns);
                List<Map<String, Object>> tlist = new JsonParser().parseList(jsonString, null, "rrows", QuestionColumns.qaSimpleColumns, QuestionColumns.qaSimpleListColumns);
                if (ValidateUtils.isNotNull(list)) {
                    // The list is cleared only when srows parsed. If srows is null, the rrows
                    // messages are appended to whatever the list already holds.
                    messages.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);//客户疑问
                        // A row can add up to two messages: a patient message from QUS and then a
                        // doctor message from CONTENT. Each key is read with toString(), so every
                        // row must carry QUS, QUID, ORDER_DATE, FILE_NAME and CONTENT.
                        if (!map.get("QUS").toString().isEmpty()) {
                            questionId = map.get("QUID").toString();
                            Map<String, Object> mapPatient = new HashMap<String, Object>();
                            mapPatient.put("type", 0);
                            String strQus = map.get("QUS").toString();
                            // Keeps only the text of the first paragraph tag, matched in any case
                            // through an uppercased copy. For example, "<p>Hi</p><p>Bye</p>" gives
                            // "Hi", and "<p>Hi" with no closing tag also gives "Hi".
                            int index = strQus.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strQus.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strQus = strQus.substring(index + "<P>".length(), index1);
                                } else {
                                    strQus = strQus.substring(index + "<P>".length());
                                }
                            }
                            mapPatient.put("msg", strQus);
                            mapPatient.put("name", customerName);
                            mapPatient.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            // A non-empty FILE_NAME is appended to pic_server_url to form the
                            // image URL; the adapter gets no pic key otherwise.
                            String picName = map.get("FILE_NAME").toString();
                            if (!picName.isEmpty()) {
                                mapPatient.put("pic", getResources().getString(R.string.pic_server_url) + picName);
                            }
                            messages.add(mapPatient);
                        }
                        // Doctor text is stripped of its paragraph tags the same way and stored as
                        // type 1, named with doctorName.
                        if (!map.get("CONTENT").toString().isEmpty()) {
                            String strCon = map.get("CONTENT").toString();
                            int index = strCon.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strCon.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strCon = strCon.substring(index + "<P>".length(), index1);
                                } else {
                                    strCon = strCon.substring(index + "<P>".length());
                                }
                            }
                            Map<String, Object> mapDoctor = new HashMap<String, Object>();
                            mapDoctor.put("type", 1);
                            mapDoctor.put("msg", strCon);
                            mapDoctor.put("name", doctorName);
                            mapDoctor.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            messages.add(mapDoctor);
                        }
                    }
                } else {
                    // A failed parse undoes the page step so a later pull-up asks for the same
                    // page again; page 1 is never lowered.
                    if (pageNumber > 1) {
                        --pageNumber;
                    }
                    AppLog.debug("图文咨询列表json数据解析错误");
                    ToastUtil.showNoData(context);
                }
                // The rrows messages always go after the srows messages. questionId can be
                // replaced again here, so the last QUID in rrows wins.
                if (ValidateUtils.isNotNull(tlist)) {
                    for (int i = 0; i < tlist.size(); i++) {
                        Map<String, Object> map = tlist.get(i);//客户疑问
                        if (!map.get("QUS").toString().isEmpty()) {
                            questionId = map.get("QUID").toString();
                            Map<String, Object> mapPatient = new HashMap<String, Object>();
                            mapPatient.put("type", 0);
                            String strQus = map.get("QUS").toString();
                            int index = strQus.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strQus.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strQus = strQus.substring(index + "<P>".length(), index1);
                                } else {
                                    strQus = strQus.substring(index + "<P>".length());
                                }
                            }
                            mapPatient.put("msg", strQus);
                            mapPatient.put("name", customerName);
                            mapPatient.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            String picName = map.get("FILE_NAME").toString();
                            if (!picName.isEmpty()) {
                                mapPatient.put("pic", getResources().getString(R.string.pic_server_url) + picName);
                            }
                            messages.add(mapPatient);
                        }
                        if (!map.get("CONTENT").toString().isEmpty()) {
                            String strCon = map.get("CONTENT").toString();
                            int index = strCon.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strCon.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strCon = strCon.substring(index + "<P>".length(), index1);
                                } else {
                                    strCon = strCon.substring(index + "<P>".length());
                                }
                            }
                            Map<String, Object> mapDoctor = new HashMap<String, Object>();
                            mapDoctor.put("type", 1);
                            mapDoctor.put("msg", strCon);
                            mapDoctor.put("name", doctorName);
                            mapDoctor.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            messages.add(mapDoctor);
                        }
                    }
                } else {
                    if (pageNumber > 1) {
                        --pageNumber;
                    }
                    AppLog.debug("图文咨询列表json数据解析错误");
                }
                // Runs whenever the reply was non-empty, even if both arrays failed to parse, so
                // the adapter can end up with an empty list.
                chatAdapter.setItems(messages);
            } else {
                // An empty or failed reply leaves messages as it was, apart from any clear done
                // before the task.
                if (pageNumber > 1) {
                    --pageNumber;
                }
                ToastUtil.showNoData(context);
            }
            // isLoadingMore is set only in onRefresh, so chatListView.onRefreshComplete() runs after
            // pull-triggered loads and not after the initial load or a sent reply.
            if (isLoadingMore) {
                isLoadingMore = false;
                chatListView.onRefreshComplete();
            }
            // Dismissed last, after the adapter and refresh indicator have been updated.
            loadingDialog.dismiss();
        }
    }

    //发送回复内容
    private class SendReplyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString = null;
            String url = getResources().getString(R.string.server_url) + "TerminalsApi/Patient_AppReAsking";
            NetworkHelper httpClient = new NetworkHelper();
            try {
                JSONObject postParams = new JSONObject();
                postParams.put("consult_id", consultId);
                // questionId comes from the last load. If no load has parsed a row with a QUS
                // value, the request carries a null question id.
                postParams.put("CLIENT_QUESTION_ID", questionId);
                postParams.put("doctor_id", doctorId);
                postParams.put("customer_id", customerId);
                postParams.put("info", replyText);
                AppLog.debug("图文咨询列表地址: " + url + ", 参数: " + postParams.toString());
                jsonString = httpClient.post(url, postParams.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("图文咨询列表JSON数据: " + jsonString);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (ValidateUtils.isNotEmpty(jsonString)) {
                // Unlike LoadQuestionsTask, this never clears messages itself. It depends on
                // onClick having cleared the list before it started.
                List<Map<String, Object>> list = new JsonParser().parseList(jsonString, null, "srows", QuestionColumns.qaColumns, QuestionColumns.qaListColumns);
                List<Map<String, Object>> tlist = new JsonParser().parseList(jsonString, null, "rrows", QuestionColumns.qaSimpleColumns, QuestionColumns.qaSimpleListColumns);
                if (ValidateUtils.isNotNull(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);//客户疑问
                        if (!map.get("QUS").toString().isEmpty()) {
                            // Refreshed from the response too, so the next reply or upload uses
                            // the newest question id.
                            questionId = map.get("QUID").toString();
                            Map<String, Object> mapPatient = new HashMap<String, Object>();
                            mapPatient.put("type", 0);
                            String strQus = map.get("QUS").toString();
                            int index = strQus.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strQus.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strQus = strQus.substring(index + "<P>".length(), index1);
                                } else {
                                    strQus = strQus.substring(index + "<P>".length());
                                }
                            }
                            mapPatient.put("msg", strQus);
                            mapPatient.put("name", customerName);
                            mapPatient.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            String picName = map.get("FILE_NAME").toString();
                            if (!picName.isEmpty()) {
                                mapPatient.put("pic", getResources().getString(R.string.pic_server_url) + picName);
                            }
                            messages.add(mapPatient);
                        }
                        if (!map.get("CONTENT").toString().isEmpty()) {
                            String strCon = map.get("CONTENT").toString();
                            int index = strCon.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strCon.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strCon = strCon.substring(index + "<P>".length(), index1);
                                } else {
                                    strCon = strCon.substring(index + "<P>".length());
                                }
                            }
                            Map<String, Object> mapDoctor = new HashMap<String, Object>();
                            mapDoctor.put("type", 1);
                            mapDoctor.put("msg", strCon);
                            mapDoctor.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            mapDoctor.put("name", doctorName);
                            messages.add(mapDoctor);
                        }
                    }
                } else {
                    // The same page rollback as in the load task keeps pageNumber consistent with
                    // what was last shown.
                    if (pageNumber > 1) {
                        --pageNumber;
                    }
                    AppLog.debug("图文咨询列表json数据解析错误");
                    ToastUtil.showNoData(context);
                }
                // rrows is appended after srows, exactly as in the load task.
                if (ValidateUtils.isNotNull(tlist)) {
                    for (int i = 0; i < tlist.size(); i++) {
                        Map<String, Object> map = tlist.get(i);//客户疑问
                        if (!map.get("QUS").toString().isEmpty()) {
                            questionId = map.get("QUID").toString();
                            Map<String, Object> mapPatient = new HashMap<String, Object>();
                            mapPatient.put("type", 0);
                            String strQus = map.get("QUS").toString();
                            int index = strQus.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strQus.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strQus = strQus.substring(index + "<P>".length(), index1);
                                } else {
                                    strQus = strQus.substring(index + "<P>".length());
                                }
                            }
                            mapPatient.put("msg", strQus);
                            mapPatient.put("name", customerName);
                            mapPatient.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            String picName = map.get("FILE_NAME").toString();
                            if (!picName.isEmpty()) {
                                mapPatient.put("pic", getResources().getString(R.string.pic_server_url) + picName);
                            }
                            messages.add(mapPatient);
                        }
                        if (!map.get("CONTENT").toString().isEmpty()) {
                            String strCon = map.get("CONTENT").toString();
                            int index = strCon.toUpperCase().indexOf("<P>");
                            if (index >= 0) {
                                int index1 = strCon.toUpperCase().indexOf("</P>");
                                if (index1 >= 0) {
                                    strCon = strCon.substring(index + "<P>".length(), index1);
                                } else {
                                    strCon = strCon.substring(index + "<P>".length());
                                }
                            }
                            Map<String, Object> mapDoctor = new HashMap<String, Object>();
                            mapDoctor.put("type", 1);
                            mapDoctor.put("msg", strCon);
                            mapDoctor.put("ORDER_DATE", map.get("ORDER_DATE").toString());
                            mapDoctor.put("name", doctorName);
                            messages.add(mapDoctor);
                        }
                    }
                } else {
                    if (pageNumber > 1) {
                        --pageNumber;
                    }
                    AppLog.debug("图文咨询列表json数据解析错误");
                }
                chatAdapter.setItems(messages);
                // The input is emptied only after a non-empty response, so the typed text stays
                // for a retry when the send fails.
                inputEdit.setText("");
            } else {
                if (pageNumber > 1) {
                    --pageNumber;
                }
                ToastUtil.showNoData(context);
            }
            // isLoadingMore is normally false here because a send does not go through onRefresh.
            // The check only matters if a pull-to-refresh load is still running at the same time.
            if (isLoadingMore) {
                isLoadingMore = false;
                chatListView.onRefreshComplete();
            }

            // Closes the dialog that onPreExecute showed.
            loadingDialog.dismiss();

        }
    }

}
