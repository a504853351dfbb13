/*
 * Displays device detail values reported over Bluetooth. onCreate registers one broadcast receiver
 * for bond-state changes and for the connection, service-discovery and data actions that
 * LFBluetootService broadcasts under string names, and onDestroy unregisters it, so updates arrive
 * only while this screen exists. Only data broadcasts change the screen: the byte-array extra is
 * checked as a framed message and written into the firmware, software or daily text view. Every
 * other action is only logged, and the top-bar switch closes the screen.
 */
package com.lantetia.eswing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lantetia.eswing.R;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;

public class SettingDetailActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";
	/**
	 * Compile-time switch for the receiver's debug logs; while it is true, every guarded Log call
	 * runs.
	 */
	private final static boolean D = true;
	private TextView detail_firmware;
	private TextView detail_software;
	private TextView detail_daily;
	private Handler mTimerHandler;
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;			//时间间隔
	/**
	 * Written only by the six-byte branch of the receiver, as lowercase hex without leading zeros.
	 */
	private String dailyHex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, filter);
		TextView text = (TextView) findViewById(R.id.top_actionbar_title_text);
		text.setText(getString(R.string.label_setting_detail));
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
		detail_firmware = (TextView) findViewById(R.id.set_detai_firmware);
		detail_software = (TextView) findViewById(R.id.set_detai_software);
		detail_daily = (TextView) findViewById(R.id.set_detai_daily);
		mTimerHandler = new Handler();
		

	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Falls back to -1 when the extra is missing, which lands in the default case and
                // does nothing.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch(state){
                    case BluetoothDevice.BOND_BONDING:
                    	if (D) Log.e(TAG, "BluetoothDevice bonding");
                    	break;
                    case BluetoothDevice.BOND_BONDED:
                    	if (D) Log.e(TAG, "BluetoothDevice bonded");
                    	break;
                    case BluetoothDevice.BOND_NONE:
                    	if (D) Log.e(TAG, "BluetoothDevice not bonded");
                            	break;
                    default:
                    break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D) Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if (D) Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");
				
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				if (D) Log.d(TAG, "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");
		
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				if (D) Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				if (D) Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetootService.DATA=", "LFBluetootService.ACTION_DATA_AVAILABLE");
			
				byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// A signal-strength reading comes under the same action with no bytes.
				if (rawValue == null) return;
				// Bytes are masked with 0xFF before comparing because Java bytes are signed:
				// (byte)0xFA alone would read as -6, never 250.
				int frameStart=0xFA;
				int frameEnd=0xAF;
				
				// Frame: start byte, command, value, end byte
				if(	rawValue.length==4&&
					(rawValue[0]&0xFF)==frameStart&&
					(rawValue[3]&0xFF)==frameEnd ){
					
					// Example: frame FA E8 0C AF gives command 0xE8 and value 12, shown as 1.2 in
					// the firmware view; the value byte ranges from 0 to 255, so the text ranges
					// from 0.0 to 25.5.
					int command=(rawValue[1]&0xFF);
					int value=(rawValue[2]&0xFF);
					// Command bytes other than 0xE8 and 0xE9 are ignored, as are frames of any
					// other length or with wrong delimiters.
					switch(command){
					case 0xE8:{
						detail_firmware.setText(String.format("%.1f", value / 10f));
						break;
						}
					case 0xE9:{
						detail_software.setText(String.format("%.1f", value / 10f));
						break;
						}
					default:break;	
					}
					
				}
				else if(rawValue.length==6&&(rawValue[0]&0xFF)==frameStart&&
						(rawValue[5]&0xFF)==frameEnd&&(rawValue[1]&0xFF)==0xEA){
					// A six-byte frame is accepted only with command 0xEA; bytes 2 to 4 form one
					// big-endian 24-bit value.
					int dailyValue=((rawValue[2]&0xFF) << 16)
							| ((rawValue[3]&0xFF) << 8)
							| (rawValue[4]&0XFF);
				    // Example: bytes 01 02 03 give 0x010203, and toHexString drops the leading
				    // zero, so the view shows 0x10203.
				    dailyHex=Integer.toHexString(dailyValue);
	    		    detail_daily.setText("0x"+dailyHex);
				}
				
			}
        }
    };

	@Override
	public void onClick(View v) {
		finish();
	}

}
