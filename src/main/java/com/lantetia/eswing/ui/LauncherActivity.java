/*
 * Shows a splash image that fades in over three seconds, then hands off to the welcome guide on
 * the first launch, or to MainActivity after that, and finishes itself. On Android 6.0 and later
 * it first asks for location permission. The end of the
 * fade is the only trigger for the hand-off in onStart. Helpers here can also build an ESWING
 * folder tree under the data path and log the installed version code.
 */
package com.lantetia.eswing.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.Constants;
import com.lantetia.eswing.util.DialogUtility;
import com.lantetia.eswing.util.MyApplication;
import com.lantetia.eswing.util.SystemUtility;

import java.io.File;

public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launcher);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runtime permissions exist only from API 23. Request code 18 is also the code
		// MainActivity uses for the same pair of permissions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				//授权申请
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 18);
			}
		}
		ImageView img= (ImageView) findViewById(R.id.launcher_image);
		// Alpha runs from 0.1 to 1.0 over 3000 ms, so the image never starts fully hidden.
		AlphaAnimation codeAnim = new AlphaAnimation(0.1f, 1.0f);
		codeAnim.setDuration( 3000 );
		codeAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {

				// Navigation waits until the fade has completed.
				startMainActivity();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		img.setAnimation(codeAnim);
	}

	/**
	 * Creates ESWING and then ESWING/Temp under the data path, and starts MainActivity only if
	 * every step succeeds. Any failure shows an alert whose OK button finishes this activity and
	 * ends the process.
	 */
	private void initRootFolder() {
		boolean result = true;
		if (!SystemUtility.isSDReady()) {
			result = false;
			DialogUtility.alert(this, getString(R.string.label_common_alert), getString(R.string.label_error_no_sd_card), getString(R.string.label_common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LauncherActivity.this.finish();
					System.exit(0);
				}
			});
		} else {
			File rootFolder = new File(SystemUtility.getDataPath() + "/ESWING");

			// An existing folder leaves result true, so a later launch passes straight through
			// this step.
			if (!rootFolder.exists()) {
				result = rootFolder.mkdir();
			}

			if (!result) {
				DialogUtility.alert(this, getString(R.string.label_common_alert), getString(R.string.label_error_fail_to_create_root_folder), getString(R.string.label_common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LauncherActivity.this.finish();
						System.exit(0);
					}
				});
			} else {
				File tempFolder = new File(SystemUtility.getDataPath() + "/ESWING/Temp");

				if (!tempFolder.exists()) {
					result = tempFolder.mkdir();
				}

				if (!result) {
					DialogUtility.alert(this, getString(R.string.label_common_alert), getString(R.string.label_error_fail_to_create_temp_folder), getString(R.string.label_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LauncherActivity.this.finish();
							System.exit(0);
						}
					});
				} else {
					// create .nomedia marker
					File noMediaFile = new File(tempFolder.getAbsoluteFile() + "/.nomedia");
					// The return value is ignored, so this step never stops startup.
					noMediaFile.mkdir();
				}
			}
		}

		if (result) {
			startMainActivity();
		}
	}

	/**
	 * Reads this app's own package info. If the package is not found, it prints the stack trace
	 * and returns. Only the version code is logged, under the tag vN.
	 */
	private void initializeVersion()
	{
		PackageManager manager = getPackageManager();
		PackageInfo info ;
		try {
			info = manager.getPackageInfo("com.lantetia.eswing",PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		if(info != null)
		{
			Log.i("vN", info.versionCode+"");

		}

	}

	private void startMainActivity() {
		SharedPreferences pref = MyApplication.preferences;
		// The welcome guide stores first_launching = "false" when it is finished.
		boolean firstLaunch = !Constants.FALSE.equals(pref.getString(Constants.PREFERENCES_FIRST_LAUNCHING, Constants.TRUE));
		// CLEAR_TOP together with finish() keeps the launcher off the back stack.
		startActivity(new Intent(this, firstLaunch ? WelcomeIntroductionActivity.class : MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
