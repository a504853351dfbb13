/*
 * Static helpers for external storage paths, hiding the soft keyboard, device identity and locale
 * language. The nested Performance class reports available memory from ActivityManager and total
 * memory read from /proc/meminfo. None of the methods keep state.
 */
package com.lantetia.eswing.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class SystemUtility {

	/***
	 * 获取SDCard根目录的路径
	 */
	public static String getSDCardPath() {
		// When external storage is not mounted, the literal "System" is returned instead of a
		// path.
		String filePath = "System";

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			filePath = Environment.getExternalStorageDirectory().toString();
		}

		return filePath;
	}

	/***
	 * 判断SDCard是否可用
	 */
	public static boolean isSDReady() {
		boolean result = false;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			result = true;
		}

		return result;
	}

	/***
	 * 获取数据目录路径
	 */
	public static String getDataPath() {
		// Unlike getSDCardPath, this does not check whether storage is mounted.
		return Environment.getExternalStorageDirectory().toString();
	}

	/***
	 * 关闭输入法面板
	 */
	public static void hideIM(Context c, View pView) {
		try {
			InputMethodManager imm = (InputMethodManager) c
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder pObj = pView.getWindowToken();
			// A view not attached to a window has no token, so nothing is hidden; any exception is
			// logged rather than thrown.
			if (pObj != null) {
				imm.hideSoftInputFromWindow(pObj, 0);
			}
		} catch (Exception pExp) {
			Log.e("System", "error:" + pExp.getMessage());
		}
	}

	public static String getDeviceIndentity(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getLocaleLanguage(Context context) {

		Locale locale = context.getResources().getConfiguration().locale;
		// Returns the language code alone, such as "zh" or "en"; the video screen chooses its page
		// from this.
		return locale.getLanguage();
	}

	public static class Performance {
		public static long getAvailableMemory(Context pContext) {
			ActivityManager mgr = (ActivityManager) pContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			mgr.getMemoryInfo(outInfo);

			// availMem is in bytes.
			return outInfo.availMem;
		}

		public static long getTotalMemory() {
			long MEM_TOTAL = 0;
			String memInfoPath = "/proc/meminfo";

			try {
				FileReader fReader = new FileReader(memInfoPath);
				BufferedReader bfReader = new BufferedReader(fReader, 8192);
				// read once
				String firstLine = bfReader.readLine();
				// A first line such as "MemTotal:   2048000 kB" splits into "MemTotal:", "2048000"
				// and "kB", so index 1 holds kilobytes.
				String[] line = firstLine.split("\\s+");
				// The 1024L factor makes the multiplication use long: 2048000 kB becomes
				// 2097152000 bytes.
				MEM_TOTAL = Integer.valueOf(line[1]) * 1024L;
				bfReader.close();
			} catch (IOException e) {

			}
			// Stays 0 when reading the file fails with an IOException.
			return MEM_TOTAL;
		}
	}
}
