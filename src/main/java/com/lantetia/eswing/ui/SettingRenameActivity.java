/*
 * Renames the device over Bluetooth. The OK button passes the text field to rename, which rejects
 * names that are empty, shorter than 2 or longer than 20 characters with a toast, and otherwise
 * sends SN+ followed by the name through the LFBluetootService instance. The back button closes
 * the screen, and OK closes it once the name is sent.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;

public class SettingRenameActivity extends Activity implements View.OnClickListener {
	private EditText reedit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rename);
		findViewById(R.id.top_bar_back_button_rename).setOnClickListener(this);
		findViewById(R.id.okey_button).setOnClickListener(this);
		reedit = (EditText) findViewById(R.id.setting_rename_edittext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okey_button:
			// A rejected name leaves the screen open with its toast, so it can be corrected.
			if (this.rename(reedit.getText().toString())) {
				finish();
			}
			break;
		case R.id.top_bar_back_button_rename:
			finish();
			break;
		}
	}
	
	/**
	 * Modification of the device name
	 * 
	 * @return true if the rename was successful, false if the input is not
	 *         allowed.
	 */
	private boolean rename(String name) {
		// Checks use the untrimmed text; for example, a single letter fails the length check and
		// nothing is sent.
		if (name.isEmpty()) {
			Toast.makeText(SettingRenameActivity.this,
					R.string.validation_error_name_empty, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (name.length() < 2) {
			Toast.makeText(SettingRenameActivity.this,
					R.string.validation_error_name_too_short,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (name.length() > 20) {
			Toast.makeText(SettingRenameActivity.this, R.string.validation_error_name_too_long,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		LFBluetootService.getInstent().sendString("SN+"+name);
		return true;
	}

}
