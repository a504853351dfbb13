/*
 * Keeps the devices for a list view: an ordered list of devices plus the last signal strength for
 * each address. addDevice, clear and clearButDevices make their change through onMainThread and
 * then call the overridden notifyDataSetChanged, which also goes through onMainThread. Scan
 * results from other threads therefore reach the list only on the main looper. setContext must be
 * called before the list draws any row, because getView inflates rows and reads strings through
 * that context.
 */
package com.lantetia.eswing.bluetoothcore;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantetia.eswing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scooters found by LFBluetootService, as DiscoverActivity lists them. The scan callback comes
 * on another thread, so every change of the list and every refresh is done on the main thread.
 */
public class BleDevicesAdapter extends BaseAdapter {

	/**
	 * Address of the device the service is connected to; its row is marked.
	 */
	public String currentDeviceAddress;

	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	/**
	 * Keyed by address. clear empties it, but clearButDevices leaves the entries of dropped
	 * devices in place; getView reads entries only for addresses still listed.
	 */
	private final Map<String, Integer> rssiMap = new HashMap<String, Integer>();
	/**
	 * Bound to the main looper when the adapter is built, so a post from any thread runs on the UI
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until setContext is called; getView dereferences it.
	 */
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	private void onMainThread(Runnable change) {
		// On the main thread the change runs at once and is done when the call returns. From any
		// other thread it is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			change.run();
		} else {
			mainHandler.post(change);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				// Calls BaseAdapter's version directly; calling the override here would post to
				// itself again and recurse without end.
				BleDevicesAdapter.super.notifyDataSetChanged();
			}
		});
	}

	public void clear() {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				devices.clear();
				rssiMap.clear();
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Adds the device once; seen again, only its signal is updated.
	 */
	public void addDevice(final BluetoothDevice device, final int rssi, String advertisement) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				// BluetoothDevice equality compares addresses, so a device seen again keeps its
				// first position.
				if (!devices.contains(device)) {
					devices.add(device);
				}
				// The latest reading replaces the old one: -60 followed by -50 shows "-50 dBm".
				rssiMap.put(device.getAddress(), rssi);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Drops every device but those given (the ones still connected).
	 */
	public void clearButDevices(final List<BluetoothDevice> keep) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				// The kept devices stay in their order.
				devices.retainAll(keep);
				notifyDataSetChanged();
			}
		});
	}

	public BluetoothDevice getDevice(int position) {
		if (position < 0 || position >= devices.size()) {
			return null;
		}
		return devices.get(position);
	}

	public void removeDevice(int position) {
		if (position >= 0 && position < devices.size()) {
			// Changes the list on the calling thread and sends no refresh; the view shows the
			// removal at the next notifyDataSetChanged.
			devices.remove(position);
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when an earlier device is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled view is reused as it is, so all three text fields below are set again
			// every time.
			view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		}
		BluetoothDevice device = devices.get(position);
		String address = device.getAddress();
		// A device with no name, or an empty one, is shown by its address.
		String name = device.getName() == null || device.getName().isEmpty() ? address : device.getName();
		if (address.equals(currentDeviceAddress)) {
			name += " (" + context.getString(R.string.device_current) + ")";
		}
		((TextView) view.findViewById(R.id.device_name)).setText(name);
		((TextView) view.findViewById(R.id.device_address)).setText(address);
		Integer rssi = rssiMap.get(address);
		((TextView) view.findViewById(R.id.device_rssi)).setText(rssi == null ? "" : rssi + " dBm");
		return view;
	}
}
