package com.lantetia.eswing.bluetoothcore;

import android.bluetooth.BluetoothGattCallback;

/**
 * The GATT callback that LFBluetootService hands to connectGatt; the service overrides the events
 * it acts on.
 */
public class BluetoothGattExecutor extends BluetoothGattCallback {
}
