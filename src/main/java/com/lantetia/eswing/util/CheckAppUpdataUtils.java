package com.lantetia.eswing.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.lantetia.eswing.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the app store's page whether a newer version than the installed one is out, and offers to
 * open that page when it is.
 */
public class CheckAppUpdataUtils {

	private static final String TAG = "CheckAppUpdataUtils";

	/**
	 * The store page names its version as the text of the item marked softwareVersion.
	 */
	private static final Pattern STORE_VERSION = Pattern.compile(
			"itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)\\s*<");

	/**
	 * Reads the store page off the main thread; a page that can't be read is only logged.
	 */
	public static void checkUpdate(final Activity activity, final String storeUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String storeVersion = readStoreVersion(storeUrl);
					String installedVersion = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionName;
					if (storeVersion != null && isNewer(storeVersion, installedVersion)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								offerUpdate(activity, storeUrl, storeVersion);
							}
						});
					}
				} catch (IOException | PackageManager.NameNotFoundException e) {
					Log.w(TAG, "No update check: " + e);
				}
			}
		}).start();
	}

	private static String readStoreVersion(String storeUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(storeUrl).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		StringBuilder page = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				page.append(line).append('\n');
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
		Matcher matcher = STORE_VERSION.matcher(page);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Compares the dotted versions number by number: "1.0.1" is newer than "1.0", "1.0" is not.
	 */
	private static boolean isNewer(String storeVersion, String installedVersion) {
		String[] store = storeVersion.split("\\.");
		String[] installed = installedVersion.split("\\.");
		for (int i = 0; i < Math.max(store.length, installed.length); i++) {
			int s = i < store.length ? parsePart(store[i]) : 0;
			int n = i < installed.length ? parsePart(installed[i]) : 0;
			if (s != n) {
				return s > n;
			}
		}
		return false;
	}

	private static int parsePart(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static void offerUpdate(final Activity activity, final String storeUrl, String storeVersion) {
		if (activity.isFinishing()) {
			return;
		}
		DialogUtility.comfirm(activity, activity.getString(R.string.label_common_alert),
				activity.getString(R.string.label_update_available, storeVersion),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
					}
				}, null);
	}
}
