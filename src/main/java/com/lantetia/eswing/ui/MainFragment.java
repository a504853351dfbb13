/*
 * Drives the main dashboard screen of a Bluetooth-connected device. It registers a broadcast
 * receiver for bond-state changes and the GATT actions of LFBluetootService, and turns each
 * incoming data frame into text and icon updates on rootView. Button presses go the other way:
 * each sends a fixed hex command through LFBluetootService.getInstent(), but only while the
 * device-reported workMode is not 1. The receiver and the lifecycle callbacks share isConnect and
 * workMode, and deviceDisconnected resets the dashboard and stops LocationService when the bond is
 * lost or the screen resumes unconnected. The receiver is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.lantetia.eswing.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.bluetoothcore.DiscoverActivity;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.service.LocationService;

/**
 * Acts as its own click and long-click listener: onClick handles the action bar buttons and the
 * lock, new-power and pull buttons, while the start button reacts only to a long press.
 */
public class MainFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = "MainFragment";
	/**
	 * Enables the debug logs for bond-state changes in the receiver.
	 */
	private static final boolean D = true;

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	private View rootView; // 根View
	private double mileage = 0; // 总里程
	private float totalMileage = 0;

	private static Vibrator vibrator;

	private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
	private String sendCode;

	/**
	 * Set true when a bond completes and false when it is removed; onResume uses it to choose
	 * between re-enabling the start button and resetting the dashboard.
	 */
	private boolean isConnect = false;
	private boolean isFromConnect = false;

	private BluetoothAdapter mBluetoothAdapter = null;
	private LFBluetootService bleService = null;

	private Handler storeMileageHandler;
	private Handler mTimerHandler;

	/**
	 * Holds the last value of a 0xee frame. While it equals 1, every command button only shows a
	 * warning toast and sends nothing. It starts at 0, so commands are allowed before any frame
	 * arrives.
	 */
	private int workMode;

	private int[] batteryIconArray; // 电池图标数组
	private int[] currentIconArray; // 当前里程图标数组
	private int[] speedIconArray; // 速度图标数组
	private int[] startModeIconArray;
	private int[] speedModeIconArray;
	private int[] pullModeIconArray;
	private int[] lockModeIconArray;

	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Keeps the service instance handed over by its LocalBinder once bound. If initialize() fails,
	 * only an error is logged and bleService still holds the instance. The click handlers send
	 * through LFBluetootService.getInstent(), not through this field.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			bleService = ((LFBluetootService.LocalBinder) service).getService();

			if (!bleService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bleService = null;
		}
	};

	/**
	 * Bond changes drive isConnect and LocationService, and data frames update the dashboard. The
	 * three GATT connection actions are only logged.
	 */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// A default of -1 matches none of the three cases, so an intent without the extra
				// changes nothing.
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
					case BluetoothDevice.BOND_BONDING:
						if (D)
							Log.e(TAG, "BluetoothDevice bonding");
						break;
					case BluetoothDevice.BOND_BONDED:
						if (D)
							Log.e(TAG, "BluetoothDevice bonded");
						isConnect = true;
						// Trip recording runs while bonded; deviceDisconnected stops it again.
						getActivity().startService(new Intent(getActivity(), LocationService.class));
						break;
					case BluetoothDevice.BOND_NONE:
						if (D)
							Log.e(TAG, "BluetoothDevice not bonded");

						// Clears the controls and stops LocationService before isConnect is
						// cleared.
						deviceDisconnected();

						isConnect = false;
						break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");

			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");

				Log.i("LFBluetootService.DATA=", "LFBluetootService.ACTION_DATA_AVAILABLE");

				byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// Only frames of exactly 4 bytes (0xFA, id, value, 0xAF) or 6 bytes (0xFA, 0xE4,
				// three value bytes, 0xAF) are parsed; any other length or marker, or no bytes at
				// all, is ignored without a log entry.
				if (rawValue == null) return;
				if (rawValue.length == 4 && (rawValue[0] & 0xff) == 0xfa
						&& (rawValue[3] & 0xff) == 0xaf) {
					// Masking with 0xff turns the signed Java byte into 0 to 255, so id and value
					// are never negative here.
					int id = rawValue[1] & 0xff;
					int value = rawValue[2] & 0xff;
					switch (id) {
						case 0xa1: // 电池

							// value is clamped to 0..5, matching the six battery icons; for
							// example, 3 shows "60%" with battery_60, and any byte above 5 shows
							// "100%".
							if (value < 0)
								value = 0;
							else if (value > 5)
								value = 5;

							((TextView) rootView.findViewById(R.id.dashboard_battary_value))
									.setText(String.format("%d%%", value * 20));

							((ImageView) rootView.findViewById(R.id.dashboard_battary_view))
									.setImageResource(batteryIconArray[value]);

							break;

						case 0xb1: // 速度
							// The byte carries tenths, so 75 gives 7.5.
							float speed = value / 10.0f;
							((TextView) rootView.findViewById(R.id.dashboard_speed_value))
									.setText(String.format("%.1f", speed));

							// Each icon covers 0.3 of speed: 7.5 gives (int)(75 / 3) = 25, which
							// is speed_26, while a byte of 255 gives 85, clamped to index 48.
							int iconIndex = (int) (speed * 10 / 3);
							if (iconIndex >= speedIconArray.length)
								iconIndex = speedIconArray.length - 1;

							((ImageView) rootView.findViewById(R.id.dashboard_speed_view))
									.setImageResource(speedIconArray[iconIndex]);
							// deviceDisconnected hides the gauge icon until speed comes in again.
							rootView.findViewById(R.id.dashboard_speed_view).setVisibility(View.VISIBLE);

							break;

						case 0xc1: // 转换新旧版电源

							// Bytes above 1 count as 1. Value 1 selects button_new with the
							// main_button_newl text in teal, and 0 selects button_newoff with
							// main_button_newh in white.
							if (value < 0)
								value = 0;
							else if (value > 1)
								value = 1;

							((ImageButton) rootView.findViewById(R.id.main_button_newh))
									.setImageResource(speedModeIconArray[value]);

							((TextView) rootView.findViewById(R.id.main_button_text_new))
									.setText(value == 1 ?
											R.string.main_button_newl : R.string.main_button_newh);
							((TextView) rootView.findViewById(R.id.main_button_text_new))
									.setTextColor(value == 1 ? Color.argb(255, 35, 109,
											136) : Color.WHITE);

							break;

						case 0xd1: // 解锁

							// Value 1 shows button_unlock with the main_button_lock text in teal;
							// 0 shows button_lock with main_button_unlock in white.
							if (value < 0)
								value = 0;
							else if (value > 1)
								value = 1;

							((ImageButton) rootView.findViewById(R.id.main_button_lock))
									.setImageResource(lockModeIconArray[value]);

							((TextView) rootView.findViewById(R.id.main_button_text_lock))
									.setText(value == 1 ?
											R.string.main_button_lock : R.string.main_button_unlock);
							((TextView) rootView.findViewById(R.id.main_button_text_lock))
									.setTextColor(value == 1 ? Color.argb(255, 35, 109,
											136) : Color.WHITE);

							break;

						case 0xee: // 工作模式1启动0停止

							// Stored unclamped; only the exact value 1 blocks the command buttons.
							workMode = value;
							break;
						// The text shows the raw byte as tenths before clamping, so 37 reads
						// "3.7". The icon then uses min(value, 10) * 2 capped at 19: for example,
						// 7 picks milage_15 and 37 picks milage_20.
						case 0xe3: // 速度档位

							((TextView) rootView.findViewById(R.id.dashboard_currentmilage_value))
									.setText(String.format("%.1f", value / 10.0f));

							if (value > 10)
								value = 10;

							((ImageView) rootView.findViewById(R.id.dashboard_current_milaga_view))
									.setImageResource(currentIconArray[Math.min(value * 2,
											currentIconArray.length - 1)]);
							break;
						// These ids are accepted but change nothing here; total mileage arrives in
						// the six-byte 0xe4 frame handled below.
						case 0xe1:
						case 0xe4:
						case 0xe5:
						case 0xe6:
							break;
						case 0xeb: // 启动状态

							if (value < 0)
								value = 0;
							else if (value > 1)
								value = 1;

							// Any start-state frame enables the start button. Value 1 is the only
							// path that enables the lock, new-power and pull buttons, and value 0
							// disables them again.
							rootView.findViewById(R.id.main_button_start).setEnabled(true);

							((ImageButton) rootView.findViewById(R.id.main_button_start))
									.setImageResource(startModeIconArray[value]);
							if (value == 1) {
								rootView.findViewById(R.id.main_button_lock).setEnabled(true);
								rootView.findViewById(R.id.main_button_newh).setEnabled(true);
								rootView.findViewById(R.id.main_button_pull).setEnabled(true);
							} else {
								rootView.findViewById(R.id.main_button_lock).setEnabled(false);
								rootView.findViewById(R.id.main_button_newh).setEnabled(false);
								rootView.findViewById(R.id.main_button_pull).setEnabled(false);
							}
							break;
						// Only the icon and the label color follow this state; the pull label text
						// itself stays unchanged.
						case 0xec: // 推行高低速
							if (value < 0)
								value = 0;
							else if (value > 1)
								value = 1;

							((ImageButton) rootView.findViewById(R.id.main_button_pull))
									.setImageResource(pullModeIconArray[value]);

							((TextView) rootView.findViewById(R.id.main_button_text_pull))
									.setTextColor(value == 1 ? Color.argb(255, 35, 109,
											136) : Color.WHITE);
							break;

						default:
							break;
					}

				} else if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0xfa
						&& (rawValue[5] & 0xff) == 0xaf && (rawValue[1] & 0xff) == 0xe4) { // 总里程

					// Three bytes, most significant first, give tenths of a km: 0x01 0x02 0x03 is
					// 66051, shown as "6605.1km".
					int m = (rawValue[2] & 0xff) << 16 | (rawValue[3] & 0xff) << 8 | (rawValue[4] & 0xff);

					((TextView) rootView.findViewById(R.id.dashboard_milage_value))
							.setText(String.format("%.1fkm", m / 10.0f));
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((ImageButton) rootView.findViewById(R.id.top_actionbar_switch_device))
				.setImageResource(R.mipmap.top_actionbar_switch);
		rootView.findViewById(R.id.top_actionbar_switch).setVisibility(View.GONE);

		rootView.findViewById(R.id.top_actionbar_action_button).setOnClickListener(this);
		rootView.findViewById(R.id.top_actionbar_switch_device).setOnClickListener(this);
		rootView.findViewById(R.id.main_button_pull).setOnClickListener(this);
		// All four command buttons start disabled. The start button is later enabled by a
		// start-state frame or by onResume while bonded; the other three are enabled only by a
		// start-state value of 1.
		rootView.findViewById(R.id.main_button_pull).setEnabled(false);
		// The start button has only a long-click listener, so a single tap never sends its
		// command.
		rootView.findViewById(R.id.main_button_start).setOnLongClickListener(this);
		rootView.findViewById(R.id.main_button_start).setEnabled(false);
		rootView.findViewById(R.id.main_button_lock).setOnClickListener(this);
		rootView.findViewById(R.id.main_button_lock).setEnabled(false);
		rootView.findViewById(R.id.main_button_newh).setOnClickListener(this);
		rootView.findViewById(R.id.main_button_newh).setEnabled(false);

		// 各图标数组
		batteryIconArray = new int[]{R.mipmap.battery_0, R.mipmap.battery_20, R.mipmap.battery_40,
				R.mipmap.battery_60, R.mipmap.battery_80, R.mipmap.battery_100};

		// Twenty entries; the 0xe3 handler reaches the even indices 0 to 18 and, for values of 10
		// or more, the last entry.
		currentIconArray = new int[]{R.mipmap.milage_01, R.mipmap.milage_02, R.mipmap.milage_03,
				R.mipmap.milage_04, R.mipmap.milage_05, R.mipmap.milage_06, R.mipmap.milage_07,
				R.mipmap.milage_08, R.mipmap.milage_09, R.mipmap.milage_10, R.mipmap.milage_11,
				R.mipmap.milage_12, R.mipmap.milage_13, R.mipmap.milage_14, R.mipmap.milage_15,
				R.mipmap.milage_16, R.mipmap.milage_17, R.mipmap.milage_18, R.mipmap.milage_19,
				R.mipmap.milage_20};

		// Forty-nine speed icons, indexed by speed * 10 / 3 in the 0xb1 handler and clamped to
		// index 48.
		speedIconArray = new int[]{R.mipmap.speed_01, R.mipmap.speed_02, R.mipmap.speed_03,
				R.mipmap.speed_04, R.mipmap.speed_05, R.mipmap.speed_06, R.mipmap.speed_07,
				R.mipmap.speed_08, R.mipmap.speed_09, R.mipmap.speed_10, R.mipmap.speed_11,
				R.mipmap.speed_12, R.mipmap.speed_13, R.mipmap.speed_14, R.mipmap.speed_15,
				R.mipmap.speed_16, R.mipmap.speed_17, R.mipmap.speed_18, R.mipmap.speed_19,
				R.mipmap.speed_20, R.mipmap.speed_21, R.mipmap.speed_22, R.mipmap.speed_23,
				R.mipmap.speed_24, R.mipmap.speed_25, R.mipmap.speed_26, R.mipmap.speed_27,
				R.mipmap.speed_28, R.mipmap.speed_29, R.mipmap.speed_30, R.mipmap.speed_31,
				R.mipmap.speed_32, R.mipmap.speed_33, R.mipmap.speed_34, R.mipmap.speed_35,
				R.mipmap.speed_36, R.mipmap.speed_37, R.mipmap.speed_38, R.mipmap.speed_39,
				R.mipmap.speed_40, R.mipmap.speed_41, R.mipmap.speed_42, R.mipmap.speed_43,
				R.mipmap.speed_44, R.mipmap.speed_45, R.mipmap.speed_46, R.mipmap.speed_47,
				R.mipmap.speed_48, R.mipmap.speed_49};

		// Each two-entry array is indexed by the clamped 0-or-1 value of its frame id: 0xeb for
		// start, 0xc1 for new-power, 0xec for pull and 0xd1 for lock.
		startModeIconArray = new int[]{R.drawable.button_start, R.drawable.button_start_on};

		speedModeIconArray = new int[]{R.drawable.button_newoff, R.drawable.button_new};
		pullModeIconArray = new int[]{R.drawable.button_pulloff, R.drawable.button_pull};
		lockModeIconArray = new int[]{R.drawable.button_lock, R.drawable.button_unlock};

		// Register for broadcasts
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// From API 33 a receiver for non-system broadcasts must state whether it is exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter);
		}

		mTimerHandler = new Handler();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (isConnect) { // 已连接时重新启用启动按钮
			rootView.findViewById(R.id.main_button_start).setEnabled(true);
		} else {
			// On a first resume with no completed bond, this puts the dashboard in its reset state
			// and stops LocationService.
			deviceDisconnected();
		}

	}

	/**
	 * Unregisters the receiver registered in onViewCreated, so later frames no longer reach the
	 * views of this rootView.
	 */
	public void onDestroyView() {
		super.onDestroyView();

		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		// The settings, lock, new-power and pull buttons all refuse with a toast while workMode is
		// 1; the device switch button is never blocked.
		switch (v.getId()) {
			case R.id.top_actionbar_action_button:
				if (workMode == 1) {
					Toast.makeText(getActivity(),
							getString(R.string.label_warning_running_don_not_click),
							Toast.LENGTH_LONG).show();

					break;
				}

				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing SettingActivity in the task by
				// closing the activities above it, instead of stacking another copy.
				startActivity(
						new Intent(getActivity(), SettingActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;

			case R.id.top_actionbar_switch_device:

				// REQUEST_CONNECT_DEVICE tags the result that comes back from DiscoverActivity.
				startActivityForResult(new Intent(getActivity(), DiscoverActivity.class),
						REQUEST_CONNECT_DEVICE);

				break;

			case R.id.main_button_lock:
				if (workMode == 1) {
					Toast.makeText(getActivity(),
							getString(R.string.label_warning_running_don_not_click),
							Toast.LENGTH_LONG).show();

					break;
				}
				// The command string is stored in sendCode and passed to sendHexString as is.
				sendCode = "FA7FCCAF";
				LFBluetootService.getInstent().sendHexString(sendCode);
				break;

			case R.id.main_button_newh:
				if (workMode == 1) {
					Toast.makeText(getActivity(),
							getString(R.string.label_warning_running_don_not_click),
							Toast.LENGTH_LONG).show();

					break;
				}

				sendCode = "FA0FB3AF";
				LFBluetootService.getInstent().sendHexString(sendCode);
				break;

			case R.id.main_button_pull:
				if (workMode == 1) {
					Toast.makeText(getActivity(),
							getString(R.string.label_warning_running_don_not_click),
							Toast.LENGTH_LONG).show();

					break;
				}

				sendCode = "FA0FA2AF";
				LFBluetootService.getInstent().sendHexString(sendCode);
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true for the start button, even when the press is refused, so the long press is
		// consumed. It returns false for other views so their long presses fall through.
		switch (v.getId()) {
			case R.id.main_button_start:

				if (workMode == 1) { // 运行时，不可点击
					Toast.makeText(getActivity(),
							getString(R.string.label_warning_running_don_not_click),
							Toast.LENGTH_LONG).show();

					return true;
				}

				sendCode = "FA6FBBAF";
				LFBluetootService.getInstent().sendHexString(sendCode);
				// A 500 ms vibration confirms that the start command was handed to the service.
				vSimple(getActivity(), 500);
				Log.i("onLongClick", "main_button_start");
				return true;

			default:
				break;
		}

		return false;
	}

	/**
	 * Fetches the vibrator system service from the given context on each call, keeps it in the
	 * static vibrator field and vibrates once for the given milliseconds.
	 */
	public static void vSimple(Context mContext, int milliseconds) {
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * Disables the lock, new-power and pull buttons, zeroes the current value text, swaps in
	 * milage_0 and hides the speed gauge. The start button, battery and total mileage are left
	 * unchanged. Both onResume and a lost bond call it, so it runs repeatedly.
	 */
	public void deviceDisconnected() {
		rootView.findViewById(R.id.main_button_lock).setEnabled(false);
		rootView.findViewById(R.id.main_button_newh).setEnabled(false);
		rootView.findViewById(R.id.main_button_pull).setEnabled(false);

		((TextView) rootView.findViewById(R.id.dashboard_currentmilage_value)).setText("0");
		rootView.findViewById(R.id.dashboard_speed_view).setVisibility(View.GONE);

		// 停止后台定位服务
		Intent intent = new Intent(getActivity(), LocationService.class);
		getActivity().stopService(intent);

		((ImageView) rootView.findViewById(R.id.dashboard_current_milaga_view))
				.setImageResource(R.mipmap.milage_0);
		rootView.findViewById(R.id.dashboard_speed_view).setVisibility(View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Log.d(TAG, "requestCode=" + requestCode);

		// Only request code 1 is handled. A first grant re-runs checkPermission, a denial is only
		// logged, and an empty result array does nothing.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						checkPermission();
					} else {
						Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
					}

					break;
				}
		}
	}

	public void checkPermission() {
		// Either permission alone passes the check.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH)
				== PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// 授权
		}
	}
}
