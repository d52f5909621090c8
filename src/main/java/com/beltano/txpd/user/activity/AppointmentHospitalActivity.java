/*
 * Runs a hospital appointment form: the user types an illness title and description, picks a
 * hospital and a department from lists loaded from the server, sets a date and time with pickers,
 * attaches photos from the camera or gallery, and then sends everything in one POST with the photo
 * files. Photos move through shared state: a click sets imagePath, the picker result writes a
 * scaled copy there, and the path is added to imageList, which both the grid adapter and the
 * upload read. initViews must run before setListeners and initData, because both use the views and
 * the inflated dialog view that initViews looks up.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.c.b.c_2;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ChatImageGridAdapter;
import com.beltano.txpd.user.columns.HospitalFields;
import com.beltano.txpd.user.columns.RegionColumns;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.TimeUtils;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ToastUtil;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.permission.MPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 预约挂号
 */
public class AppointmentHospitalActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private TextView titleLeftView;
	private TextView titleNameView;
	private TextView titleRightView;

	private EditText titleInput;
	private EditText contentInput;
	private GridView photoGrid;
	private TextView addPhotoView;
	private TextView takePhotoView;
	private TextView localPhotoView;
	private TextView cancelPhotoView;
	private View photoDialogView;
	private Dialog photoDialog;
	/**
	 * Request codes for the two image sources; onActivityResult uses them to choose a branch.
	 */
	private final int REQUEST_CAMERA = 10;
	private final int REQUEST_GALLERY = 11;
	/**
	 * Set once in initData and used as the prefix of every saved image name, so all photos from
	 * one screen visit share it.
	 */
	private long timestamp;
	/**
	 * Camera output target built from tempImagePath, so each shot overwrites the same temporary
	 * file before a scaled copy is written to imagePath.
	 */
	private Uri photoUri;
	private String pendingText = "";
	private String baseDir;
	private String tempImagePath;
	private String imageDir;
	/**
	 * Destination of the next scaled image. It is set on each camera or gallery click and read
	 * back in onActivityResult.
	 */
	private String imagePath;

	private EditText userNameInput;
	private TextView phoneView;

	TextView hospitalView;
	TextView departmentView;
	TextView dateView;
	TextView timeView;

	private LinearLayout hospitalLayout;
	private LinearLayout departmentLayout;
	private LinearLayout dateLayout;
	private LinearLayout timeLayout;

	/**
	 * Starting position of the date picker. The month is zero-based because it comes from
	 * Calendar.MONTH.
	 */
	int year;
	int month;
	int day;
	/**
	 * These int fields start at zero, and the time picker opens at whatever values they hold.
	 */
	private int hour;
	private int minute;

	Calendar dateCalendar;
	Calendar timeCalendar;

	Context context;

	Dialog progressDialog;

	private Dialog loadingDialog;

	ChatImageGridAdapter photoAdapter;

	/**
	 * One map per attached image, each holding its file under the "path" key. The grid adapter and
	 * the upload both read this list.
	 */
	List<Map<String, Object>> imageList;

	private final int REQUEST_PERMISSION = 110;

	/**
	 * Regenerated in initData as a random UUID with its dashes removed, giving 32 hex characters
	 * for each screen visit.
	 */
	private String orderId="";
	private String customerId;
	private String startTime;
	private String customerName;
	private String disease;
	private String selfDescription;
	/**
	 * Both start empty. The submit click refuses to send while either one is blank.
	 */
	String hospitalId="";
	String departmentId="";


	/**
	 * Asks for storage and camera access with request code 110. The outcome comes back through
	 * onRequestPermissionsResult, which hands it to MPermission.
	 */
	private void requestPermissions(){
		MPermission.with(this)
				.setRequestCode(REQUEST_PERMISSION)
				.permissions(permissions)
				.request();
	}

	/**
	 * Field initialisers run when the object is constructed, so this array is already set when
	 * onCreate calls requestPermissions, even though it is declared after the method.
	 */
	private final String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA};

	/**
	 * 预约挂号
	 */
	private void submitAppointment() {
		// Only shown here, not dismissed. Closing it is left to the callback passed below.
		progressDialog.show();

		String urlAddress = getResources().getString(R.string.server_url)
				+ "TerminalsApi/GreenPathUploads";
		SharedPreferences prefs = context.getSharedPreferences(
				AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		// Read again on every submit. It falls back to an empty string when no "user_id" is
		// stored.
		customerId = prefs.getString("user_id", "");

		com.c.a.c.d requestParams = new com.c.a.c.d();
		requestParams.a("orderID", orderId);
		requestParams.a("customerId", customerId);
		requestParams.a("starttime", startTime);
		requestParams.a("customer", customerName);
		requestParams.a("disease", disease);
		requestParams.a("selfDescription", selfDescription);
		requestParams.a("FK_DEPARTMENT", departmentId);
		requestParams.a("FK_HOSPITAL", hospitalId);

		// Each file is passed under its own name rather than a fixed key, so two images named
		// 1234560.jpg and 1234561.jpg travel under distinct names. An empty list sends the form
		// fields alone.
		if(ValidateUtils.isNotEmptyList(imageList)) {
			for(int i = 0; i < imageList.size(); i++) {
				File file = new File(imageList.get(i).get("path").toString());
				requestParams.a(file.getName(), file, "multipart/form-data");
			}
		}

		AppLog.debug("图文咨询地址:" + urlAddress + ",参数: "
				+ requestParams.toString());

		com.c.a.a_2 httpClient = new com.c.a.a_2();
		// The callback receives this activity and handles the server's reply.
		httpClient.a(c_2.a_2.POST, urlAddress,
				requestParams, new HospitalConsultCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and context are set before super.onCreate, so any view lookup or context use
		// made during it already sees both.
		setContentView(R.layout.activity_appointment_hospital);
		context = this;
		super.onCreate(savedInstanceState);
		requestPermissions();
	}
	
	@Override
	public void initTitle() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleRightLayout = (LinearLayout) findViewById(R.id.llTitleRight);
		titleLeftView = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameView = (TextView) findViewById(R.id.tvTitleName);
		titleRightView = (TextView) findViewById(R.id.tvTitleRight);
		titleLeftView.setText("返回");
		titleNameView.setText(getResources().getString(R.string.appointment_hospital));
		titleRightView.setText("提交");
	}

	@Override
	public void initViews() {
		// Inflated here so initData can put it into photoDialog and setListeners can wire its
		// three buttons.
		photoDialogView = View.inflate(context, R.layout.dialog_gather_photo_view, null);

		titleInput = (EditText) findViewById(R.id.etTextChatName);
		contentInput = (EditText) findViewById(R.id.etTextChatDesc);
		photoGrid = (GridView) findViewById(R.id.gvTextChat);
		addPhotoView = (TextView) findViewById(R.id.tvTextChatAddPhoto);

		takePhotoView = (TextView) photoDialogView.findViewById(R.id.tvTakePhoto);
		localPhotoView = (TextView) photoDialogView.findViewById(R.id.tvLocalPhoto);
		cancelPhotoView = (TextView) photoDialogView.findViewById(R.id.tvCancelPhoto);

		userNameInput = (EditText) findViewById(R.id.etTextChatUserName);
		phoneView = (TextView) findViewById( R.id.etTextChatPhone);
		hospitalView = (TextView) findViewById(R.id.etTextChatHospital);
		departmentView = (TextView) findViewById(R.id.etTextChatDepartment);
		dateView = (TextView) findViewById(R.id.etTextChatDate);
		timeView = (TextView) findViewById(R.id.etTextChatTime);

		hospitalLayout = (LinearLayout) findViewById(R.id.llHospital);
		departmentLayout = (LinearLayout) findViewById(R.id.llDepartment);
		dateLayout = (LinearLayout) findViewById(R.id.llDate);
		timeLayout = (LinearLayout) findViewById(R.id.llTime);
	}

	@Override
	public void setListeners() {
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);

		hospitalLayout.setOnClickListener(this);
		departmentLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);

		takePhotoView.setOnClickListener(this);
		localPhotoView.setOnClickListener(this);
		cancelPhotoView.setOnClickListener(this);
		addPhotoView.setOnClickListener(this);
		photoGrid.setOnItemLongClickListener(new HospitalItemLongClickListener(this));
	}

	@Override
	public void initData() {
		// Two separate dialogs are created: this one covers the appointment upload, and
		// loadingDialog covers the hospital and department list fetches.
		progressDialog = new ProgressDialogHelper(context).showUploadDialog();
		photoDialog = new Dialog(context, R.style.viewDialog_halfTranslucent);
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.setContentView(photoDialogView);

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		dateCalendar = Calendar.getInstance();
		timeCalendar = Calendar.getInstance();

		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		orderId = UUID.randomUUID().toString().replaceAll("-", "");
		pendingText = "";
		timestamp = TimeUtils.logCurrentTime();
		baseDir = AppConfig.getInstance().getStoragePath();
		// Camera shots land in this single temporary file. The loop only creates the parent
		// folders, never the file itself.
		tempImagePath = baseDir + "/tempImage/tempImage.jpg";
		imageDir = baseDir + "/txpdImage/";
		File tempImage = new File(tempImagePath);
		if(!tempImage.exists()) {
			tempImage.getParentFile().mkdirs();
		}
		File image = new File(imageDir);
		if(!image.exists()) {
			image.mkdirs();
		}
		// The Uri points at the temporary file even if the file does not exist yet; the camera app
		// creates it.
		photoUri = Uri.fromFile(tempImage);
		imageList = new ArrayList<Map<String, Object>>();
		photoAdapter = new ChatImageGridAdapter(context);
		photoGrid.setAdapter(photoAdapter);

		SharedPreferences prefs = context.getSharedPreferences(
				AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		// The name field is prefilled from "real_name", and the phone field from "user_name".
		userNameInput.setText(prefs.getString("real_name", ""));
		phoneView.setText(prefs.getString("user_name", ""));

		// 软键盘弹出时平移窗口内容
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results in either branch add nothing to imageList.
		switch (requestCode) {
			case REQUEST_CAMERA :
				if(resultCode == Activity.RESULT_OK ) {
					// Scales the temporary shot into imagePath, with the same size and JPEG
					// quality arguments as the gallery branch. The new path is then appended, and
					// the adapter gets the whole list again.
					ImageUtil.scaleImage(new File(tempImagePath),
							new File(imagePath), 800, Bitmap.CompressFormat.JPEG, 80);
					Map<String, Object> imageMap = new HashMap<String, Object>();
					imageMap.put("path", imagePath);
					imageList.add(imageMap);
					photoAdapter.setItems(imageList);
				}
				break;
			case REQUEST_GALLERY :
				if( resultCode == Activity.RESULT_OK) {
					if(ValidateUtils.isNotNull(data)) {
						Uri imageUri = data.getData();
						if (ValidateUtils.isNotNull(imageUri)) {
							String[] proj = { MediaStore.Images.Media.DATA };
							// The picked Uri is turned into a file path by asking MediaStore for
							// its DATA column.
							Cursor cursor = getContentResolver().query(imageUri, proj, null, null, null);
							if(ValidateUtils.isNotNull(cursor)) {
								String picturePath = null;
								try {
									// An empty cursor or a RuntimeException while reading leaves
									// picturePath null. The cursor is closed in either case.
									if(cursor.moveToFirst()) {
										int columnIndex = cursor.getColumnIndex(proj[0]);
										picturePath = cursor.getString(columnIndex);
									}
								} catch (RuntimeException e) {
									e.printStackTrace();
								} finally {
									cursor.close();
								}
								if(picturePath == null) {
									// This break leaves the switch, so a path that cannot be
									// resolved attaches nothing.
									break;
								}
								ImageUtil.scaleImage(new File(picturePath), new File(imagePath),
										800, Bitmap.CompressFormat.JPEG, 80);
								Map<String, Object> imageMap = new HashMap<String, Object>();
								imageMap.put("path", imagePath);
								imageList.add(imageMap);
								photoAdapter.setItems(imageList);
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTitleLeft :
				finish();
				break;
			case R.id.tvTextChatAddPhoto :
				photoDialog.show();
				break;
			case R.id.tvTakePhoto :
				photoDialog.dismiss();
				// For example, timestamp 123456 with two images already attached gives imageDir +
				// "1234562.jpg". The list size makes each new name differ from the earlier ones.
				imagePath = imageDir + timestamp + imageList.size() + ".jpg";
				AppLog.debug("拍照保存路径: " + imagePath);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(cameraIntent, REQUEST_CAMERA);
				break;
			case R.id.tvLocalPhoto :
				photoDialog.dismiss();
				// The gallery branch uses the same naming as the camera branch. Only a scaled copy
				// of the picked file is written here.
				imagePath = imageDir + timestamp + imageList.size() + ".jpg";
				AppLog.debug("相册保存路径: " + imagePath);
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, REQUEST_GALLERY);
				break;
			case R.id.tvCancelPhoto:
				photoDialog.dismiss();
				break;
			case R.id.llTitleRight:
				disease = titleInput.getText().toString();
				selfDescription = contentInput.getText().toString();
				customerName = userNameInput.getText().toString();
				// Built before validation but only sent after every check passes. A date text D
				// and a time text T give "D T".
				startTime = dateView.getText().toString() + " " + timeView.getText().toString();
				// The checks run in order: content, then hospital and department, then date and
				// time. The first failure shows its message and stops the submission.
				if(ValidateUtils.isBlank(disease) || ValidateUtils.isBlank(
						selfDescription)) {
					ToastUtil.showToast(context, "咨询内容不能为空");
					return;
				}
				if(ValidateUtils.isBlank(hospitalId) || ValidateUtils.isBlank(
						departmentId)) {
					ToastUtil.showToast(context, "请选择医院和科室");
					return;
				}
				if(ValidateUtils.isBlank(dateView.getText().toString())
						|| ValidateUtils.isBlank(timeView.getText().toString())) {
					ToastUtil.showToast(context, "请选择日期时间");
					return;
				}
				submitAppointment();
				break;
			case R.id.llHospital:
				// Each click starts a new task on the shared thread pool, so repeated taps can run
				// several fetches at once.
				FetchHospitalsTask fetchHospitalsTask = new FetchHospitalsTask();
				fetchHospitalsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.llDepartment:
				FetchDepartmentsTask fetchDepartmentsTask = new FetchDepartmentsTask();
				fetchDepartmentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.llDate:
				new DatePickerDialog(context, new HospitalDateSetListener(this),
						year, month, day).show();
				break;
			case R.id.llTime:
				// The final true makes the picker use the 24-hour clock.
				new TimePickerDialog(context, new HospitalTimeSetListener(this),
						hour, minute, true).show();
				break;
			default :
				break;
		}
	}

	/**
	 * Template for both list fetches. onPreExecute shows loadingDialog on the UI thread,
	 * doInBackground runs requestResult off it, and onPostExecute passes the text to showResult
	 * back on the UI thread. Each showResult must dismiss loadingDialog itself.
	 */
	abstract class BaseAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Holds the enclosing activity, the same instance the inner class already reaches.
		 */
		final AppointmentHospitalActivity activity = AppointmentHospitalActivity.this;
		protected abstract String requestResult(String... params);

		protected abstract void showResult(String result);

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestResult(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		MPermission.onRequestPermissionsResult(this, requestCode, permissions, results);
	}

	class FetchHospitalsTask extends BaseAsyncTask {
		private FetchHospitalsTask() {}

		@Override
		protected String requestResult(String... params) {
			// The result stays null when the post throws IOException. showResult then skips the
			// picker, shows a message and dismisses the loading dialog.
			String result = null;
			// The body is an empty JSON object, "{}", so the whole hospital list is requested.
			String urlAddress = getResources().getString(R.string.server_url)
					+ "TerminalsApi/doctor_GetAllHospital";
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject object = new JSONObject();
				AppLog.debug("地址: " + urlAddress + "参数: " + object
						.toString());
				result = networkHelper.post(urlAddress, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}

			AppLog.debug("JSON数据: " + result);
			return result;
		}

		@Override
		protected void showResult(String result) {
			// A null or blank reply gives the failure message. A reply that parses to an empty
			// list shows neither a picker nor a message. Both cases still dismiss loadingDialog.
			if(ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// Entries are read from the "data" part of the reply, using the two hospital
				// column sets.
				List<Map<String, Object>> hospitalList = jsonParser.parseNested(
						result, null, "data",
						HospitalFields.hospitalColumns, HospitalFields.hospitalColumnsAlt);
				if(ValidateUtils.isNotEmptyList(hospitalList)) {
					List<String> nameList = new ArrayList<String>();
					for(int i = 0; i < hospitalList.size(); i++) {
						nameList.add(hospitalList.get(i).get("HospitalName").toString());
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("选择医院");
					// The names keep the same order as hospitalList, so an index chosen in the
					// dialog points at the matching hospital map. The listener receives both.
					String[] names = nameList.toArray(
							new String[nameList.size()]);
					builder.setItems(names, new HospitalSelectListener(this,
							hospitalList, names));
					builder.show();
				}
			} else {
				ToastUtil.showToast(context, "医院列表加载失败，请稍后重试");
			}
			loadingDialog.dismiss();
		}
	}

	class FetchDepartmentsTask extends BaseAsyncTask {
		private FetchDepartmentsTask() {}

		@Override
		protected String requestResult(String... params) {
			String result = null;
			// The body is again an empty object, so no hospital id is sent and the department list
			// is the same whatever hospital was picked.
			String urlAddress = getResources().getString(R.string.server_url)
					+ "TerminalsApi/doctor_GetAllDepartment";
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject object = new JSONObject();
				AppLog.debug("地址: " + urlAddress + "参数: " + object.toString());
				result = networkHelper.post(urlAddress, object.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}

			AppLog.debug("JSON数据: " + result);
			return result;
		}

		@Override
		protected void showResult(String result) {
			if(ValidateUtils.isNotBlank(result)) {
				JsonParser jsonParser = new JsonParser();
				// Departments are parsed with the region column sets, and each entry's label is
				// read from its "Name" key.
				List<Map<String, Object>> departmentList = jsonParser.parseNested(
						result, null, "data",
						RegionColumns.regionColumns, RegionColumns.regionListColumns);
				if(ValidateUtils.isNotEmptyList(departmentList)) {
					List<String> nameList = new ArrayList<String>();
					for (int i = 0; i < departmentList.size(); i++) {
						nameList.add(departmentList.get(i).get("Name").toString());
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("选择科室");
					String[] names = nameList.toArray(new String[nameList.size()]);
					// The names array and departmentList stay in the same order, so the listener
					// can map the clicked index back to its entry.
					builder.setItems(names, new HospitalDoctorSelectListener(this,
							departmentList, names));
					builder.show();
				}
			} else {
				ToastUtil.showToast(context, "科室列表加载失败，请稍后重试");
			}
			// Dismissed on every path, including a blank reply and an empty list.
			loadingDialog.dismiss();
		}
	}
}
