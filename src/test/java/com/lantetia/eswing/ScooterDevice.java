package com.lantetia.eswing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import com.lantetia.eswing.bluetoothcore.BytesUtils;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.util.MyApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the scooter, which is a device and is not rebuilt: it plays one through
 * Robolectric's Bluetooth shadows. It advertises the scooter's service UUID, offers the write and
 * read characteristics with the 2902 descriptor, keeps every piece the app writes, answers
 * CODE=<its password> with CODE_OK and any other CODE= with CODE_NG, and sends frames on the read
 * characteristic. Like a GATT client given a main-thread handler, it delivers its notifications
 * on the main thread, or on a thread with no Looper, as a phone's binder thread, once binderThread
 * is set. Like a phone's stack, it refuses a write until the last one is acknowledged, 50 ms on.
 */
public class ScooterDevice {

    static final UUID SERVICE = UUID.fromString("516360a0-d917-11e4-b076-0002a5d5c51b");
    static final UUID WRITE = UUID.fromString("516360a1-d917-11e4-b076-0002a5d5c51b");
    static final UUID READ = UUID.fromString("516360a4-d917-11e4-b076-0002a5d5c51b");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final String address;
    private final String password;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Every piece the app wrote to the write characteristic, in order. */
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    public BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic read;
    public volatile boolean binderThread;

    public ScooterDevice(String address, String name, String password) {
        this.address = address;
        this.password = password;
        device = AppHost.adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** An advertisement: flags, then the complete list of 128-bit service UUIDs (little-endian). */
    public static byte[] scanRecord(UUID service) {
        byte[] record = new byte[21];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 17;
        record[4] = 0x07;
        long msb = service.getMostSignificantBits();
        long lsb = service.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            record[5 + i] = (byte) (lsb >>> (8 * i));
            record[13 + i] = (byte) (msb >>> (8 * i));
        }
        return record;
    }

    /** Is seen once by every scan running on the adapter. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(AppHost.adapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, scanRecord(SERVICE));
        }
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(read);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(read);
        shadowOf(gatt).allowCharacteristicNotification(write);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                receive(ch.getValue().clone());
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                new Thread(() -> {
                    AppHost.sleep(50);
                    shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                    app.onCharacteristicWrite(g, ch, status);
                }).start();
            }
        });
    }

    private void receive(byte[] piece) {
        written.add(piece);
        String text = new String(piece, StandardCharsets.UTF_8);
        if (text.startsWith("CODE=")) {
            send((text.equals("CODE=" + password) ? "CODE_OK" : "CODE_NG").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Notifies the app of a value on the read characteristic. */
    public void send(final byte[] value) {
        Runnable notify = () -> {
            read.setValue(value);
            app.onCharacteristicChanged(gatt, read);
        };
        if (binderThread) {
            new Thread(notify).start();
        } else {
            main.post(notify);
        }
    }

    /**
     * Connects the service to this scooter the way a rider's earlier visit left it: its password
     * is saved, so the service sends it at once; returns when the scooter has accepted it.
     */
    public void connectTo(LFBluetootService service) {
        MyApplication.preferences.edit().putString(address, password).commit();
        service.connect(address);
        if (!AppHost.waitFor(() -> address.equals(service.getConnectedAddress()))) {
            throw new AssertionError("the scooter was not connected");
        }
    }

    /** Sends a frame given as hex, such as "FAA103AF". */
    public void sendFrame(String hex) {
        send(BytesUtils.StringToBytes(hex));
    }

    /** What the app wrote last, as hex, or null. */
    public String lastWritten() {
        synchronized (written) {
            return written.isEmpty() ? null : BytesUtils.BytesToString(written.get(written.size() - 1));
        }
    }

    public List<String> writtenTexts() {
        List<String> texts = new ArrayList<>();
        synchronized (written) {
            for (byte[] piece : written) {
                texts.add(new String(piece, StandardCharsets.UTF_8));
            }
        }
        return texts;
    }
}
