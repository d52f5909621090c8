/*
 * Shows one doctor's profile. It loads the doctor's details and a paged list of patient comments
 * from the server. It lets the user follow or unfollow the doctor, subscribe to them as home
 * doctor, open a consultation screen and share a QR code card. Each server call is an AsyncTask
 * that builds a JSON body off the UI thread and updates views in onPostExecute, and all of them
 * share one loading dialog. The doctor id is read from DoctorSelection, and bindDoctorData writes
 * the loaded record back into it, while onResume refreshes the login flag that gates consultation
 * and follow actions.
 */
package com.beltano.txpd.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.UserEvaluateAdapter;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.common.ImageUtils;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the title, QR, consultation, follow, home-doctor and first share
 * views, and as the pull-to-refresh listener of the comment list, so onClick dispatches on view id
 * and onRefresh on the paging state.
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private LinearLayout titleLeftLayout;
	private TextView titleLeftText;
	private TextView titleNameText;

	private TextView briefText;
	private ImageView photoImage;
	private ImageView qrImage;
	private TextView doctorNameText;
	private TextView jobText;
	private TextView teamText;
	private TextView bookText;
	private TextView consultText;
	private TextView reputationText;
	private TextView onlineText;
	private TextView appointmentText;
	private TextView registerText;
	private TextView textChatText;
	private TextView doctorHospitalText;
	private TextView doctorDepartmentText;
	private TextView specialityText;
	private TextView commentCountText;
	/**
	 * Package-private rather than private; starts with visibility GONE and is shown once the first
	 * non-empty page of comments arrives.
	 */
	PullToRefreshListView commentList;
	private LinearLayout reportLayout;
	private TextView reportText;
	private ImageView reportImage;
	private LinearLayout beCarefulLayout;
	private TextView beCarefulText;
	private ImageView beCarefulImage;
	private LinearLayout homeDoctorLayout;
	private TextView homeDoctorText;
	private ImageView homeDoctorImage;

	private Context context;
	private Dialog loadingDialog;
	private UserEvaluateAdapter commentAdapter;
	private List<Map<String, Object>> doctorData;
	private List<Map<String, Object>> commentData;
	/**
	 * True only while a pull-to-refresh gesture waits on CommentListTask, so that task knows it
	 * must call onRefreshComplete; the initial load from initData leaves it false.
	 */
	private boolean refreshing = false;
	/**
	 * Chooses what a pull does in onRefresh: true fetches the next page and appends to the list,
	 * false restarts from page 1 and clears the list first.
	 */
	boolean hasMore = false;
	int offset = 0;
	/**
	 * 1-based page index sent to the comment API; rolled back by one when a page beyond the first
	 * fails or comes back empty, so the next pull asks for the same page again.
	 */
	private int pageNumber;
	/**
	 * Page length read from settings with a default of 20 and reset to 20 on a fresh pull;
	 * CommentListTask multiplies it by pageNumber before sending.
	 */
	private int pageSize;

	private String doctorId;
	/**
	 * 0 means not followed and routes the follow tap to SetFocusTask; any other value routes it to
	 * CancelFocusTask. Set from the IsFocus field and changed by both tasks when the server
	 * answers.
	 */
	private int focusState = 0;
	/**
	 * A value above 0 means the user already subscribes; onActivityResult starts AddHomeDoctorTask
	 * only while this is 0.
	 */
	private int homeDoctorState = 0;
	private boolean isLoggedIn = false;

	/**
	 * These dialog views are inflated once in initData and filled in by bindDoctorData;
	 * shareLayout is the region captured as the shared image.
	 */
	private Dialog qrDialog;
	private View qrView;
	private ImageView qrBigImage;
	private ImageView logoImage;
	private TextView qrNameText;
	private TextView qrHospitalText;
	private TextView qrDepartmentText;
	private Button shareButton0;
	private Button shareButton1;
	private LinearLayout shareLayout;

	/**
	 * Returns the app-specific external files directory when external storage is mounted and that
	 * directory resolves to a non-null path; in every other case it falls back to the internal
	 * files directory.
	 */
	private String getStoragePath(Context mContext) {
		// 获取私有的存储目录，外部存储不可用时使用内部存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalDir = mContext.getExternalFilesDir(null);
			if (externalDir != null) {
				return externalDir.getAbsolutePath();
			}
		}
		return mContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * Renders the QR card into a bitmap, saves it as a JPEG named after the stored real_name under
	 * the app's tempImage folder, and hands it to other apps through an ACTION_SEND_MULTIPLE
	 * intent.
	 */
	private void shareQrCode(int send_mode) {
		SharedPreferences userPref = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);

		Intent sendIntent = null;

		// Captured at tap time, so the image holds whatever name, hospital, department and QR code
		// bindDoctorData has already put into the card.
		Bitmap bmp = ImageUtils.captureView(shareLayout);
		String bmpPath = AppConfig.getInstance().getStoragePath() + "/tempImage/"
				+ userPref.getString("real_name", "") + "医生.jpg";
		ImageUtils.saveBitmap(bmp, bmpPath);

		Uri uri = Uri.fromFile(new File(bmpPath));
		sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("image/*");
		// EXTRA_STREAM takes a list because the action is SEND_MULTIPLE, even though exactly one
		// image is sent.
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		imageUris.add(uri);
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		startActivity(sendIntent);
	}

	/**
	 * Sets the fixed back label and screen title; the back layout's click is wired in
	 * initListeners and finishes the activity.
	 */
	@Override
	public void initTitleBar() {
		// 标题栏
		titleLeftLayout = (LinearLayout) findViewById(R.id.llTitleLeft);
		titleLeftText = (TextView) findViewById(R.id.tvTitleLeft);
		titleNameText = (TextView) findViewById(R.id.tvTitleName);

		titleLeftText.setText("返回");
		titleNameText.setText("医生简介");
	}

	/**
	 * Handles a pull in either direction, since the mode is BOTH. Example: with hasMore true and
	 * pageNumber 2, it moves to page 3 and appends; without a network the increment is undone, so
	 * the index stays 2. With hasMore false it restarts at page 1 with size 20 and clears the list
	 * before reloading.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Do work to refresh the list here.
		if (hasMore) {
			refreshing = true;
			pageNumber++;
			if (NetworkHelper.isConnected(context)) {
				new CommentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				// Ends the gesture here because no task will run to end it.
				commentList.onRefreshComplete();
				pageNumber--;
			}
		} else {
			pageNumber = 1;
			pageSize = 20;
			refreshing = true;
			if (NetworkHelper.isConnected(context)) {
				// Cleared only once a request is really about to go out, so an offline pull keeps
				// the comments already on screen.
				commentData.clear();
				new CommentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				ToastUtil.showNoNetwork(context);
				refreshing = false;
				commentList.onRefreshComplete();
			}
		}
	}

	/**
	 * Binds every profile view; must run before initData, which sets the adapter on commentList.
	 */
	@Override
	public void initViews() {
		briefText = (TextView) findViewById(R.id.tvDoctorDetailBrief);
		photoImage = (ImageView) findViewById(R.id.ivDoctorDetailPhoto);
		qrImage = (ImageView) findViewById(R.id.ivQrcode);
		doctorNameText = (TextView) findViewById(R.id.tvDoctorDetailName);
		jobText = (TextView) findViewById(R.id.tvDoctorDetailJob);
		teamText = (TextView) findViewById(R.id.tvDoctorDetailTeam);
		bookText = (TextView) findViewById(R.id.tvDoctorDetailBook);
		consultText = (TextView) findViewById(R.id.tvDoctorDetailConsult);
		reputationText = (TextView) findViewById(R.id.tvDoctorDetailReputation);
		onlineText = (TextView) findViewById(R.id.tvDoctorDetailOnline);
		appointmentText = (TextView) findViewById(R.id.tvDoctorDetailAppointment);
		registerText = (TextView) findViewById(R.id.tvDoctorDetailRegister);
		textChatText = (TextView) findViewById(R.id.tvDoctorDetailText);
		doctorHospitalText = (TextView) findViewById(R.id.tvDoctorDetailHospital);
		doctorDepartmentText = (TextView) findViewById(R.id.tvDoctorDetailDepartment);
		specialityText = (TextView) findViewById(R.id.tvDoctorDetailSpeciality);
		commentCountText = (TextView) findViewById(R.id.tvDoctorDetailComment);
		commentList = (PullToRefreshListView) findViewById(R.id.lvDoctorDetailComment);
		reportLayout = (LinearLayout) findViewById(R.id.llDoctorDetailReport);
		reportImage = (ImageView) findViewById(R.id.ivDoctorDetailReport);
		reportText = (TextView) findViewById(R.id.tvDoctorDetailReport);
		beCarefulLayout = (LinearLayout) findViewById(R.id.llDoctorDetailBeCareful);
		beCarefulImage = (ImageView) findViewById(R.id.ivDoctorDetailBeCareful);
		beCarefulText = (TextView) findViewById(R.id.tvDoctorDetailBeCareful);
		homeDoctorLayout = (LinearLayout) findViewById(R.id.llHomeDoctor);
		homeDoctorText = (TextView) findViewById(R.id.tvDoctorDetailHomeDoctor);
		homeDoctorImage = (ImageView) findViewById(R.id.ivDoctorDetailHomeDoctor);

		// 设置PullToRefreshListView上下拉模式
		// 两种都支持、上拉刷新、下拉刷新
		commentList.setMode(PullToRefreshBase.Mode.BOTH);
		// Stays hidden until CommentListTask receives at least one comment.
		commentList.setVisibility(View.GONE);
	}

	/**
	 * shareButton0 is not wired here because it lives in the dialog view inflated later in
	 * initData, where it gets its listener.
	 */
	@Override
	public void initListeners() {
		qrImage.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
		onlineText.setOnClickListener(this);
		appointmentText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		beCarefulLayout.setOnClickListener(this);
		homeDoctorLayout.setOnClickListener(this);
		textChatText.setOnClickListener(this);

		commentList.setOnRefreshListener(this);
		commentList.setOnScrollListener(new DoctorDetailScrollListener(this));
	}

	@Override
	public void initData() {
		// Assigned first because the toasts, dialogs and tasks created below all use it.
		context = DoctorDetailActivity.this;
		// The doctor to show is taken from the DoctorSelection session rather than from the
		// launching intent.
		doctorId = DoctorSelection.getId();

		// 获得登录状态
		SharedPreferences userPref = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		// Paging values come from the settings file, falling back to page 1 and 20 items when
		// those keys were never saved.
		pageNumber = userPref.getInt("page_number", 1);
		pageSize = userPref.getInt("page_size", 20);
		isLoggedIn = userPref.getBoolean("is_login", false);

		// One dialog is shared by every task in this screen: each onPreExecute shows it and each
		// onPostExecute dismisses it, so of the two loads started below, whichever finishes first
		// hides it.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();

		// Empty until DoctorDetailTask succeeds; the home-doctor tap checks it before reading the
		// first record.
		doctorData = new ArrayList<Map<String, Object>>();
		commentData = new ArrayList<Map<String, Object>>();
		// The adapter is built on commentData, the list CommentListTask appends to before calling
		// setItems.
		commentAdapter = new UserEvaluateAdapter(context, commentData);
		commentList.setAdapter(commentAdapter);

		// Details and the first comment page load in parallel on the thread pool; offline, only a
		// toast is shown and both lists stay empty.
		if (NetworkHelper.isConnected(context)) {
			new DoctorDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new CommentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.showNoNetwork(context);
		}

		// The QR dialog is built here, before any data arrives, so bindDoctorData can fill its
		// views whenever the details load.
		qrView = View.inflate(context, R.layout.dialog_qrcode, null/* parent */);
		// 创建自定义样式dialog
		qrDialog = new Dialog(context, R.style.viewDialog_halfTranslucent);
		// 点击外部可关闭
		qrDialog.setCanceledOnTouchOutside(true);
		qrDialog.setContentView(qrView);
		qrBigImage = (ImageView) qrView.findViewById(R.id.ivQrcodeBig);
		logoImage = (ImageView) qrView.findViewById(R.id.ivLogo);
		qrNameText = (TextView) qrView.findViewById(R.id.tvName);
		qrHospitalText = (TextView) qrView.findViewById(R.id.tvHospital);
		qrDepartmentText = (TextView) qrView.findViewById(R.id.tvDepartment);
		shareButton0 = (Button) qrView.findViewById(R.id.btnShare0);
		shareButton1 = (Button) qrView.findViewById(R.id.btnShare1);
		shareLayout = (LinearLayout) qrView.findViewById(R.id.llShare);

		shareButton0.setOnClickListener(this);
	}

	/**
	 * Request code 0 is the one used when opening HomeDoctorOrderActivity; a RESULT_OK from it
	 * sends the subscription request, unless homeDoctorState already shows a subscription.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					if (NetworkHelper.isConnected(context)) {
						if (homeDoctorState == 0) {
							new AddHomeDoctorTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else {
						ToastUtil.showNoNetwork(context);
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Dispatches by view id. The four consultation entries and the follow button require login;
	 * when logged out they open the login screen and show a toast, and onResume re-reads the flag
	 * on return.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.ivQrcode:
				qrDialog.show();
				break;

			case R.id.tvDoctorDetailOnline:
				if (isLoggedIn) {
					intent = new Intent(context, ConsultClassifyActivity.class);
					// Passes the id held by DoctorSelection, which bindDoctorData set from the
					// loaded record.
					intent.putExtra("activity_intent_data_id", DoctorSelection.getId());
					startActivity(intent);
				} else {
					// 未登录时，需要提示用户进行登录
					intent = new Intent(context, UserLoginActivity.class);
					startActivity(intent);

					ToastUtil.showLoginRequired(context);
				}
				break;

			case R.id.tvDoctorDetailAppointment:
				if (isLoggedIn) {
					intent = new Intent(context, ConsultClassifyActivity2.class);
					intent.putExtra("activity_intent_data_id", doctorId);
					// Opens the shared consultation screen with type 2; doctorId is also written
					// back to DoctorSelection before leaving.
					intent.putExtra("type", 2);
					DoctorSelection.setId(doctorId);
					startActivity(intent);
				} else {
					// 未登录时，需要提示用户进行登录
					intent = new Intent(context, UserLoginActivity.class);
					startActivity(intent);

					ToastUtil.showLoginRequired(context);
				}
				break;
			case R.id.tvDoctorDetailRegister:
				if (isLoggedIn) {
					intent = new Intent(context, ConsultClassifyActivity2.class);
					intent.putExtra("activity_intent_data_id", doctorId);
					// Same screen as the appointment entry, but with type 3.
					intent.putExtra("type", 3);
					DoctorSelection.setId(doctorId);
					startActivity(intent);
				} else {
					// 未登录时，需要提示用户进行登录
					intent = new Intent(context, UserLoginActivity.class);
					startActivity(intent);

					ToastUtil.showLoginRequired(context);
				}
				break;
			case R.id.tvDoctorDetailText:
				if (isLoggedIn) {
					intent = new Intent(context, ConsultClassifyActivity2.class);
					// Uses the same screen with no type extra.
					intent.putExtra("activity_intent_data_id", doctorId);
					DoctorSelection.setId(doctorId);
					startActivity(intent);
				} else {
					// 未登录时，需要提示用户进行登录
					intent = new Intent(context, UserLoginActivity.class);
					startActivity(intent);

					ToastUtil.showLoginRequired(context);
				}
				break;
			case R.id.llDoctorDetailBeCareful:
				if (isLoggedIn) {
					if (NetworkHelper.isConnected(context)) {
						// Each task sets focusState itself only after the server answers, so a
						// second tap before that repeats the same request.
						if (focusState == 0) {
							// 关注
							new SetFocusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							// 取消关注
							new CancelFocusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else {
						ToastUtil.showNoNetwork(context);
					}
				} else {
					// 未登录时，需要提示用户进行登录
					intent = new Intent(context, UserLoginActivity.class);
					startActivity(intent);

					ToastUtil.showLoginRequired(context);
				}
				break;

			case R.id.llHomeDoctor:
				// Until the doctor's details have loaded there is nothing to hand on, so the tap
				// does nothing.
				if (ValidateUtils.isNotEmptyList(doctorData)) {
					intent = new Intent(context, HomeDoctorOrderActivity.class);
					intent.putExtra("Score", doctorData.get(0).get("Score").toString());
					intent.putExtra("QuestionNum", doctorData.get(0).get("QuestionNum").toString());
					intent.putExtra("Advantage", doctorData.get(0).get("Advantage").toString());
					// Request code 0 ties the result back to onActivityResult, which performs the
					// subscription.
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.llTitleLeft:
				finish();
				break;
			case R.id.btnShare0:
				// Only shareButton0 is routed to this case.
				shareQrCode(0);
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the first record of doctorData into DoctorSelection and the views, sets which
	 * consultation entries show, sets the follow and home-doctor labels, and builds the QR code.
	 * Every field is read with toString, so each key is expected in the parsed map. It runs only
	 * after DoctorDetailTask has checked that the list is non-empty.
	 */
	private void bindDoctorData() {
		ImageLoader.getInstance().displayImage(doctorData.get(0).get("PhotoUrl").toString(), photoImage);

		// Written to the session here so the consultation screens opened from onClick read this
		// doctor's id, name, hospital and department.
		DoctorSelection.setId(doctorData.get(0).get("Id").toString());
		DoctorSelection.setName(doctorData.get(0).get("RealName").toString());
		DoctorSelection.setJob(doctorData.get(0).get("PositionName").toString());
		DoctorSelection.setPhoto(doctorData.get(0).get("PhotoUrl").toString());
		DoctorSelection.setHospital(doctorData.get(0).get("HospitalName").toString());
		DoctorSelection.setDepartmentId(doctorData.get(0).get("DepartmentId").toString());
		DoctorSelection.setDepartment(doctorData.get(0).get("DepartmentName").toString());
		DoctorSelection.setRoomId(doctorData.get(0).get("RoomId").toString());
		String status = doctorData.get(0).get("Status").toString();

		doctorNameText.setText(DoctorSelection.getName());
		// A Status of "1" appends the verified label to the job title; any other value shows the
		// job title alone.
		jobText.setText(DoctorSelection.getJob() + (status.equals("1") ? "(已认证)" : ""));
		bookText.setText(doctorData.get(0).get("SubscribeNum").toString());
		consultText.setText(doctorData.get(0).get("ReceptionTime").toString());
		reputationText.setText(doctorData.get(0).get("Score").toString());
		doctorHospitalText.setText(DoctorSelection.getHospital());
		doctorDepartmentText.setText(DoctorSelection.getDepartment());
		specialityText.setText(doctorData.get(0).get("Advantage").toString());
		briefText.setText(doctorData.get(0).get("Brief").toString());

		// Each entry shows its label, then a newline and the price with 元, e.g. 50元 when the field
		// is 50. onlineText pairs with the video price and appointmentText with the online price,
		// matching the permission flags below.
		onlineText.setText(getResources().getString(R.string.online_diagnosis_treatment) + "\n"
				+ doctorData.get(0).get("PriceVideo").toString() + "元");
		appointmentText.setText(getResources().getString(R.string.appointment_diagnosis_treatment) + "\n"
				+ doctorData.get(0).get("PriceOnline").toString() + "元");
		registerText.setText(getResources().getString(R.string.offline_diagnosis_treatment) + "\n"
				+ doctorData.get(0).get("PriceRegister").toString() + "元");
		textChatText.setText(getResources().getString(R.string.tips_chat_text) + "\n"
				+ doctorData.get(0).get("PriceImageText").toString() + "元");

		// A flag of "1" shows the entry; any other value sets INVISIBLE rather than GONE, so a
		// hidden entry keeps its space and the others do not shift.
		if (doctorData.get(0).get("PERMISSION_VIDEO").toString().equals("1")) {
			onlineText.setVisibility(View.VISIBLE);
		} else {
			onlineText.setVisibility(View.INVISIBLE);
		}
		if (doctorData.get(0).get("PERMISSION_TEXT").toString().equals("1")) {
			textChatText.setVisibility(View.VISIBLE);
		} else {
			textChatText.setVisibility(View.INVISIBLE);
		}
		if (doctorData.get(0).get("PERMISSION_ONLINE").toString().equals("1")) {
			appointmentText.setVisibility(View.VISIBLE);
		} else {
			appointmentText.setVisibility(View.INVISIBLE);
		}
		if (doctorData.get(0).get("PERMISSION_OFFLINE").toString().equals("1")) {
			registerText.setVisibility(View.VISIBLE);
		} else {
			registerText.setVisibility(View.INVISIBLE);
		}
		// 关注状态：1表示已关注
		if (ValidateUtils.isNotBlank(doctorData.get(0).get("IsFocus").toString())) {
			focusState = ValidateUtils.parseInt(doctorData.get(0).get("IsFocus").toString());
			if (focusState == 1) {
				beCarefulImage.setBackgroundResource(R.mipmap.img_cancel_attention);
				beCarefulText.setText("取消关注");
			} else {
				beCarefulImage.setBackgroundResource(R.mipmap.img_attention);
				beCarefulText.setText("关注");
			}
		} else {
			beCarefulImage.setBackgroundResource(R.mipmap.img_attention);
			beCarefulText.setText("关注");
		}

		// 设置家庭医生订阅信息
		if (ValidateUtils.isNotBlank(doctorData.get(0).get("IsHomeDoctor").toString())) {
			homeDoctorState = ValidateUtils.parseInt(doctorData.get(0).get("IsHomeDoctor").toString());
			if (homeDoctorState > 0) {
				homeDoctorText.setText("您已订阅家庭医生");
			} else {
				homeDoctorText.setText("订阅家庭医生");
			}
		} else {
			homeDoctorText.setText("订阅家庭医生");
		}

		// 设置二维码分享界面相关信息
		SharedPreferences pref1 = context.getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
		qrNameText.setText(DoctorSelection.getName() + " " + DoctorSelection.getJob());
		qrHospitalText.setText(DoctorSelection.getHospital());
		qrDepartmentText.setText(DoctorSelection.getDepartment());
		ImageLoader.getInstance().displayImage(doctorData.get(0).get("PhotoUrl").toString(), logoImage);
		// The current time is in the file name, so each bind writes a separate file instead of
		// overwriting an earlier one.
		String filePath_qr2 = getStoragePath(context) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
		// An 800 by 800 QR code is generated for the doctor's trimmed id; the same file feeds both
		// the small image and the dialog's large one, and if generation fails both keep their
		// previous images.
		if (ImageUtils.createQrCode("http://wx.host.example/doctorintroduce/index/" + DoctorSelection.getId().trim(), 800, 800, null,
				filePath_qr2)) {
			qrImage.setImageBitmap(BitmapFactory.decodeFile(filePath_qr2));
			qrBigImage.setImageBitmap(BitmapFactory.decodeFile(filePath_qr2));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_detail);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Re-reads the login flag each time the screen returns to the front, e.g. after
	 * UserLoginActivity, so the checks in onClick use the current state without recreating the
	 * activity.
	 */
	@Override
	protected void onResume() {
		SharedPreferences userPref = getSharedPreferences(AppConfig.SETTING_PREF, Context.MODE_PRIVATE);
		isLoggedIn = userPref.getBoolean("is_login", false);

		super.onResume();
	}

	/**
	 * 关注医生
	 */
	private class SetFocusTask extends AsyncTask<String, Void, String> {
		/**
		 * Posts the doctor id and the stored user id as DID and UID. An IOException or
		 * JSONException is only printed, leaving jsonData null, so onPostExecute skips straight to
		 * dismissing the dialog.
		 */
		@Override
		protected String doInBackground(String... params) {
			String jsonData = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_SetFocus";
			SharedPreferences userPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userPref.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DID", doctorId);
				jsonObject.put("UID", userId);

				AppLog.debug("关注医生地址: " + url + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.request(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("关注医生JSON数据: " + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String jsonData) {
			// A true data flag marks success: focusState becomes 1 and the button switches to its
			// cancel state. A blank response shows no toast at all.
			if (ValidateUtils.isNotBlank(jsonData)) {
				Boolean responseData = new JsonParser().getBooleanWithLog(jsonData, "data");

				if (responseData) {
					focusState = 1;
					beCarefulImage.setBackgroundResource(R.mipmap.img_cancel_attention);
					beCarefulText.setText("取消关注");
					ToastUtil.showToast(context, "已成功关注");
				} else {
					ToastUtil.showToast(context, "关注失败");
				}
			}

			loadingDialog.dismiss();
		};

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	/**
	 * 取消关注医生
	 */
	private class CancelFocusTask extends AsyncTask<String, Void, String> {
		/**
		 * Same request pattern as SetFocusTask, with the same DID and UID body, sent to the cancel
		 * endpoint.
		 */
		@Override
		protected String doInBackground(String... params) {
			String jsonData = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/User_CancelFocus";
			SharedPreferences userPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userPref.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DID", doctorId);
				jsonObject.put("UID", userId);

				AppLog.debug("取消关注医生地址: " + url + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.request(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("取消关注医生JSON数据: " + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String jsonData) {
			if (ValidateUtils.isNotBlank(jsonData)) {
				boolean flag = new JsonParser().getBooleanWithLog(jsonData, "data");
				String msg = new JsonParser().getStringWithLog(jsonData, "msg");

				// When the data flag parses false, the view returns to the follow state and
				// focusState to 0; otherwise the server's msg text is shown as the toast.
				if (!flag) {
					focusState = 0;
					beCarefulImage.setBackgroundResource(R.mipmap.img_attention);
					beCarefulText.setText("关注");
					ToastUtil.showToast(context, "已取消关注");
				} else {
					ToastUtil.showToast(context, msg);
				}
			}

			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	/**
	 * 获得医生详情
	 */
	private class DoctorDetailTask extends AsyncTask<String, Void, String> {
		/**
		 * Sends the doctor id as ID with the stored user id as UID; on failure jsonData stays
		 * null, just as in the other tasks.
		 */
		@Override
		protected String doInBackground(String... params) {
			String jsonData = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/Doctor_Detail";
			SharedPreferences userPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userPref.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ID", doctorId);
				jsonObject.put("UID", userId);

				AppLog.debug("医生详情地址: " + url + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.request(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("医生详情JSON数据: " + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String jsonData) {
			if (ValidateUtils.isNotBlank(jsonData)) {
				// The parsed list replaces doctorData, using the two column sets of
				// UserProfileFields; a non-empty result is also stored in ListCache before
				// binding.
				doctorData = new JsonParser().parseNested(jsonData, null, "data",
						UserProfileFields.doctorDetailColumns, UserProfileFields.doctorDetailColumnsAlt);
				if (ValidateUtils.isNotEmptyList(doctorData)) {
					ListCache.getInstance().setItems(doctorData);
					bindDoctorData();
				} else {
					ToastUtil.showNoData(context);
				}
			}

			loadingDialog.dismiss();
		};

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	/**
	 * 获得患者评论列表
	 */
	private class CommentListTask extends AsyncTask<String, Void, String> {
		/**
		 * Posts ID, pageNumber, and pageSize multiplied by pageNumber: page 3 with size 20 sends
		 * 60. No user id is sent.
		 */
		@Override
		protected String doInBackground(String... params) {
			String jsonData = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/Comment_CommentList";

			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ID", doctorId);
				jsonObject.put("pageNumber", pageNumber);
				jsonObject.put("pageSize", pageSize * pageNumber);

				AppLog.debug("患者评论地址: " + url + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.request(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("患者评论JSON数据: " + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String jsonData) {
			if (ValidateUtils.isNotBlank(jsonData)) {
				List<Map<String, Object>> commentItem = new ArrayList<Map<String, Object>>();
				commentItem = new JsonParser().parseNested(jsonData, null, "data",
						UserProfileFields.commentColumns, UserProfileFields.commentColumnsAlt);

				// Each parsed comment is appended to commentData, then the adapter is given that
				// list; the list view becomes visible on the first non-empty page.
				if (ValidateUtils.isNotEmptyList(commentItem)) {
					commentList.setVisibility(View.VISIBLE);
					for (int i = 0; i < commentItem.size(); i++) {
						commentData.add(commentItem.get(i));
					}

					commentAdapter.setItems(commentData);
				} else {
					// An empty page beyond the first rolls pageNumber back, e.g. from 3 to 2, so
					// the next pull asks for page 3 again.
					if (pageNumber > 1) {
						pageNumber -= 1;
					}
					AppLog.debug("患者评论JSON数据解析错误");
				}
			} else if (pageNumber > 1) {
				// A blank response rolls the page back the same way.
				pageNumber -= 1;
			}

			// Only a pull started in onRefresh sets refreshing, so the initial load from initData
			// does not call onRefreshComplete.
			if (refreshing) {
				refreshing = false;
				commentList.onRefreshComplete();
			}

			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

	/**
	 * 添加家庭医生
	 */
	private class AddHomeDoctorTask extends AsyncTask<String, Void, String> {
		/**
		 * Sends the pair as doctorID and customerID rather than DID and UID; started only from
		 * onActivityResult.
		 */
		@Override
		protected String doInBackground(String... params) {
			String jsonData = null;
			String url = getResources().getString(R.string.server_url) + "TerminalsApi/HomeDoctor_AddHomeDoctor";
			SharedPreferences userPref = getSharedPreferences(AppConfig.USER_INFO_PREF, Context.MODE_PRIVATE);
			String userId = userPref.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("doctorID", doctorId);
				jsonObject.put("customerID", userId);

				AppLog.debug("关注医生地址: " + url + ", 参数: " + jsonObject.toString());
				jsonData = networkHelper.request(url, jsonObject.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			AppLog.debug("订阅医生JSON数据: " + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String jsonData) {
			if (ValidateUtils.isNotBlank(jsonData)) {

				Boolean responseData = new JsonParser().getBooleanWithLog(jsonData, "data");

				// A true data flag sets homeDoctorState to 1, after which onActivityResult will
				// not send the request again.
				if (responseData) {
					homeDoctorState = 1;
					homeDoctorText.setText("您已订阅家庭医生");
					ToastUtil.showToast(context, "已成功订阅");
				} else {
					ToastUtil.showToast(context, "订阅失败");
				}
			}

			loadingDialog.dismiss();
		};

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
	}

}
