/*
 * Hosts the main tabbed screen. Five fragments are created once in onCreate, keyed by class name,
 * and switchFragment shows one while hiding the rest in a single transaction. The tab RadioGroup's
 * listener receives this activity, and the static currentTag records which fragment is showing. At
 * startup the activity asks MPermission for storage, camera, phone, audio, location and settings
 * permissions and registers itself with AppManager, whose exitApp a second back press calls.
 * Activity results are forwarded to every attached fragment and, recursively, to their child
 * fragments.
 */
package com.beltano.txpd.user.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltano.txpd.user.R;
import com.beltano.txpd.user.fragment.BaseFragment;
import com.beltano.txpd.user.fragment.DiscoveryFragment;
import com.beltano.txpd.user.fragment.HealthFollowFragment;
import com.beltano.txpd.user.fragment.HomeDoctorFragment;
import com.beltano.txpd.user.fragment.MessageFragment;
import com.beltano.txpd.user.fragment.MineFragment;
import com.beltano.txpd.user.util.AppManager;
import com.beltano.txpd.user.util.ToastUtil;
import com.netease.nim.uikit.permission.MPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页，承载底部各标签对应的子模块
 * 
 */
public class IndexActivity extends FragmentActivity{

	private Context context;

	/**
	 * Static, so it is shared by all instances and outlives this activity; switchFragment reads it
	 * to find the fragment to pause before replacing it.
	 */
	public static String currentTag = null; // 当前子模块的TAG

	private FrameLayout fragmentContainer;	
	private RadioGroup tabRadioGroup;					
	private RadioButton homeRadioButton;
	private RadioButton healthRadioButton;
	private RadioButton discoveryRadioButton;
	private RadioButton mineRadioButton;
	private RadioButton messageRadioButton;
	/**
	 * Keys are fragment class names; each instance lives as long as the activity and is added to
	 * the container the first time it is shown.
	 */
	private Map<String, BaseFragment> fragmentMap;
	private BaseFragment currentFragment = null;

	/**
	 * Starts at 0 for each activity instance; only onKeyDown changes it.
	 */
	private int backPressCount = 0;				// 按返回键的连点次数
	
	// 定义权限要求
    private final int permissionRequestCode = 110;
	private final String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,								// 存储
			Manifest.permission.READ_EXTERNAL_STORAGE,								// 存储
			Manifest.permission.CAMERA,																// 相机
			Manifest.permission.READ_PHONE_STATE,													// 电话
			Manifest.permission.RECORD_AUDIO,														// 录音
			Manifest.permission.ACCESS_COARSE_LOCATION,										// 位置
			Manifest.permission.ACCESS_FINE_LOCATION,											// 位置
			Manifest.permission.WRITE_SETTINGS,														// 系统设置
		};
	
	/**
	 * 要求APP权限
	 */
	private void requestAppPermissions() {
		MPermission.with(IndexActivity.this).setRequestCode(permissionRequestCode).permissions(permissions).request();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		requestAppPermissions();

		AppManager.getInstance().addActivity(this);

		context = this;
		
		fragmentContainer = (FrameLayout) findViewById(R.id.childContainer);
		tabRadioGroup = (RadioGroup) findViewById(R.id.mainRadio);
		homeRadioButton = (RadioButton) findViewById(R.id.rbHomeDoctor);
		healthRadioButton = (RadioButton) findViewById(R.id.rbHealthFollow);
		discoveryRadioButton = (RadioButton) findViewById(R.id.rbDiscovery);
		mineRadioButton = (RadioButton) findViewById(R.id.rbMine);
		messageRadioButton = (RadioButton) findViewById(R.id.rbMessage);
		tabRadioGroup.setOnCheckedChangeListener(new IndexCheckedChangeListener(this));

		fragmentMap = new HashMap<String, BaseFragment>();
		// 加载子模块
		fragmentMap.put(HomeDoctorFragment.class.getName(), new HomeDoctorFragment());
		fragmentMap.put(HealthFollowFragment.class.getName(), new HealthFollowFragment());
		fragmentMap.put(DiscoveryFragment.class.getName(), new DiscoveryFragment());
		fragmentMap.put(MineFragment.class.getName(), new MineFragment());
		fragmentMap.put(MessageFragment.class.getName(), new MessageFragment());

		// 默认加载“家庭医生”子模块
		currentTag = HomeDoctorFragment.class.getName();
		switchFragment(currentTag, null);

		noOp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed with no action; any other item goes to the default
		// handling.
		return item.getItemId() == R.id.action_settings ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * 无实际操作
	 */
	private void noOp() {
	}

	// 退出程序事件，第一次按返回键给出提示，第二次退出app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// A repeat count of 0 counts only the first press, so holding the key down adds nothing.
		// For example, the first press makes the count 1 and shows the toast, and the second makes
		// it 2 and calls exitApp. Either way the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backPressCount++;

			if (backPressCount != 2) {
				ToastUtil.showToast(context, "再按一次退出程序");
			} else {
				AppManager.getInstance().exitApp();
			}
			return true;
		}

		// flag stays false, so keys other than back return whatever the superclass returns.
		return flag | super.onKeyDown(keyCode, event);
	}

	/**
	 * 切换fragment
	 * 
	 * @param tag
	 */
	public void switchFragment(String tag, Object data) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// tag must be one of the five keys, because an unknown tag, or a null currentTag, makes
		// the map return null and the next call throws NullPointerException. onPause and onResume
		// are called here as plain methods, not through the FragmentManager lifecycle.
		fragmentMap.get(currentTag).onPause();
		currentTag = tag;
		BaseFragment fragment = fragmentMap.get(tag);
		fragment.setData(data); // 传递数据
		// A fragment already added is only resumed and shown; the first visit adds it to
		// childContainer under its tag, so each fragment is added once.
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			transaction.add(R.id.childContainer, fragment, tag);
		}
		transaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);
		// Every fragment other than the target is hidden rather than removed, so hidden fragments
		// keep their views and state between tab switches.
		for (Map.Entry<String, BaseFragment> entry : fragmentMap.entrySet()) {
			BaseFragment value = entry.getValue();
			if (!entry.getKey().equals(tag)) {
				transaction.hide(value);
			} else {
				transaction.show(value);
			}
		}
		// commit schedules the transaction; the show and hide take effect on a later pass of the
		// main thread.
		transaction.commit();
	}

	/**
	 * Dispatch incoming result to the correct fragment.
	 *
	 */
	private void dispatchActivityResult(Fragment f, int requestCode, int resultCode, Intent data) {
		// Delivers the result to f, then recurses into its child fragments, so nested fragments at
		// any depth get it too.
		f.onActivityResult(requestCode, resultCode, data);
		Log.e("Debug", "MyBaseFragmentActivity");
		List<Fragment> fragments = f.getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f2 : fragments) {
				if (f2 != null) {
					dispatchActivityResult(f2, requestCode, resultCode, data);
				}
			}
		} else {
			Log.e("Debug", "MyBaseFragmentActivity1111");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Every top-level fragment gets every result, whatever the request code, so each fragment
		// has to check the request code itself.
		for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
			Fragment frag = fragmentManager.getFragments().get(i);
			if (frag == null) {
				Log.w("Debug", "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
			} else {
				dispatchActivityResult(frag, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the results to MPermission, which was given this activity and request code 110 at
        // startup.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
