/*
 * Shows a static chat-setting page under a titled action bar, and the bar's switch button closes
 * it.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantetia.eswing.R;

public class SettingChatActivity extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		
		((TextView)findViewById(R.id.top_actionbar_title_text)).setText(getString(R.string.label_setting_wechat));
		
		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the action-bar switch is registered, so any click here finishes the activity.
		finish();
	}
	
}
