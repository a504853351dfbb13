/*
 * Lists Bluetooth LE devices found by the LFBluetootService object, lets the user start or stop
 * scanning and pick a device to connect to, and asks for a password when the service requests one.
 * onCreate asks for location permission on newer platforms, then initView checks for LE support
 * and an adapter, binds the views and registers mReceiver. After that, initEvent wires the
 * listeners and calls init, which attaches the service's device adapter to the list and restarts
 * the scan. From then on the service drives the screen through broadcasts. A disconnect clears the
 * adapter's current device address, and a password request opens a dialog whose answer goes back
 * as a "CODE=" string. An accepted code closes the screen.
 */
package com.lantetia.eswing.bluetoothcore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.MyApplication;

import java.io.UnsupportedEncodingException;

public class DiscoverActivity extends Activity implements OnItemClickListener,
		OnClickListener {
	private final static String TAG = "DiscoverActivity";
	/**
	 * Gates the debug logging in the lifecycle and menu methods; the receiver and click handlers
	 * log whatever its value.
	 */
	private static final boolean D = true;
	/**
	 * Request code for the enable-Bluetooth prompt started in init; onActivityResult only logs and
	 * passes the result on.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private String firstConnect;
	private ImageView mImage_back;
	private TextView mTextview_scan;
	private ListView mListview;
	private TextView mTextview_title;
	private ImageView mImage_jiazai;
	private LinearLayout discover_connecting;
	/**
	 * Created in initEvent on the main thread, so the runnable that connectingGone posts runs on
	 * the UI thread.
	 */
	private Handler mTimeHandler;// 处理跟时间有关的事情
	private Animation operatingAnim;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Filled in initView from LFBluetootService.getInstent(); init fetches it again if it is still
	 * null.
	 */
	private LFBluetootService bleService = null;
	private boolean isConnectSelf = true;
	private SharedPreferences preferences;
	private int devicesSize;
	/**
	 * Replaced on every requestPassword call, so the OK handler reads the field of the dialog it
	 * belongs to.
	 */
	private EditText passwordText;

	public static String EXTRA_DEVICE_NAME = "device_name";
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BleDevicesAdapter adapter;

	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) {
            Log.d(TAG, "onCreate");
        }
        setContentView(R.layout.activity_discover);
        MyApplication.addActivity(this);
        // Runtime permissions exist from API 23 on. Only the coarse permission is checked, but
        // both location permissions are requested under code 18, which onRequestPermissionsResult
        // matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("onRequesultSDK_INT","onRequestPermissionsResult");
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 18);
            }
        }
        
		initView();
		// Without Bluetooth LE or an adapter initView has finished the screen, and nothing is set up.
		if (isFinishing()) {
			return;
		}
		initEvent();
	}

    //获取权限。
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode){
            case 18:
                // A cancelled request has no results. Until location is granted a scan finds
                // nothing, so a grant starts the scan again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && bleService != null) {
                    bleService.startScan();
                }
                break;
        }
    }
	/*
	 * 初始化事件
	 */
	private void initEvent() {
		mTimeHandler = new Handler();
		mImage_back.setOnClickListener(this);
		mTextview_scan.setOnClickListener(this);

		mTextview_title.setText(R.string.bluetoothName);
		mListview.setOnItemClickListener(this);

		init();
		setXuanZhuan();
		mTextview_scan.setText(R.string.label_common_scanning);
		mImage_jiazai.setVisibility(View.VISIBLE);
		if (operatingAnim != null) {
			mImage_jiazai.startAnimation(operatingAnim);
		}
	}

	// 旋转
	private void setXuanZhuan() {
		// The linear interpolator keeps the loading indicator's animation at a constant rate with
		// no easing at the ends of each cycle.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai); // 加载动画资源文件
		LinearInterpolator lin = new LinearInterpolator(); // 设置插值器
		operatingAnim.setInterpolator(lin);
	}

	/*
	 * 初始化视图
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initView() {
		mTextview_scan = findViewById(R.id.top_action_tv);
		mImage_back = findViewById(R.id.top_action_back);
		mListview = findViewById(R.id.listView);
		mTextview_title = findViewById(R.id.top_action_title);
		mImage_jiazai = findViewById(R.id.top_action_jiazai);
		discover_connecting = findViewById(R.id.discover_connecting);
		preferences = MyApplication.preferences;
		// 检查蓝牙的可用性
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
			return;
		}

		// 初始化蓝牙适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// 检查蓝牙适配器
		if (bluetoothAdapter == null) {
			finish();
			return;
		}

		bleService = LFBluetootService.getInstent();
		passwordText = new EditText(this);
		// The receiver stays registered while the activity exists, not only while it is resumed,
		// so service broadcasts are handled even when the screen is paused.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_START_SCAN);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN);
		intentFilter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
		registerReceiver(mReceiver, intentFilter);
	}

	// BroadcastReceiver
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, "action=action=" + action);
			// Only the LFBluetootService actions registered in initView reach this receiver.
			if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
				Log.i(TAG, "isConnectSelf=" + "ACTION_BLE_CODE_OK");
				// The service accepted the code, so the list is refreshed and the screen closes.
				adapter.notifyDataSetChanged();
				finish();
				discover_connecting.setVisibility(View.INVISIBLE);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED
					.equals(action)) {

				Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");
				// Clearing the adapter's current address lets the list redraw with no device
				// marked as the current one.
				adapter.currentDeviceAddress = null;
				adapter.notifyDataSetChanged();
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				byte[] b = intent
						.getByteArrayExtra(LFBluetootService.EXTRA_DATA);

			} else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD
					.equals(action)) {
				Log.e(TAG, "requestPassword");
				// Both password actions call requestPassword with true, so the dialog title is
				// always blt_set_repassword. The error message only appears as the toast for the
				// repeated request.
				requestPassword(true);
			} else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN
					.equals(action)) {
				Log.e(TAG, "requestPassword");
				String	message = DiscoverActivity.this.getString(R.string.bluetooth_alert_connect_error1_message);
				Toast.makeText(DiscoverActivity.this, message,
						Toast.LENGTH_SHORT).show();
				requestPassword(true);
				}
		}
	};

	/*
	 * 创建菜单
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (D) {
			Log.d(TAG, "onCreateOptionsMenu");
		}
		return true;
	}

	/*
	 * 菜单选择
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (D) {
			Log.d(TAG, "onOptionsItemSelected");
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D) {
			Log.d(TAG, "onResume");
		}
		isSendCarStyle = true;
		isShow = true;
	}

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		if (D) {
			Log.d(TAG, "onActivityResult");
		}
		super.onActivityResult(req, res, data);
	}

	@Override
	protected void onPause() {
		if (D) {
			Log.d(TAG, "onPause");
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void init() {
		Log.d(TAG, "init");
		// If BT is not on, request that it be enabled.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

		bleService = bleService != null ? bleService : LFBluetootService
				.getInstent();

		// onCreateOptionsMenu adds no items, so rebuilding the menu only logs and keeps it empty.
		invalidateOptionsMenu();

		// The adapter comes from the service and is kept across calls to init, so it is attached
		// only once; before it is shown, every entry except the currently connected GATT devices
		// is cleared. The service outlives this screen, so the adapter gets the application's
		// context, not the activity.
		if (adapter == null) {
			adapter = bleService.getBleDevicesAdapter();
			adapter.setContext(getApplicationContext());
			adapter.clearButDevices(bleService.bluetoothManager
					.getConnectedDevices(BluetoothGatt.GATT));
			mListview.setAdapter(adapter);
		}
		// The scan is stopped, the thread sleeps 600 ms and the scan is started again. If the
		// sleep is interrupted, the exception skips startScan and the scan stays stopped.
		bleService.stopScan();
		try {
			Thread.sleep(600);
			bleService.startScan();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private boolean isSendCarStyle = false;
	private boolean isShow = false;
	/**
	 * Overwritten only by checkCarStyle, and only on one of its four exact name matches; any other
	 * name leaves the current value.
	 */
	private String carStyle = "toml01";

	/**
	 * The name passes through two encoding round trips and is then compared with whole names. For
	 * example, "imoogoo-qmd2" sets carStyle to "02", while "imoogoo-x" passes the contains check
	 * but matches nothing.
	 */
	private void checkCarStyle(String mBleDeviceName) {
		try {// 汉字转码
			mBleDeviceName = new String(mBleDeviceName.getBytes("gbk"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			mBleDeviceName = new String(mBleDeviceName.getBytes("utf-8"),
					"gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (mBleDeviceName.contains("imoogoo")) {
			if (mBleDeviceName.equals("imoogoo-jy02")) {
				carStyle = "01";
			} else if (mBleDeviceName.equals("imoogoo-qmd2")) {
				carStyle = "02";
			} else if (mBleDeviceName.equals("imoogoo-qmh6")) {
				carStyle = "03";
			} else if (mBleDeviceName.equals("imoogoo-arl01")) {
				carStyle = "04";
			}
		}
	}

	/**
	 * With repasswd false the title is the connect-error message, and with true it is the re-enter
	 * prompt. The input is masked and capped at 6 characters by the LengthFilter.
	 */
	public void requestPassword(boolean repasswd) {
		Resources r = getResources();
		int str_id = !repasswd ? R.string.bluetooth_alert_connect_error1_message
				: R.string.blt_set_repassword;
		passwordText = new EditText(this);
		passwordText.setFilters(new InputFilter[] { new LengthFilter(6) });
		passwordText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		new AlertDialog.Builder(this).setTitle(r.getText(str_id))
				.setView(passwordText)
				.setPositiveButton(r.getText(R.string.OK),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String value = passwordText.getText()
										.toString();
								// An empty entry shows a toast and sends nothing. The dialog still
								// closes, as AlertDialog buttons dismiss it by default, and a new
								// request is needed to try again.
								if (TextUtils.isEmpty(value)) {
									Toast.makeText(
											getApplicationContext(),
											getText(R.string.blt_set_repassword)
													+ value,
											Toast.LENGTH_LONG).show();
								} else {
									// The value is kept on the service and sent as a command; for
									// input 123456 the string sent is "CODE=123456".
									LFBluetootService.getInstent().password = value;
									LFBluetootService.getInstent().sendString(
											"CODE=" + value);
								}
							}
						})
				.setNegativeButton(r.getText(R.string.Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling drops the connection that waits for this password;
								// its address is the one last connected to.
								bleService.disconnect(bleService
										.getAimAddress());
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in initView, once an adapter was found, and released here
		// when the activity is destroyed.
		if (bluetoothAdapter != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A row without a device is dropped from the adapter and the click does nothing else.
		BluetoothDevice device = adapter.getDevice(position);

		if (device == null) {
			Log.d(TAG, "select no device");
			adapter.removeDevice(position);
			adapter.notifyDataSetChanged();
			return;
		}

		Log.d(TAG, "sendDselect " + device.getAddress() + device.getName());
		// For a device other than the connected one, connect is called and the connecting overlay
		// is shown for 5 seconds. For the connected device, connect is called again without the
		// overlay.
		if (!device.getAddress().equals(bleService.getConnectedAddress())) {
			bleService.connect(device.getAddress());
			isConnectSelf = false;
			Log.d(TAG, "selecting " + device.getAddress() + device.getName());
			connectingGone();
		} else {
			bleService.connect(device.getAddress());
			Log.e(TAG,"select a connected device "+ device.getAddress()+ device.getName());
		}

	}

	/**
	 * Shows the connecting overlay and posts a runnable that hides it 5000 ms later, whatever the
	 * connection's outcome.
	 */
	private void connectingGone() {
		discover_connecting.setVisibility(View.VISIBLE);
		mTimeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				discover_connecting.setVisibility(View.INVISIBLE);
			}
		}, 5000);
	}

	@Override
	public void onClick(View v) {
		// The scan label acts as a toggle based on the service's scanning state. Stopping swaps
		// the text to scan and removes the indicator with GONE. Starting happens only if Bluetooth
		// is on; otherwise only a toast is shown.
		switch (v.getId()) {
		case R.id.top_action_back:
			finish();
			break;
		case R.id.top_action_tv:
			Log.i(TAG, "bleService.isScanning()+" + bleService.isScanning());

			if (bleService.isScanning()) {
				mTextview_scan.setText(R.string.label_common_scan);
				bleService.stopScan();
				mImage_jiazai.clearAnimation();
				mImage_jiazai.setVisibility(View.GONE);
			} else {
				if (bluetoothAdapter.isEnabled()) {
					bleService.startScan();
					mTextview_scan
							.setText(R.string.label_common_scanning);
					mImage_jiazai.setVisibility(View.VISIBLE);
					if (operatingAnim != null) {
						mImage_jiazai.startAnimation(operatingAnim);
					}
				} else {
					Toast.makeText(DiscoverActivity.this, getText(R.string.label_warning_turn_on_bluetooth), Toast.LENGTH_SHORT).show();
				}
			}
			// The connecting overlay is hidden after either toggle, including when Bluetooth is
			// off.
			discover_connecting.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}

	}
}
