/*
 * Hosts the app's three tab fragments and its Bluetooth plumbing. onCreate registers a receiver
 * for bond-state and LFBluetootService broadcasts, quits if the device has no Bluetooth adapter,
 * reads the last device address and name, requests permissions and builds the tabs. Checking the
 * car tab then shows the first fragment. onStart asks the user to turn Bluetooth on and binds
 * LFBluetootService, whose instance lives in bleService between onServiceConnected and
 * onServiceDisconnected. Radio buttons drive switchBarItem through onCheckedChanged, and Back
 * sends the task to the background instead of closing it.
 */
package com.lantetia.eswing.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.util.CheckAppUpdataUtils;
import com.lantetia.eswing.util.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener
{
	private LinearLayout rootview;
	/**
	 * Kept parallel to fragmentList: the button at index i selects the fragment at index i.
	 */
	private List<RadioButton> tabButtonList;
	private List<Fragment> fragmentList;
	private boolean isFromConnect = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	private LFBluetootService bleService = null;
	// 连接参数
	String LastDeviceNameKey = "LastDeviceName";
	String LastAddrKey = "LastDeviceAddress";
	/**
	 * Filled in onCreate from default preferences. It is an empty string when nothing was saved.
	 */
	String LastAddress = null;
	private String mConnectedDeviceName = null;

	// Debugging
	private static final String TAG = "MainActivity";
	private static final boolean D = true;
	public static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION  =123;
	// 请求码
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	// 服务连接
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			// The binder is cast to the service's LocalBinder, so this works only for an
			// in-process bind of LFBluetootService.
			bleService = ((LFBluetootService.LocalBinder) service)
					.getService();
			// If the service cannot set up Bluetooth, the activity closes.
			if (!bleService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bleService = null;
		}
	};

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Bond-state changes are only logged. An unexpected value, including the -1 default,
			// matches no case.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
					case BluetoothDevice.BOND_BONDING:
						Log.e(TAG, "BluetoothDevice bonding");
						break;
					case BluetoothDevice.BOND_NONE:
						Log.e(TAG, "BluetoothDevice not bonded");
						break;
					case BluetoothDevice.BOND_BONDED:
						Log.e(TAG, "BluetoothDevice bonded");
						break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {

				Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");

			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");

			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");

				// The payload comes from the extra LFBluetootService.EXTRA_DATA. String.valueOf on
				// a byte array gives the array's identity string, not its bytes, and a missing
				// extra logs "null".
				byte[] rawValue = intent
						.getByteArrayExtra(LFBluetootService.EXTRA_DATA);

				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");

				Log.i("LFBluetootService.DATA=",
						"LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetooth_rawValue=",
						String.valueOf(rawValue));


			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The tabs are made anew below, so fragments saved before a configuration change are not
		// restored on top of them.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		// Keeps the screen on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// Registered before the adapter check below, so the unregister in onDestroy still has a
		// matching registration when onCreate exits early.
		registerReceiver(mReceiver, intentFilter);
		//version updata appstor 更新

		CheckAppUpdataUtils.checkUpdate(MainActivity.this,"https://play.google.com/store/apps/details?id=com.lantetia.eswing");

		// 获取默认的蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter the activity finishes. Finishing inside onCreate skips
		// onStart, so the null adapter never reaches the isEnabled call there.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		// 读取上一次连接的设备
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both keys default to an empty string, so these fields are never null after this point.
		LastAddress = prefs.getString(LastAddrKey, "");
		mConnectedDeviceName = prefs.getString(LastDeviceNameKey, "");


		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			//授权申请
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
		}

		// On API 23 and later the location pair is requested with code 18, the same request that
		// onStart repeats.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 18);
			}
		}

		// The tabs must exist before the car button is checked. setChecked fires onCheckedChanged,
		// which looks the button up in tabButtonList and shows fragment 0.
		initializeFragments();

		((RadioButton) findViewById(R.id.top_bar_button_car)).setChecked(true);


	}

	/**
	 * onRequestPermissionsResult()
	 * 动态权限申请回调函数
	 *
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(TAG, "requestCode=" + requestCode);
		// Only request code 1 is acted on. The codes 18 and 123 used in this class reach the log
		// line above and nothing more.
		if (requestCode == 1) {
			if (grantResults.length > 0) {
				//判断第一个权限申请是否成功
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkPermission();
				} else {
					Log.d(TAG, "\u6743\u9650\u88ab\u62d2\u7edd--onRequestPermissionsResult");
				}
			}
		}
	}

	/**
	 * 检查权限
	 */
	public void checkPermission() {
		// Returns early only when both Bluetooth and fine location are denied.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			return;
		}


	}

	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				//授权申请
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 18);
			}
		}


		// The answer from the system dialog arrives in onActivityResult under REQUEST_ENABLE_BT.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, REQUEST_ENABLE_BT);
		}


		// 绑定后台服务
		if (bleService == null) {
			// Binding is skipped once onServiceConnected has stored the service. BIND_AUTO_CREATE
			// starts the service if it is not already running.
			Intent serviceIntent = new Intent(this, LFBluetootService.class);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}


	}

	// 注销广播
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		// Pairs with the bindService call in onStart, which runs once an adapter was found.
		if (mBluetoothAdapter != null) {
			unbindService(serviceConnection);
		}
		Log.i("main", "onDestroy");
	}

	// 识别连接和开启状态
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				// The condition holds only for RESULT_CANCELED, that is, when the user declined.
				// The alert's OK button opens the system Bluetooth settings.
				if (resultCode != Activity.RESULT_OK
						&& resultCode == Activity.RESULT_CANCELED) {
					DialogUtility.alert(this, getString(R.string.label_common_alert), getString(R.string.label_warning_turn_on_bluetooth), getString(R.string.label_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
							MainActivity.this.startActivity(intent);
						}
					});
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Fragments and buttons are listed in the same order: 0 is car with MainFragment, 1 is concern
	 * with CenernFragment, 2 is more with MoreFragmeng. A new tab must go into both lists at the
	 * same position and have its listener wired below.
	 */
	private void initializeFragments() {
		this.fragmentList = new ArrayList<Fragment>();

		// Add fragment here and the order determine the order of toolbar icons
		fragmentList.add(new MainFragment());
		this.fragmentList.add(new CenernFragment());
		this.fragmentList.add(new MoreFragmeng());// Id 2

		this.tabButtonList = new ArrayList<RadioButton>(fragmentList.size());

		tabButtonList.add((RadioButton) findViewById(R.id.top_bar_button_car));
		tabButtonList.add((RadioButton) findViewById(R.id.top_bar_button_concern));
		tabButtonList.add((RadioButton) findViewById(R.id.top_bar_button_more));

		((RadioButton) findViewById(R.id.top_bar_button_car)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_bar_button_concern)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_bar_button_more)).setOnCheckedChangeListener(this);
	}

	/**
	 * Handles every fragment in one transaction. The selected fragment is added on first use, or
	 * has onResume called directly if already added, and is then shown. Every other added fragment
	 * gets onPause and is hidden. For example, the first switch from tab 0 to tab 1 hides
	 * MainFragment, then adds and shows CenernFragment. Fragments are kept rather than replaced,
	 * so their state survives tab changes.
	 */
	private void switchBarItem(int toolbarItemIndex) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();

		for (int i = 0; i < this.fragmentList.size(); i++) {
			Fragment fragment = this.fragmentList.get(i);

			if (toolbarItemIndex == i) {
				if (fragment.isAdded()) {
					fragment.onResume();
				} else {
					fragmentTransaction.add(R.id.fragment_container, fragment);
				}

				fragmentTransaction.show(fragment);
			} else if (fragment.isAdded()) {
				fragment.onPause();
				fragmentTransaction.hide(fragment);
			}
		}

		fragmentTransaction.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also fires this callback, but only a newly checked button switches
		// tabs.
		if (!isChecked) {
			return;
		}

		// index ends at the matching button's position, so the concern button gives 1. With an
		// empty list it stays -1 and the range check skips the switch.
		int index = -1;
		for (RadioButton button : this.tabButtonList) {
			index++;

			if (button.equals(buttonView)) {
				break;
			}
		}

		if (index > -1 && index < tabButtonList.size()) {
			this.switchBarItem(index);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back moves the whole task to the background instead of finishing, so the activity,
			// its receiver and its service binding stay alive.
			MainActivity.this.moveTaskToBack(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
