/*
 * Shows the device's settings and edits them over Bluetooth through LFBluetootService. Frames that
 * arrive as broadcasts update the switches, language buttons, seek bars and their labels.
 * Releasing a seek bar or touching a switch sends a hex frame back; seek bars and language buttons
 * send after a 100 ms delay on the main-thread handler. Each data broadcast sets isConnect and a
 * disconnect clears it, and that flag gates the sub-screens and the language buttons. A 0xEA frame
 * sets isDaChe, which picks which of the two max-speed bars is visible.
 */
package com.lantetia.eswing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;

import java.util.Locale;

public class SettingActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,View.OnTouchListener{
	private final static String TAG="SettingActivity";
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
	private final static boolean D =true;
	private ImageButton actionSwitch,setVoice,setLed,language_zh,language_en;
	private BluetoothAdapter blueadapter;
	private Handler mTimerHandler;
	private String sendCode;
	private SeekBar seekBarMax,seekBarMaxDache,seekBarPosition,seekBarOriatation;
	/**
	 * progress2, progress3 and progress4 hold the table index that the delayed send runnables read
	 * when they run, not when they are posted.
	 */
	private int startX,progress2,progress3,progress4;
	private final String action="com.littlecloud.eswing.ui.language";
	private boolean isVoiceing=true;
	private  boolean isOff=true;
	/**
	 * Starts false, so the plain max-speed bar shows until a 0xEA frame reports otherwise.
	 */
	private boolean isDaChe;
	/**
	 * Stays false until the first data broadcast arrives, so until then the sub-screen and
	 * language buttons do nothing.
	 */
	private boolean isConnect;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// The receiver is registered before the views are looked up, but onReceive runs on the
		// main thread, so no broadcast is handled until onCreate has returned and the fields are
		// set.
		registerReceiver(mReceiver, intentFilter);
		initView();
		initEvent();
	}





	private void initView() {

		TextView title = (TextView) this.findViewById(R.id.top_actionbar_title_text);
		title.setText(R.string.tab_setting_title);

		actionSwitch = (ImageButton) this.findViewById(R.id.top_actionbar_switch);
		setVoice=(ImageButton)this.findViewById(R.id.setting_voice);
		setLed=(ImageButton) this.findViewById(R.id.setting_led);
		language_zh=(ImageButton)this.findViewById(R.id.setting_zh);
		language_en=(ImageButton)this.findViewById(R.id.setting_en);
		seekBarMax=(SeekBar) this.findViewById(R.id.seekBar_max);
		seekBarMaxDache=(SeekBar) this.findViewById(R.id.seekBar_max_dache);
		
		seekBarPosition = (SeekBar) this.findViewById(R.id.seekBar_position);
		seekBarOriatation=(SeekBar)this.findViewById(R.id.seekBar_oriatation);
	}

	private void initEvent() {
		actionSwitch.setOnClickListener(this);
		findViewById(R.id.setting_setname).setOnClickListener(this);
		findViewById(R.id.setting_setpwd).setOnClickListener(this);
		findViewById(R.id.setting_detail).setOnClickListener(this);
		language_zh.setOnClickListener(this);
		language_en.setOnClickListener(this);
		setLed.setOnTouchListener(this);
		setVoice.setOnTouchListener(this);
		seekBarPosition.setOnSeekBarChangeListener(this);
		seekBarOriatation.setOnSeekBarChangeListener(this);
		seekBarMax.setOnSeekBarChangeListener(this);
		seekBarMaxDache.setOnSeekBarChangeListener(this);
		// Created on the main thread, so every delayed send runs there too.
		mTimerHandler = new Handler(); 
	}


	/*
	 * 开始
	 */
	@Override  
	public void onStart() {  
		super.onStart();  
		Log.i("", "start");  
	}  
	/*
	 * 重启
	 */
	@Override  
	protected void onRestart() {  
		Log.i("", "Restart");  
		super.onRestart();  
	}  
	/*
	 * 恢复
	 * @see android.app.Activity#onResume()
	 */
	@Override  
	protected void onResume() {  
		Log.i("", "resume");
		super.onResume();
		blueadapter=BluetoothAdapter.getDefaultAdapter();
		Log.i("onResume_blueadapter", String.valueOf(blueadapter.isEnabled()));
		blueadapter.isEnabled();
		// Reapplies the bar choice made from the last 0xEA frame, since isDaChe keeps its value
		// across a pause.
		if(isDaChe){
			seekBarMaxDache.setVisibility(View.VISIBLE);
			seekBarMax.setVisibility(View.GONE);
		}else{
			seekBarMaxDache.setVisibility(View.GONE);
			seekBarMax.setVisibility(View.VISIBLE);
		}
		Log.i("onResume_isDaChe==", String.valueOf(isDaChe));
	}
	/**
	 * Returns all four bars to zero and blanks the three value labels.
	 */
	private void showDeforeView(){
		seekBarPosition.setProgress(0);
		((TextView) findViewById(R.id.seekbar_text1)).setText("");
		seekBarMax.setProgress(0);
		seekBarMaxDache.setProgress(0);
		((TextView) findViewById(R.id.seekbar_text3)).setText("");
		seekBarOriatation.setProgress(0);
		((TextView) findViewById(R.id.seekbar_text2)).setText("");
	}
	/*
	 * 停止
	 */
	@Override  
	protected void onStop() {  
		Log.i("", "stop");
		super.onStop();  
	}  
	/*
	 * 消毁
	 */
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onClick(View v) {
		new Intent(action);
		switch(v.getId()){
		case R.id.top_actionbar_switch:
			finish();
			break;
		case R.id.setting_setname:
			// Sub-screens open only while a device is linked; otherwise the tap is silently
			// ignored.
			if(isConnect){
				startActivity(new Intent(this.getApplicationContext(),SettingRenameActivity.class));
			}
			
			break;
		case R.id.setting_setpwd:
			if(isConnect){
				startActivity(new Intent(this.getApplicationContext(),SettingPwdActivity.class));
			}
			
			break;
		case R.id.setting_detail:
			if(isConnect){
				startActivity(new Intent(this.getApplicationContext(),SettingDetailActivity.class));
			}
			
			break;
		case R.id.setting_zh:
			if(isConnect){
				sendCode="FA5FAAAF";

				// The runnable reads the sendCode field when it fires 100 ms later, so a touch on
				// the LED or voice switch in between changes what is sent.
				mTimerHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(sendCode);
					}
				}, 100);

				// Disabling the chosen button leaves only the other language tappable.
				this.findViewById(R.id.setting_zh).setEnabled(false);
				this.findViewById(R.id.setting_en).setEnabled(true);
			}
			break;
		case R.id.setting_en:
			if(isConnect){
				sendCode="FA5FAAAF";

				mTimerHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LFBluetootService.getInstent().sendHexString(sendCode);
					}
				}, 100);
				this.findViewById(R.id.setting_en).setEnabled(false);
				this.findViewById(R.id.setting_zh).setEnabled(true);
			}
			break;


		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty, shorter than 2, longer than 20, each with its own toast. "A"
	 * fails as too short, while "AB" passes and is sent as the text "SN+AB".
	 */
	private boolean rename(String newName) {
		if (newName.isEmpty()) {
			Toast.makeText(this, R.string.validation_error_name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newName.length() < 2) {
			Toast.makeText(this, R.string.validation_error_name_too_short, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (newName.length() > 20) {
			Toast.makeText(this, R.string.validation_error_name_too_long, Toast.LENGTH_SHORT).show();
			return false;
		}
		// real change name
		LFBluetootService.getInstent().sendString("SN+" + newName);

		return true;
	}

	/**
	 * Runs on the main thread, so it touches views directly. Only 4- and 6-byte frames that start
	 * with 0xFA and end with 0xAF are interpreted. Any other length is ignored, and so is a
	 * broadcast without EXTRA_DATA.
	 */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Bond changes are only logged; a missing extra yields -1, which matches no case.
				switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
				case BluetoothDevice.BOND_NONE:
					Log.e(TAG, "BluetoothDevice not bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.e(TAG, "BluetoothDevice bonded");
					break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if(D)Log.d(TAG,"LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if(D)Log.d(TAG,"LFBluetootService.ACTION_GATT_DISCONNECTED");
				isConnect=false;
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				if(D)Log.d(TAG,"LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				if(D)Log.d(TAG,"LFBluetootService.ACTION_DATA_AVAILABLE");
				if(D)Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetootService.DATA=", "LFBluetootService.ACTION_DATA_AVAILABLE");
				final byte[] rawValue=intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// Set before the null check, so even a data broadcast without EXTRA_DATA counts as
				// connected.
				isConnect=true;
				if (rawValue == null) return;
				
				// 4-byte frame: FA <function> <value> AF
				if(rawValue.length==4){
					// Bytes are masked with 0xff so that signed bytes compare as unsigned, for
					// example 0xFA as 250 rather than -6.
					if((rawValue[0] & 0xff) == 0xfa && (rawValue[3] & 0xff) == 0xaf){
						int function =rawValue[1] & 0xff;
						int value=rawValue[2] & 0xff;
						Log.i("aa_value=", String.valueOf(value));
						Log.i("aa_aa=", String.valueOf(rawValue[2]));
						switch(function){
						case 0xE1:
							// Any value other than 1 shows the switch as off.
							if(value==1){
								setLed.setBackgroundResource(R.mipmap.setting_on);
							}else{
								setLed.setBackgroundResource(R.mipmap.setting_off);
							}
							break;
						case 0xE2:
							// A value of 1 gives language_en the setting_able image and
							// language_zh setting_disable; any other value swaps them.
							if(value==1){
								language_en.setImageResource(R.mipmap.setting_able);
								language_zh.setImageResource(R.mipmap.setting_disable);
							}else{
								language_en.setImageResource(R.mipmap.setting_disable);
								language_zh.setImageResource(R.mipmap.setting_able);
							}
							break;
						case 0xE7:
							int progress1;
							Log.i("value_0xE7=", String.valueOf(value));
							// The value is clamped to 8..46 and the bar holds value minus 8. For
							// example, 50 gives progress 38 and "46Kt", and 3 gives progress 0 and
							// "8Kt".
							if(value>46){
								progress1=46;
							}else{
								progress1=value;
							}

							if(progress1<8){
								progress1=8;
							}
							seekBarOriatation.setProgress(progress1-8);
							((TextView) findViewById(R.id.seekbar_text2)).setText(progress1+"Kt");
							break;
						case 0xE6:
							Log.i("value_0xE6=", String.valueOf(value));
							Log.i("value_0xE6isDaChe=", String.valueOf(isDaChe));
							// This local shadows the field progress2 used by the orientation bar,
							// which stays untouched here.
							int progress2;
							// value is masked, so it is never negative and this test always takes the
							// first branch.
							if(value>=0){
								progress2=value;
							}else{
								progress2=0;
							}

							// Visibility is reapplied on each report, so it follows isDaChe even
							// without onResume. For example, a value of 12 sets progress 7 and
							// "12km/h".
							if(isDaChe){
								seekBarMax.setVisibility(View.GONE);
								seekBarMaxDache.setVisibility(View.VISIBLE);
								seekBarMaxDache.setProgress(progress2-5);
								((TextView) findViewById(R.id.seekbar_text3)).setText(progress2+"km/h");

							}else{
								seekBarMax.setVisibility(View.VISIBLE);
								seekBarMaxDache.setVisibility(View.GONE);
								// The plain bar is offset by 5 as well: its first step sends 5 km/h.
								seekBarMax.setProgress(progress2-5);
								((TextView) findViewById(R.id.seekbar_text3)).setText(progress2+"km/h");
							}
							break;
						case 0xE5:
							// The bar takes the raw value, while the label shows the value minus
							// 10 clamped to -10..20. For example, 25 gives "15°", and 40 gives
							// "20°" even though the bar gets 40.
							seekBarPosition.setProgress(value);
							Log.i("value_0xE5=", String.valueOf(value));
							int progress=value;
							Log.i("seekBar_position==", String.valueOf(progress));
							progress=progress-10;
							Log.i("seekBar_position1==", String.valueOf(progress));
							if(progress>20){
								progress=20;
							}
							if(progress<-10){
								progress=-10;
							}

							((TextView) findViewById(R.id.seekbar_text1)).setText(progress+"\u00b0");
							break;
						case 0xED:
							if(value==1){
								setVoice.setBackgroundResource(R.mipmap.setting_on);
							}else{
								setVoice.setBackgroundResource(R.mipmap.setting_off);
							}
							break;
						case 0xEE: //关机
							// Any other value keeps the screen open.
							if(value==1){
								finish();
							}
							break;
						}
					}
				}else if(rawValue.length==6){
					// Six-byte frames are checked on bytes 0 and 5, and only function 0xEA is
					// acted on.
					if((rawValue[0] & 0xff) == 0xfa && (rawValue[5] & 0xff) == 0xaf){
						int function = rawValue[1] & 0xff;
						// Byte 2 becomes two hex digits. The zero pad keeps both substring calls
						// in range, so 0x05 becomes "05" rather than "5".
						String valueHex = Integer.toHexString(rawValue[2] & 0xff);
						if (valueHex.length() < 2) {
							valueHex = "0" + valueHex;
						}
						if (function == 0xEA){
							String highDigit=valueHex.substring(0, 1);
							String lowDigit=valueHex.substring(1, 2);
							Log.i("EA_valueaa=", String.valueOf(highDigit));
							Log.i("EA_valuebb=", String.valueOf(lowDigit));
							// Only the high digit decides: 0x2B gives "2" and selects the dache
							// bar, while 0x1B gives "1" and the plain bar. The low digit is only
							// logged.
							if(highDigit.equals("2")){
								isDaChe= true;
								seekBarMaxDache.setVisibility(View.VISIBLE);
								seekBarMax.setVisibility(View.GONE);
							}else{
								isDaChe= false;
								seekBarMaxDache.setVisibility(View.GONE);
								seekBarMax.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	};



	/**
	 * Sets the locale on this activity's Resources configuration, which affects resources looked
	 * up afterwards; text already set on views keeps its old language.
	 */
	private void switchLanguage(Locale locale){  
		Resources resources = getResources();//得到资源  
		Configuration config = resources.getConfiguration();//得到配置  
		DisplayMetrics dm = resources.getDisplayMetrics();//得到当前显示的设置  
		config.locale = locale;  
		resources.updateConfiguration(config,dm);  
	}  






	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		

		switch(seekBar.getId()){
		case R.id.seekBar_max:
			// Clamped to 10 because the table below has 11 entries, indexes 0 to 10. For example,
			// progress 3 sends "FA2F08AF".
			progress3=seekBarMax.getProgress();

			Log.i("progress3==", String.valueOf(progress3));
			if(progress3>10){
				progress3=10;
			}
			final String progressm[]={"FA2F05AF","FA2F06AF","FA2F07AF","FA2F08AF","FA2F09AF",
					"FA2F0AAF","FA2F0BAF","FA2F0CAF","FA2F0DAF","FA2F0EAF",
					"FA2F0FAF"
					};
			Log.i("progressm=", progressm[progress3]);
			mTimerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(progressm[progress3]);
				}
			}, 100);
			break;
		case R.id.seekBar_max_dache:
			// The table has 16 entries, and index i sends value byte 5+i, covering 0x05 to 0x14.
			// For example, progress 15 sends "FA2F14AF".
			progress4=seekBarMaxDache.getProgress();
			Log.i("progress4==", String.valueOf(progress4));
			
			//FA2F xx AF, 05-14

			final String progressm1[]={"FA2F05AF","FA2F06AF","FA2F07AF","FA2F08AF","FA2F09AF",
					"FA2F0AAF","FA2F0BAF","FA2F0CAF","FA2F0DAF","FA2F0EAF",
					"FA2F0FAF","FA2F10AF","FA2F11AF","FA2F12AF","FA2F13AF",
					"FA2F14AF"
					};
			Log.i("progressm=", progressm1[progress4]);
			mTimerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(progressm1[progress4]);
				}
			}, 100);
			break;
		case R.id.seekBar_oriatation: 
			progress2=seekBarOriatation.getProgress();
			// Clamped to 30 to stay inside the 31-entry table. Index i sends 8+i, matching the
			// minus-8 offset used when a 0xE7 frame sets this bar, so progress 0 sends "FA3F08AF".
			if(progress2>30){
				progress2=30;
			}
			final String progresso[]={"FA3F08AF","FA3F09AF","FA3F0AAF","FA3F0BAF","FA3F0CAF","FA3F0DAF",
					"FA3F0EAF","FA3F0FAF","FA3F10AF","FA3F11AF",
					"FA3F12AF","FA3F13AF","FA3F14AF","FA3F15AF","FA3F16AF",
					"FA3F17AF","FA3F18AF","FA3F19AF","FA3F1AAF","FA3F1BAF",
					"FA3F1CAF","FA3F1DAF","FA3F1EAF","FA3F1FAF","FA3F20AF",
					"FA3F21AF","FA3F22AF","FA3F23AF","FA3F24AF","FA3F25AF",
					"FA3F26AF"
					};
			mTimerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(progresso[progress2]);
				}
			}, 100);
			break;
		case R.id.seekBar_position: 

			// A final local, so its value is captured at post time, unlike the field-based cases.
			// The index maps straight to the value byte, 0 to 20 giving 0x00 to 0x14; for example,
			// 10 sends "FA1F0AAF".
			final int progress=seekBarPosition.getProgress();

			//FA1F 00 AF , 00-14
			final String progressp[]={ "FA1F00AF","FA1F01AF","FA1F02AF",
					"FA1F03AF","FA1F04AF","FA1F05AF",
					"FA1F06AF","FA1F07AF","FA1F08AF",
					"FA1F09AF","FA1F0AAF","FA1F0BAF",
					"FA1F0CAF","FA1F0DAF","FA1F0EAF",
					"FA1F0FAF","FA1F10AF","FA1F11AF",
					"FA1F12AF","FA1F13AF","FA1F14AF"
			};

			mTimerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(progressp[progress]);
				}
			}, 100);
			break;

		}

	}








	/**
	 * This handler fires for every motion event; only ACTION_DOWN sends the toggle, once a tap.
	 * Returning false leaves the event to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The switch images are not changed here; they update when the device answers with a 0xE1
		// or 0xED frame.
		switch(v.getId()){
		case R.id.setting_led:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendCode="FA0FB1AF";
				LFBluetootService.getInstent().sendHexString(sendCode);
			}
			break;
		case R.id.setting_voice:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sendCode="FA8FDDAF";
				LFBluetootService.getInstent().sendHexString(sendCode);
			}

			break;

		default:
			return false;
		}
		return false;
	}

	/**
	 * Progress is read only on release, so dragging a bar sends nothing.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
}
