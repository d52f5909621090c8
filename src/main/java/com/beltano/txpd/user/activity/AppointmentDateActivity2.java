/*
 * Shows a doctor's schedule so a patient can book a morning or afternoon slot, fill in illness and
 * personal details, attach photos, and submit the booking; a payment request can follow from a
 * returned payment result. Startup sets the layout, asks for storage and camera access, prepares
 * dialogs and photo folders, then runs two background requests in parallel: one fills the doctor
 * header and the shared session stores, the other builds timeTable, a per-day list of schedule
 * entries. The arrow taps move dayIndex through timeTable, and showDay redraws the slot panels and
 * resets selectedHour. Submitting reads the entry for selectedHour on the current day and sends it
 * with the form fields and the files in imageList.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.a_2;
import com.c.a.c.d;
import com.c.a.c.b.c_2;
import com.beltano.txpd.user.R;
import com.beltano.txpd.user.adapter.ChatImageGridAdapter;
import com.beltano.txpd.user.columns.ScheduleColumns;
import com.beltano.txpd.user.columns.UserProfileFields;
import com.beltano.txpd.user.common.AppLog;
import com.beltano.txpd.user.common.NetworkHelper;
import com.beltano.txpd.user.common.ProgressDialogHelper;
import com.beltano.txpd.user.common.TimeUtils;
import com.beltano.txpd.user.common.ValidateUtils;
import com.beltano.txpd.user.session.DoctorSelection;
import com.beltano.txpd.user.session.UserSession;
import com.beltano.txpd.user.util.AppConfig;
import com.beltano.txpd.user.util.JsonParser;
import com.beltano.txpd.user.util.ListCache;
import com.beltano.txpd.user.util.ToastUtil;
import com.beltano.txpd.user.views.CircleImageView;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.permission.MPermission;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener, this activity, serves every view on the screen and in both dialogs; onClick
 * tells them apart by view id.
 */
public class AppointmentDateActivity2 extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set to this in both onCreate and initData; the background tasks use it for toasts, and
	 * PayTask casts it back to this activity to finish it.
	 */
	Context context;
	
	private TextView tvTitleLeft;
	private TextView tvTitleName;
	private TextView tvTitleRight;
	private LinearLayout llTitleLeft;
	private LinearLayout llTitleRight;
	
	private CircleImageView ivDoctorPhoto;
	private TextView tvDoctorName;
	private TextView tvDoctorJob; 
	private TextView tvDoctorHospital;
	private TextView tvDoctorOffice;
	private ImageView ivDateLeft;
	private TextView tvDate;
	private ImageView ivDateRight;
	private RelativeLayout rlMorning;
	private ImageView ivMorningSelect;
	private TextView tvMorningStart;
	private TextView tvMorningEnd;
	private TextView tvMorningCount;
	private TextView tvMorningSurplus;
	private TextView tvMorningFee;
	private RelativeLayout rlAfternoon;
	private ImageView ivAfternoonSelect;
	private TextView tvAfternoonStart;
	private TextView tvAfternoonEnd;
	private TextView tvAfternoonCount;
	private TextView tvAfternoonSurplus;
	private TextView tvAfternoonFee;
	TextView tvConfirm;
	private TextView tvAddress1;
	private TextView tvAddress2;
	private LinearLayout llVoice;
	private ImageView ivVoice;
	private LinearLayout llVideo;
	private ImageView ivVideo;
	private TextView tvUserName;
	private TextView tvUserSex;
	private TextView tvUserAge;
	private TextView tvUserPhone;
	EditText etDiseaseName;
	EditText etDiseaseDesc;
	
	private RelativeLayout rlEditInfo;
	private EditText etEditName;
	private LinearLayout llEditSex;
	private LinearLayout llEditMan;
	private ImageView ivEditMan;
	private LinearLayout llEditGirl;
	private ImageView ivEditGirl;
	private EditText etEditAge;
	private EditText etEditPhone;
	private TextView tvEditConfirm;
	private TextView tvEditCancel;
	
	/**
	 * Parsed doctor detail rows; bindDoctorInfo reads only element 0, and the whole list is also
	 * handed to ListCache.
	 */
	List<Map<String, Object>> doctorDetail;
	private View userInfoDialogView;
	/**
	 * Taken from the launching intent extra activity_intent_data_id and sent as ID by the doctor
	 * detail and schedule requests and as DID in the booking.
	 */
	private String doctorId;
	
	/**
	 * Copied from the disease edit texts only when confirm passes the slot check, so
	 * submitAppointment sends the text as it was at that tap.
	 */
	private String diseaseName="";
	private String diseaseDesc="";
	/**
	 * Starts from the real_name preference and is replaced when the user info dialog is confirmed.
	 */
	private String realName="";
	private String mobilePhone;
	
	/**
	 * Entries whose NowHour equals this value count as morning; every other value is treated as
	 * afternoon in buildTimeTable and showDay.
	 */
	private String morningHour="0";	//上下午两种状态
	/**
	 * Chosen half-day: 0 morning, 1 afternoon, 2 none; confirm refuses to submit while it is 2,
	 * and showDay sets it back to 2 each time it draws a non-empty day.
	 */
	private String selectedHour="2";
	/**
	 * 2 for voice and 1 for video, set by the two consult option rows; voice is the starting
	 * value.
	 */
	private int consultWay=2;
	/**
	 * Stays 0 until the user info dialog is confirmed with an age.
	 */
	private int age;
	/**
	 * 1 for male, 0 otherwise; the int default of 0 means the label set on dialog confirm reads 女
	 * unless the male row was tapped.
	 */
	private int sex;
	private int dayIndex=0;	//左右切换时间表
	/**
	 * Sent unchanged as pageNumber in the schedule request; nothing here moves it from 1.
	 */
	private int pageNumber=1;
	
	private Dialog loadingDialog;
	Dialog submitDialog;
	private Dialog userInfoDialog;
	
	/**
	 * One inner list per work date, in the order the dates first appear, each holding the schedule
	 * entries of that date; filled only by buildTimeTable and indexed by dayIndex.
	 */
	private List<List<Map<String, Object>>> timeTable;
	
	/**
	 * Filled from the payment result intent under request code 0 and sent by PayTask as
	 * dbalanceToPay and way.
	 */
	private Double balanceToPay=0.00;
	private int payWay=0;
	
	/**
	 * Set to the RegisteredFee of the chosen entry in submitAppointment and reused as the payment
	 * amount in PayTask; it keeps its previous value if no entry matches.
	 */
	String price="0.0";
	String orderId="";
	
	private GridView gvImages;
	private TextView tvTakePhoto;
	private TextView tvLocalPhoto;
	private TextView tvCancelPhoto;
	
	private View photoDialogView;
	private Dialog photoDialog;

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery picks; request
	 * code 0 is handled there as the payment result.
	 */
	private final int takePhotoRequestCode=10;
	private final int localPhotoRequestCode=11;
	/**
	 * Set once in initData and used as the prefix of every saved image name, so names within one
	 * screen differ only by the photo-count suffix.
	 */
	private long photoTimestamp;
	/**
	 * Fixed camera output location; every capture overwrites the same temp file before it is
	 * scaled into imagePath.
	 */
	private Uri tempImageUri;
	private String storagePath;
	private String tempImagePath;
	private String imageDirPath;
	/**
	 * Destination of the next photo, computed when the camera or gallery is launched and read back
	 * in onActivityResult, so it must be set before either intent starts.
	 */
	private String imagePath;
	private String emptyValue="";
	
	private final int permissionRequestCode=110;	// Request code for permission request result.
	
	/**
	 * Passed to MPermission in requestPermissions on every onCreate.
	 */
	private final String[] requiredPermissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, 
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	
	private TextView tvAddPhoto;
	
	/**
	 * Each entry is a map with a single path key pointing to a scaled JPEG; submitAppointment
	 * attaches these files and the grid adapter displays them.
	 */
	private List<Map<String, Object>> imageList;
	private ChatImageGridAdapter imageAdapter;
	
	
	/**初始化标题栏 */
	@Override
	public void initTitleBar() {
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		llTitleLeft = (LinearLayout) findViewById(R.id.llTitleLeft);
		llTitleRight = (LinearLayout) findViewById(R.id.llTitleRight);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		
		tvTitleLeft.setText("返回");
		tvTitleName.setText("预约时间");
		// The right-side title action shares the confirm case in onClick, so tapping it runs the
		// same checks as the confirm button.
		tvTitleRight.setText("提交申请");
	}

	/**初始化UI */
	@Override
	public void initViews() {
		// Uses context, which onCreate assigns before the base onCreate runs; the photo dialog
		// view must exist before its buttons are looked up below.
		photoDialogView = View.inflate(context, R.layout.dialog_gather_photo_view, null);
		
		ivDoctorPhoto = (CircleImageView) findViewById(R.id.ivAppiintmentDatePhoto);	//头像
		tvDoctorName = (TextView) findViewById(R.id.tvAppiintmentDateName);	//名称
		tvDoctorJob = (TextView) findViewById(R.id.tvAppiintmentDateJob);
		tvDoctorHospital = (TextView) findViewById(R.id.tvAppiintmentDateHospital);
		tvDoctorOffice = (TextView) findViewById(R.id.tvAppiintmentDateOffice);
		ivDateLeft = (ImageView) findViewById(R.id.ivAppiintmentDateLeft);
		tvDate = (TextView) findViewById(R.id.tvAppiintmentDateDate);	//时间
		ivDateRight = (ImageView) findViewById(R.id.ivAppiintmentDateRight);
		rlMorning = (RelativeLayout) findViewById(R.id.rlAppiintmentDateMorning);	//上午布局
		ivMorningSelect = (ImageView) findViewById(R.id.ivAppiintmentDateMorningSelect);
		tvMorningStart = (TextView) findViewById(R.id.tvAppiintmentDateMorningStart);	//上午开始
		tvMorningEnd = (TextView) findViewById(R.id.tvAppiintmentDateMorningEnd);	//上午结束
		tvMorningCount = (TextView) findViewById(R.id.tvAppiintmentDateMorningCount);	//上午预约已完成
		tvMorningSurplus = (TextView) findViewById(R.id.tvAppiintmentDateMorningSurplus);	//上午预约剩余
		tvMorningFee = (TextView) findViewById(R.id.tvAppiintmentDateMorningFee);	//上午预约价格
		rlAfternoon = (RelativeLayout) findViewById(R.id.rlAppiintmentDateAfternoon);	//下午布局
		ivAfternoonSelect = (ImageView) findViewById(R.id.ivAppiintmentDateAfternoonSelect);
		tvAfternoonStart = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonStart);	//下午开始时间
		tvAfternoonEnd = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonEnd);	//下午结束时间
		tvAfternoonCount = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonCount);	//下午预约已完成
		tvAfternoonSurplus = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonSurplus);	//下午预约剩余
		tvAfternoonFee = (TextView) findViewById(R.id.tvAppiintmentDateAfternoonFee);	//下午预约价格
		tvConfirm = (TextView) findViewById(R.id.tvAppiintmentDateConfirm);	//确定按钮
		rlEditInfo = (RelativeLayout) findViewById(R.id.rlAppointmentEditInfo);	//编辑用户信息
		llVoice = (LinearLayout) findViewById(R.id.llAppoinmentVoice);	//语音问诊布局
		ivVoice = (ImageView) findViewById(R.id.ivAppoinmentVoice);	//语音问诊按钮
		llVideo = (LinearLayout) findViewById(R.id.llAppoinmentVideo);	//视频问诊布局
		ivVideo = (ImageView) findViewById(R.id.ivAppoinmentVideo);	//视频问诊按钮
		tvUserName = (TextView) findViewById(R.id.tvAppoinmentUserName);	//患者姓名
		tvUserSex = (TextView) findViewById(R.id.tvAppoinmentUserSex);	//患者性别
		tvUserAge = (TextView) findViewById(R.id.tvAppoinmentUserAge);	//患者年龄
		tvUserPhone = (TextView) findViewById(R.id.tvAppoinmentUserPhone);	//患者手机号
		etDiseaseName = (EditText) findViewById(R.id.etAppoinmentDiseaseName);	//疾病病名
		etDiseaseDesc = (EditText) findViewById(R.id.etAppoinmentDiseaseDesc);	//疾病描述
		etDiseaseName.setEnabled(true);
		etDiseaseDesc.setEnabled(true);
		// The user info dialog has its own layout, so its fields are found through
		// userInfoDialogView and not through the activity layout.
		userInfoDialogView = View.inflate(this, R.layout.dialog_view_appointment_user, null);
		etEditName = (EditText) userInfoDialogView.findViewById(R.id.etAppointmentEditName);	//用户名
		llEditSex = (LinearLayout) userInfoDialogView.findViewById(R.id.llAppointmentEditSex);	//性别模块
		llEditMan = (LinearLayout) userInfoDialogView.findViewById(R.id.llAppointmentEditMan);	//性别男
		ivEditMan = (ImageView) userInfoDialogView.findViewById(R.id.ivAppointmentEditMan);	//男选中标识
		llEditGirl = (LinearLayout) userInfoDialogView.findViewById(R.id.llAppointmentEditGirl);	//性别女
		ivEditGirl = (ImageView) userInfoDialogView.findViewById(R.id.ivAppointmentEditGirl);	//女选中标识
		etEditAge = (EditText) userInfoDialogView.findViewById(R.id.etAppointmentEditAge);	//年龄
		etEditPhone = (EditText) userInfoDialogView.findViewById(R.id.etAppointmentEditPhone);	//手机号码
		tvEditConfirm = (TextView) userInfoDialogView.findViewById(R.id.tvAppointmentConfirm);	//确定按钮
		tvEditCancel = (TextView) userInfoDialogView.findViewById(R.id.tvAppointmentCancel);	//取消按钮
		tvAddress1 = (TextView) findViewById(R.id.tvAddress1);
		tvAddress2 = (TextView) findViewById(R.id.tvAddress2);
		
		tvTakePhoto = (TextView) photoDialogView.findViewById(R.id.tvTakePhoto);
		tvLocalPhoto = (TextView) photoDialogView.findViewById(R.id.tvLocalPhoto);
		tvCancelPhoto = (TextView) photoDialogView.findViewById(R.id.tvCancelPhoto);
		
		gvImages = (GridView) findViewById(R.id.gvTextChat);
		
		tvAddPhoto = (TextView) findViewById(R.id.tvTextChatAddPhoto);
	}

	/**绑定监听器 */
	@Override
	public void bindListeners() {
		// Every clickable view, including the buttons inside the two dialog layouts, routes to
		// onClick, which dispatches on the view id.
		llTitleLeft.setOnClickListener(this);
		llTitleRight.setOnClickListener(this);
		
		tvTakePhoto.setOnClickListener(this);
		tvLocalPhoto.setOnClickListener(this);
		tvCancelPhoto.setOnClickListener(this);
		
		tvAddPhoto.setOnClickListener(this);
		
		ivDateLeft.setOnClickListener(this);
		ivDateRight.setOnClickListener(this);
		rlMorning.setOnClickListener(this);
		rlAfternoon.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		rlEditInfo.setOnClickListener(this);
		llVoice.setOnClickListener(this);
		llVideo.setOnClickListener(this);
		llEditMan.setOnClickListener(this);
		llEditGirl.setOnClickListener(this);
		tvEditConfirm.setOnClickListener(this);
		tvEditCancel.setOnClickListener(this);
	}

	/**初始化资源 */
	@Override
	public void initData() {
		context=this;
		timeTable=new ArrayList<List<Map<String, Object>>>();
		// Both progress dialogs are created once here and reused by the background tasks and by
		// submitAppointment.
		loadingDialog = new ProgressDialogHelper(context).showLoadingDialog();
		submitDialog = new ProgressDialogHelper(context).showUploadDialog();
		userInfoDialog = new Dialog(context, R.style.viewDialog);
		userInfoDialog.setContentView(userInfoDialogView);
		userInfoDialog.setCanceledOnTouchOutside(true);
		photoDialog = new Dialog(context, R.style.viewDialog_halfTranslucent);
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.setContentView(photoDialogView);
		
		emptyValue = "";
		photoTimestamp = TimeUtils.logCurrentTime();
		storagePath = AppConfig.getInstance().getStoragePath();
		// Camera captures land in one fixed file under tempImage while scaled copies go to
		// txpdImage; only the parent folder of the temp file is created here.
		tempImagePath = storagePath + "/tempImage/tempImage.jpg";
		imageDirPath = storagePath + "/txpdImage/";
		File tempImageFile = new File(tempImagePath);
		if(!tempImageFile.exists()){
			tempImageFile.getParentFile().mkdirs();
		}
		File imageDirFile = new File(imageDirPath);
		if(!imageDirFile.exists()){
			imageDirFile.mkdirs();
		}
		// This Uri is handed to the camera through EXTRA_OUTPUT in onClick.
		tempImageUri = Uri.fromFile(tempImageFile);
		
		// The adapter starts empty; onActivityResult passes the updated imageList to it after each
		// added photo.
		imageList = new ArrayList<Map<String,Object>>();
		imageAdapter = new ChatImageGridAdapter(context);
		gvImages.setAdapter(imageAdapter);
		
		doctorId=getIntent().getStringExtra("activity_intent_data_id");
		
		SharedPreferences userInforPreference = getSharedPreferences(AppConfig.USER_INFO_PREF, context.MODE_PRIVATE);
		realName = userInforPreference.getString("real_name", "");
		mobilePhone = userInforPreference.getString("mobile_phone", "");
		
		etEditName.setText(realName);
		etEditPhone.setText(mobilePhone);
		tvUserName.setText(realName);
		// The mask keeps the first three and last four characters and requires at least 11
		// characters: 12345678901 becomes 123****8901, and a shorter non-empty value makes
		// substring(7, 11) throw.
		if(mobilePhone.length()>0){
			tvUserPhone.setText(mobilePhone.subSequence(0, 3)+"****"+mobilePhone.substring(7, 11));
		}
		
		// The doctor detail and schedule requests run in parallel on the thread pool; both show
		// loadingDialog before and dismiss it after, so it closes when the first of them finishes.
		if(NetworkHelper.isNetworkAvailable(context)){
			new DoctorDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new ScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			ToastUtil.showNoNetwork(context);
		}
		//软键盘弹出时平移窗口
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	
	//根据所选时间显示预约信息
	private void showDay(int days){
		// The index must lie within timeTable; callers pass dayIndex after buildTimeTable has
		// filled the table or after the arrow handlers checked it against the table size.
		List<Map<String, Object>> DayList=new ArrayList<Map<String, Object>>();
		DayList=timeTable.get(days);
		AppLog.debug("某一日期: "+days + "," +DayList.toString());
		// Both panels are hidden and any earlier choice cleared first, so a panel shows only if
		// the day has an entry for it and the user must pick again after each day change.
		if(ValidateUtils.isNotEmptyList(DayList)){
			Map<String, Object> Day= new HashMap<String, Object>();
			rlMorning.setVisibility(View.GONE);
			rlAfternoon.setVisibility(View.GONE);
			selectedHour="2";
			ivMorningSelect.setVisibility(View.INVISIBLE);
			ivAfternoonSelect.setVisibility(View.INVISIBLE);
			// A single entry fills whichever panel its NowHour selects, and the date label comes
			// from that entry.
			if(DayList.size()==1){
				Day=DayList.get(0);
				String NowHour=Day.get("NowHour").toString();	//上午或者下午
				String WorkDate=Day.get("WorkDate").toString();	//日期
				tvDate.setText(WorkDate);
				if(NowHour.equalsIgnoreCase(morningHour)){
					if(ValidateUtils.isNotEmptyMap(Day)){
						rlMorning.setVisibility(View.VISIBLE);
						String TotalNum=Day.get("TotalNum").toString();	//总预约数
						String DoneNum=Day.get("DoneNum").toString();	//已预约数
						int Total=ValidateUtils.parseInt(TotalNum);
						int Done=ValidateUtils.parseInt(DoneNum);
						tvMorningStart.setText(Day.get("Start").toString()); //开始时间标签
						tvMorningEnd.setText(Day.get("End").toString()); //结束时间标签
						tvMorningCount.setText(Done+"人"); //已预约数
						// Remaining count is Total minus Done: TotalNum 20 and DoneNum 7 show 7人
						// booked and 13人 left.
						tvMorningSurplus.setText((Total-Done)+"人"); //可预约数
						tvMorningFee.setText(Day.get("RegisteredFee").toString()+"元"); //收费
					}else{
						rlMorning.setVisibility(View.GONE);
					}
				}else if(!NowHour.equalsIgnoreCase(morningHour)){
					if(ValidateUtils.isNotEmptyMap(Day)){
						rlAfternoon.setVisibility(View.VISIBLE);
						String TotalNum=Day.get("TotalNum").toString();	//总预约数
						String DoneNum=Day.get("DoneNum").toString();	//已预约数
						int Total=ValidateUtils.parseInt(TotalNum);
						int Done=ValidateUtils.parseInt(DoneNum);
						tvAfternoonStart.setText(Day.get("Start").toString()); //开始时间标签
						tvAfternoonEnd.setText(Day.get("End").toString()); //结束时间标签
						tvAfternoonCount.setText(Done+"人"); //已预约数
						tvAfternoonSurplus.setText((Total-Done)+"人"); //可预约数
						tvAfternoonFee.setText(Day.get("RegisteredFee").toString()+"元"); //收费
					}else{
						rlAfternoon.setVisibility(View.GONE);
					}
				}
			}else if(DayList.size()==2){
				for(int i=0;i<DayList.size();i++){
					Day=DayList.get(i);
					String NowHour=Day.get("NowHour").toString();
					String WorkDate=Day.get("WorkDate").toString();
					tvDate.setText(WorkDate);
					if(NowHour.equalsIgnoreCase(morningHour)){
						if(ValidateUtils.isNotEmptyMap(Day)){
							rlMorning.setVisibility(View.VISIBLE);
							String TotalNum=Day.get("TotalNum").toString();	//总预约数
							String DoneNum=Day.get("DoneNum").toString();	//已预约数
							int Total=ValidateUtils.parseInt(TotalNum);
							int Done=ValidateUtils.parseInt(DoneNum);
							tvMorningStart.setText(Day.get("Start").toString()); //开始时间标签
							tvMorningEnd.setText(Day.get("End").toString()); //结束时间标签
							tvMorningCount.setText(Done+"人"); //已预约数
							tvMorningSurplus.setText((Total-Done)+"人"); //可预约数
							tvMorningFee.setText(Day.get("RegisteredFee").toString()+"元"); //收费
						}else{
							rlMorning.setVisibility(View.GONE);
						}
					}else if(!NowHour.equalsIgnoreCase(morningHour)){
						if(ValidateUtils.isNotEmptyMap(Day)){
							rlAfternoon.setVisibility(View.VISIBLE);
							String TotalNum=Day.get("TotalNum").toString();	//总预约数
							String DoneNum=Day.get("DoneNum").toString();	//已预约数
							int Total=ValidateUtils.parseInt(TotalNum);
							int Done=ValidateUtils.parseInt(DoneNum);
							tvAfternoonStart.setText(Day.get("Start").toString()); //开始时间标签
							tvAfternoonEnd.setText(Day.get("End").toString()); //结束时间标签
							tvAfternoonCount.setText(Done+"人"); //已预约数
							tvAfternoonSurplus.setText((Total-Done)+"人"); //可预约数
							tvAfternoonFee.setText(Day.get("RegisteredFee").toString()+"元"); //收费
						}else{
							rlAfternoon.setVisibility(View.GONE);
						}
					}
				}
			}
		}else{
			// An empty day clears the date label and hides both panels.
			tvDate.setText("");
			rlMorning.setVisibility(View.GONE);
			rlAfternoon.setVisibility(View.GONE);
		}
	}
	
	//建立时间表
	private void buildTimeTable(List<Map<String, Object>> schedules){
		// LogTime holds the previous entry's date, so only a change from the entry just before
		// starts a new day; entries of one date that are not adjacent start a second group for
		// that date.
		String LogTime = "";
		// For entries (D1, 0), (D1, 1), (D2, 1): index 0 starts D1 and the scan adds (D1, 1),
		// giving [(D1,0),(D1,1)]; index 1 repeats D1 and is skipped; index 2 starts [(D2,1)] and
		// finds no D2 morning, so timeTable holds two days.
		for(int i=0;i<schedules.size();i++){
			List<Map<String, Object>> TempList=new ArrayList<Map<String, Object>>();		
			String WorkDate=schedules.get(i).get("WorkDate").toString();//日期
			if(!WorkDate.equalsIgnoreCase(LogTime)){
				String NowHour=schedules.get(i).get("NowHour").toString();	//上午或下午
				AppLog.debug("上午下午: " + NowHour);
				// When the first entry of a date is morning, the full scan appends every other
				// entry of that date whose hour is not morning, so the morning entry comes first.
				if(NowHour.equalsIgnoreCase(morningHour)){
					Map<String, Object> Temp1= new HashMap<String, Object>();
					Temp1=schedules.get(i);
					if(ValidateUtils.isNotEmptyMap(Temp1)){
						TempList.add(Temp1);
					}
					for(int j=0;j<schedules.size();j++){
						String WD=schedules.get(j).get("WorkDate").toString();
						String HO=schedules.get(j).get("NowHour").toString();
						if(!HO.equalsIgnoreCase(NowHour)){
							if(WD.equalsIgnoreCase(WorkDate)){
								if(!HO.equalsIgnoreCase(morningHour)){
									Map<String, Object> Temp2= new HashMap<String, Object>();
									Temp2=schedules.get(j);
									if(ValidateUtils.isNotEmptyMap(Temp2)){
										TempList.add(Temp2);
									}
								}
							}
						}
					}
				}else if(!NowHour.equalsIgnoreCase(morningHour)){
					Map<String, Object> Temp1= new HashMap<String, Object>();
					Temp1=schedules.get(i);
					if(ValidateUtils.isNotEmptyMap(Temp1)){
						TempList.add(Temp1);
					}
					for(int k=0;k<schedules.size();k++){
						String WD=schedules.get(k).get("WorkDate").toString();
						String HO=schedules.get(k).get("NowHour").toString();
						if(!HO.equalsIgnoreCase(NowHour)){
							if(WD.equalsIgnoreCase(WorkDate)){
								if(HO.equalsIgnoreCase("0")){
									Map<String, Object> Temp2= new HashMap<String, Object>();
									Temp2=schedules.get(k);
									if(ValidateUtils.isNotEmptyMap(Temp2)){
										TempList.add(Temp2);
									}
								}
							}
						}
					}
				}
				timeTable.add(TempList);
				AppLog.debug("时间表: " + timeTable.toString());
			}
			LogTime=WorkDate;
		}
		// Draws the day at dayIndex once the table is built.
		showDay(dayIndex);
	}


	/**请求获取排班日期 */
	private class ScheduleTask extends AsyncTask<String, Void, String> {
		/**获取排班日期的HTTP请求 */
		protected String requestSchedule(String...string) {
			// Runs on the background thread: posts the doctor ID and pageNumber as JSON; an I/O or
			// JSON error is only printed and leaves jsonString null, which handleSchedule then
			// receives.
			String requestUrl=getResources().getString(R.string.server_url)+ "TerminalsApi/DoctorSchedule_ScheduleList";
			NetworkHelper networkHelper = new NetworkHelper();
			String jsonString = null;
			
			try {
				JSONObject requestParams = new JSONObject();
				requestParams.put("ID", doctorId);
				requestParams.put("pageNumber", pageNumber);
				
				AppLog.debug("预约诊疗地址: " + requestUrl + ", 参数: " + requestParams.toString());
				jsonString = networkHelper.post(requestUrl, requestParams.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("预约诊疗JSON数据: " + jsonString);
			
			return jsonString;
		}
		
		/**处理获取排班日期返回数据 */
		protected void handleSchedule(String string) {
			// Runs on the UI thread; an empty parse result or a blank response hides both panels
			// and shows the no-data toast, and the loading dialog is dismissed in every case.
			if (ValidateUtils.isNotBlank(string)) {
				List<Map<String,Object>> schedules = new ArrayList<Map<String,Object>>();
				schedules = new JsonParser().parseNested(string, null, "data", ScheduleColumns.scheduleColumns, 
						ScheduleColumns.scheduleListColumns);
				if(ValidateUtils.isNotEmptyList(schedules)){
					buildTimeTable(schedules);
				}else{
					rlMorning.setVisibility(View.GONE);
					rlAfternoon.setVisibility(View.GONE);
					ToastUtil.showNoData(context);
				}
				
			}else{
				rlMorning.setVisibility(View.GONE);
				rlAfternoon.setVisibility(View.GONE);
				ToastUtil.showNoData(context);
			}
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			return requestSchedule(strings);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSchedule(result);
		}
	}

	/**获取医生信息 */
	private class DoctorDetailTask extends AsyncTask<String, Void, String> {
		protected String requestDoctorDetail(String...string) {
			// Sends the doctor id with the logged-in user id from preferences; an error leaves the
			// result null, as in the schedule request.
			String requestUrl=getResources().getString(R.string.server_url)+ "TerminalsApi/Doctor_Detail";
			SharedPreferences userInforPref = getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			String uid = userInforPref.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();
			String jsonString = null;
			
			try {
				JSONObject requestParams = new JSONObject();
				requestParams.put("ID", doctorId);
				requestParams.put("UID", uid);
				
				AppLog.debug("医生详情地址: " + requestUrl + ", 参数: " + requestParams.toString());
				jsonString = networkHelper.post(requestUrl, requestParams.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("医生详情JSON数据: " + jsonString);
			
			return jsonString;
		}
		
		protected void handleDoctorDetail(String string) {
			// A blank response only dismisses the dialog without a toast, while a parsed but empty
			// list shows the no-data toast.
			if (ValidateUtils.isNotBlank(string)) {
				doctorDetail = new JsonParser().parseNested(string, null, "data", UserProfileFields.doctorDetailColumns, 
						UserProfileFields.doctorDetailColumnsAlt);
				if(ValidateUtils.isNotEmptyList(doctorDetail)){
					// The list is stored in ListCache before bindDoctorInfo reads entry 0.
					ListCache.getInstance().setItems(doctorDetail);
					bindDoctorInfo();
				}else{
					ToastUtil.showNoData(context);
				}
			}
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			return requestDoctorDetail(strings);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDoctorDetail(result);
		}
	}
	
	//医生信息展示
	private void bindDoctorInfo(){
		// Reads only the first row, which the caller has checked exists; every value goes through
		// toString, so each listed key must be present in that row.
		DoctorSelection.setId(doctorDetail.get(0).get("Id").toString());
		DoctorSelection.setRealName(doctorDetail.get(0).get("RealName").toString());
		DoctorSelection.setPositionName(doctorDetail.get(0).get("PositionName").toString());
		DoctorSelection.setPhotoUrl(doctorDetail.get(0).get("PhotoUrl").toString());
		DoctorSelection.setHospitalName(doctorDetail.get(0).get("HospitalName").toString());
		DoctorSelection.setDepartmentId(doctorDetail.get(0).get("DepartmentId").toString());
		DoctorSelection.setDepartmentName(doctorDetail.get(0).get("DepartmentName").toString());
		DoctorSelection.setRoomId(doctorDetail.get(0).get("RoomId").toString());
		
		// UserSession takes the id from this screen's intent extra, while DoctorSelection takes
		// the Id value from the response.
		UserSession.setDoctorId(doctorId);
		UserSession.setDepartmentId(doctorDetail.get(0).get("DepartmentId").toString());
		UserSession.setPhotoUrl(doctorDetail.get(0).get("PhotoUrl").toString());
		UserSession.setRealName(doctorDetail.get(0).get("RealName").toString());
		UserSession.setPositionName(doctorDetail.get(0).get("PositionName").toString());
		UserSession.setHospitalName(doctorDetail.get(0).get("HospitalName").toString());
		UserSession.setDepartmentName(doctorDetail.get(0).get("DepartmentName").toString());
		
		// The header is filled from the UserSession getters set just above.
		ImageLoader.getInstance().displayImage((UserSession.getPhotoUrl()), ivDoctorPhoto);
		tvDoctorName.setText(UserSession.getRealName());
		tvDoctorJob.setText(UserSession.getPositionName());
		tvDoctorHospital.setText(UserSession.getHospitalName());
		tvDoctorOffice.setText(UserSession.getDepartmentName());
		
	}
	
	//提交预约挂号信息
	private void submitAppointment(){
		submitDialog.show();
		String requestUrl=getResources().getString(R.string.server_url)+ "TerminalsApi/AppAppointmentOnline";
		SharedPreferences userInforPref = getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
		String uid = userInforPref.getString("user_id", "");
		// Scans the current day for the entry whose NowHour equals selectedHour: with selectedHour
		// 1 and a day holding (0, Id 5) and (1, Id 9), ScheduleId becomes 9 and price takes that
		// entry's fee; no match leaves ScheduleId empty and price unchanged.
		String ScheduleId="";	//排班号
		List<Map<String, Object>> DayInfo=timeTable.get(dayIndex);
		if(ValidateUtils.isNotEmptyList(DayInfo)){
			for(int i=0;i<DayInfo.size();i++){
				if(DayInfo.get(i).get("NowHour").toString().equalsIgnoreCase(selectedHour)){
					ScheduleId=DayInfo.get(i).get("Id").toString();
					price=DayInfo.get(i).get("RegisteredFee").toString();
				}
			}
		}
		
		// ID is sent empty, sex, age and way go as strings, and subpay carries the fee found
		// above.
		d params=new d();
		params.a("ID", "");
		params.a("UID",uid);
		params.a("DID", doctorId);
		params.a("SCHEDULEID", ScheduleId);
		params.a("NAME", realName);
		params.a("SEX",String.valueOf(sex));
		params.a("AGE",String.valueOf(age));
		params.a("WAY",String.valueOf(consultWay));
		params.a("DISEASE", diseaseName);
		params.a("CONTENT", diseaseDesc);
		params.a("subpay",price);
		
		// Each photo file is passed together with its own file name and the multipart/form-data
		// type.
		if(ValidateUtils.isNotEmptyList(imageList)){
			for(int i = 0; i < imageList.size(); i++){
				File cropImage = new File(imageList.get(i).get("path").toString());
				params.a(cropImage.getName(), cropImage, "multipart/form-data");
			}
		}
		
		// The response goes to AppointmentDateCallback, which is given this activity.
		a_2 httpClient = new a_2();
		httpClient.a(c_2.a_2.POST,
				requestUrl, params, new AppointmentDateCallback(this));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//标题栏返回按钮
		case R.id.llTitleLeft:
			finish();
			break;
		//标题栏确认按钮
		case R.id.llTitleRight:
		case R.id.tvAppiintmentDateConfirm:
			// Checks run in order: network, then a chosen slot, then a non-blank disease name and
			// description; the early break leaves the switch without submitting.
			if (NetworkHelper.isNetworkAvailable(context)) {
				
				if(!selectedHour.equalsIgnoreCase("2")){
					diseaseName=etDiseaseName.getText().toString();
					diseaseDesc=etDiseaseDesc.getText().toString();
					if(ValidateUtils.isBlank(diseaseName)){
						ToastUtil.showToast(context, "请填写疾病名称");
						break;
					}else if(ValidateUtils.isBlank(diseaseDesc)){
						ToastUtil.showToast(context, "请完善疾病描述");
						break;
					}
					
					submitAppointment();
					
				}else{
					ToastUtil.showToast(context, "请选择预约时间");
				}
			} else {
				ToastUtil.showNoNetwork(context);
			}
			break;
		//切换时间表
		case R.id.ivAppiintmentDateLeft:
			// On the first day the left arrow redraws day 0 if the table has data, which also
			// clears the slot choice.
			if(dayIndex>0){
				dayIndex--;
				showDay(dayIndex);
			}else if(!timeTable.isEmpty()){
				dayIndex=0;
				showDay(dayIndex);
			}
			break;
		case R.id.ivAppiintmentDateRight:
			// The right arrow stops at the last day and does nothing while the table is empty.
			if((dayIndex+1)<timeTable.size()){
				dayIndex++;
				showDay(dayIndex);
			}
			break;
		//上下午选择
		case R.id.rlAppiintmentDateMorning:
			// Tapping a selected panel clears the choice back to 2; tapping the other one selects
			// it and hides the opposite check mark, so at most one half-day is chosen.
			if(ivMorningSelect.getVisibility()==View.VISIBLE){
				selectedHour="2";
				ivMorningSelect.setVisibility(View.INVISIBLE);
			}else{
				selectedHour="0";
				ivAfternoonSelect.setVisibility(View.INVISIBLE);
				ivMorningSelect.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rlAppiintmentDateAfternoon:
			if(ivAfternoonSelect.getVisibility()==View.VISIBLE){
				selectedHour="2";
				ivAfternoonSelect.setVisibility(View.INVISIBLE);
			}else{
				selectedHour="1";
				ivAfternoonSelect.setVisibility(View.VISIBLE);
				ivMorningSelect.setVisibility(View.INVISIBLE);
			}
			break;
		//问诊选项选择
		case R.id.llAppoinmentVoice:
			// Voice and video exclude each other: each row sets consultWay and shows only its own
			// check mark.
			consultWay=2;
			ivVoice.setVisibility(View.VISIBLE);
			ivVideo.setVisibility(View.INVISIBLE);
			break;
		case R.id.llAppoinmentVideo:
			consultWay=1;
			ivVoice.setVisibility(View.INVISIBLE);
			ivVideo.setVisibility(View.VISIBLE);
			break;
		//编辑用户信息
		case R.id.rlAppointmentEditInfo:
			userInfoDialog.show();
			break;
			
		//聊天图片添加
		case R.id.tvTextChatAddPhoto:
			photoDialog.show();
			break;
		
		//再次拍照
		case R.id.tvTakePhoto:
			photoDialog.dismiss();
			// The file name joins photoTimestamp with the current photo count: with photoTimestamp
			// 1234 and two photos already added it ends in 12342.jpg; it is fixed before the
			// intent starts because onActivityResult writes to it.
			imagePath = imageDirPath + photoTimestamp + imageList.size() + ".jpg";
			AppLog.debug("拍照保存路径: " + imagePath);
			// The camera writes into the fixed temp file, which onActivityResult then scales into
			// imagePath.
			Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");  
	        intent1.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
			startActivityForResult(intent1, takePhotoRequestCode);
			break;
			
		//再次选取相片
		case R.id.tvLocalPhoto:
			photoDialog.dismiss();
			imagePath = imageDirPath + photoTimestamp + imageList.size() + ".jpg";
			AppLog.debug("相册保存路径: " + imagePath);
			// The gallery returns a content Uri that onActivityResult resolves to a file path.
			Intent intent2 = new Intent(Intent.ACTION_PICK);  
			intent2.setType("image/*");  
			startActivityForResult(intent2, localPhotoRequestCode);
			break;
			
		case R.id.tvCancelPhoto:
			photoDialog.dismiss();
			break;
			
		//编辑窗口选择性别
		case R.id.llAppointmentEditMan:
			ivEditMan.setVisibility(View.VISIBLE);
			ivEditGirl.setVisibility(View.INVISIBLE);
			// sex is written as soon as a row is tapped, even if the dialog is later cancelled.
			sex=1;
			break;
			
		case R.id.llAppointmentEditGirl:
			ivEditMan.setVisibility(View.INVISIBLE);
			ivEditGirl.setVisibility(View.VISIBLE);
			sex=0;
			break;
			
		//编辑窗口用户信息确认
		case R.id.tvAppointmentConfirm:
			String UserName = etEditName.getText().toString();
			String UserPhone = etEditPhone.getText().toString();
			String Age = etEditAge.getText().toString();
			// Name and age must be non-blank while the phone may be empty; Integer.valueOf throws
			// NumberFormatException if the age text is not a plain integer.
			if(ValidateUtils.isNotBlank(UserName) && ValidateUtils.isNotBlank(Age)){
				userInfoDialog.dismiss();
				realName=UserName;
				mobilePhone=UserPhone;
				age=Integer.valueOf(Age);
				
				tvUserName.setText(realName);
				// The confirmed phone is shown in full, unlike the masked value set in initData.
				tvUserPhone.setText(mobilePhone);
				tvUserAge.setText(age+"");
				// The label follows the last tapped sex row, or shows 女 if none was tapped since
				// sex starts at 0.
				if(sex==1){
					tvUserSex.setText("男");
				}else{
					tvUserSex.setText("女");
				}
			}else{
				ToastUtil.showToast(context, "请填写完整！");
			}
			break;
			
		//编辑窗口取消按钮
		case R.id.tvAppointmentCancel:
			userInfoDialog.dismiss();
			break;

		default:
			break;
		}
	}
	
	
	/**支付请求 */
	private class PayTask extends AsyncTask<String, Void, String> 
	{
		protected String requestPayment(String...string) 
		{
			// Runs on the background thread; sends orderId and price as they stand, order type
			// sub, the pay way and balance from the payment result, and the stored user id.
			String requestUrl=getResources().getString(R.string.server_url)+ "TerminalsApi/PatientPlatform_APPOrderFinshPay";
			SharedPreferences userInforPref = getSharedPreferences(AppConfig.USER_INFO_PREF, MODE_PRIVATE);
			String uid = userInforPref.getString("user_id", "");
			NetworkHelper networkHelper = new NetworkHelper();
			String jsonString = null;
			
			try {
				JSONObject requestparams = new JSONObject();
				requestparams.put("ord",orderId);
				requestparams.put("otype", "sub");
				requestparams.put("way", payWay);
				requestparams.put("userID", uid);
				requestparams.put("price", price);
				requestparams.put("dbalanceToPay", balanceToPay);

				AppLog.debug("缴费地址: " + requestUrl + ", 参数: " + requestparams.toString());
				jsonString = networkHelper.post(requestUrl, requestparams.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.debug("缴费JSON数据: " + jsonString);
			
			return jsonString;
		}
		
		protected void handlePayResult(String string) 
		{
			if (ValidateUtils.isNotBlank(string)) 
			{
				// On success the screen closes, otherwise the server's msg is shown; a blank
				// response shows the request-failed toast, and the loading dialog is dismissed in
				// all cases.
				boolean success = new JsonParser().getBooleanWithLog(string, "success");
				String message = new JsonParser().getStringWithLog(string, "msg");
				
				if(success == true)
				{
					((AppointmentDateActivity2)context).finish();
				}
				else
				{
					ToastUtil.showToast(context, message);
				}
			}
			else
			{
				ToastUtil.showRequestFailed(context);
			}
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			return requestPayment(strings);
		}

		@Override
		protected void onPostExecute(String result) {
			handlePayResult(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
		{
			// Payment result: on RESULT_OK the intent must carry extras with payWay and
			// dbalanceToPay, which are stored before PayTask reads them; any other result shows a
			// retry toast.
			case 0://交易请求返回
				if(resultCode == RESULT_OK)
				{
					payWay = data.getExtras().getInt("payWay");
					balanceToPay =data.getExtras().getDouble("dbalanceToPay");
					if (NetworkHelper.isNetworkAvailable(context)) 
					{
						new PayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} 
					else 
					{
						ToastUtil.showNoNetwork(context);
					}
				}
				else
				{
					ToastUtil.showToast(context, "支付失败，请重试！");
				}
				break;
				
			case takePhotoRequestCode:
				// 保存相机拍摄的照片
				if (resultCode == RESULT_OK) {
					// The capture in the temp file is scaled into imagePath as JPEG, then the path
					// is appended and the full list handed to the adapter.
					File uploadTempFile = new File(tempImagePath);
					File normalFile = new File(imagePath);
					ImageUtil.scaleImage(uploadTempFile, normalFile, 800, Bitmap.CompressFormat.JPEG, 80);
					
					Map<String, Object> imageInfo = new HashMap<String, Object>();
					imageInfo.put("path", imagePath);
					imageList.add(imageInfo);
					imageAdapter.setItems(imageList);
				}
				break;
				
			case localPhotoRequestCode:
				if (resultCode == RESULT_OK && ValidateUtils.isNotNull(data)) {
					Uri originalUri = data.getData();
					if (ValidateUtils.isNotNull(originalUri)) {
						// 要保存的原文件
						String[] proj = { MediaStore.Images.Media.DATA };
						// The MediaStore DATA column gives the file path behind the picked Uri;
						// the first row is read and the cursor closed before the file is scaled
						// into imagePath.
						Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
						if (ValidateUtils.isNotNull(cursor)) {
							cursor.moveToFirst();
							String originalImagePath = cursor.getString(cursor.getColumnIndex(proj[0]));
							cursor.close();
							File uploadTempFile = new File(originalImagePath);
							// 要保存的上传文件
							File normalFile = new File(imagePath);
							// 压缩要上传的临时文件保存到文件
							ImageUtil.scaleImage(uploadTempFile, normalFile, 800, Bitmap.CompressFormat.JPEG, 80);
							
							Map<String, Object> imageInfo = new HashMap<String, Object>();
							imageInfo.put("path", imagePath);
							imageList.add(imageInfo);
							imageAdapter.setItems(imageList);
						}
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and context are set before super.onCreate, so initialization that runs inside it
		// can find views and inflate with context.
		setContentView(R.layout.activity_appointment_date);
		context=this;
		super.onCreate(savedInstanceState);
		// Asks for storage and camera access with request code 110 on each creation.
		requestPermissions();
	}
	
	private void requestPermissions() {
		MPermission.with(this).setRequestCode(permissionRequestCode).permissions(requiredPermissions).request();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are passed on to MPermission together with this activity.
		MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
}
