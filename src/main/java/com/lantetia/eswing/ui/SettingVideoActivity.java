/*
 * Menu screen for videos: the top-bar switch closes it, and each of four table rows starts its own
 * video activity, from SettingVidioItem3Activity to SettingVidioItem6Activity.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantetia.eswing.R;

public class SettingVideoActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_vidio_class);
		TextView text = (TextView) findViewById(R.id.top_actionbar_title_text);
		text.setText(getString(R.string.label_setting_vedio));

		findViewById(R.id.top_actionbar_switch).setOnClickListener(this);

		// Only these four rows are wired here; the activity behind each row chooses its own page,
		// so the intents carry no extras.
		findViewById(R.id.set_tableRow3).setOnClickListener(this);
		findViewById(R.id.set_tableRow4).setOnClickListener(this);
		findViewById(R.id.set_tableRow5).setOnClickListener(this);
		findViewById(R.id.set_tableRow6).setOnClickListener(this);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_actionbar_switch:
			finish();
			break;

		// Each intent is built on the application context, and the new activity is started on top
		// of this menu, which is not finished and stays beneath it.
		case R.id.set_tableRow3:
			startActivity(new Intent(getApplicationContext(), SettingVidioItem3Activity.class));
			break;
		case R.id.set_tableRow4:
			startActivity(new Intent(getApplicationContext(), SettingVidioItem4Activity.class));
			break;
		case R.id.set_tableRow5:
			startActivity(new Intent(getApplicationContext(), SettingVidioItem5Activity.class));
			break;
		case R.id.set_tableRow6:
			startActivity(new Intent(getApplicationContext(), SettingVidioItem6Activity.class));
			break;
		}
	}
}
