/*
 * Runs a bound Android service that scans for Bluetooth LE locks advertising one service UUID and
 * connects to those whose password is saved in shared preferences. It logs in by sending "CODE="
 * plus that password, and passes everything the lock sends to the app as package-scoped
 * broadcasts. initialize() must run first: it fetches the adapter, sets the static instance that
 * both worker threads reach through, and starts them. The Scanner thread ticks every 100 ms and
 * turns LE scanning on or off from the shared scanTime counter. CheckDevice polls the system's
 * GATT-connected list every 3 s to reconcile the current address and drop extra links. GATT events
 * arrive in the executor, which discovers services, enables notifications, checks CODE_OK and
 * CODE_NG replies and records the time of the last data for the scan callback's silence check.
 */
package com.lantetia.eswing.bluetoothcore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.util.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Clients bind, call initialize(), then use connect, the send methods and the password helpers.
 * The inner threads and getInstent() reach the service through the static instance, not the
 * binder.
 */
public class LFBluetootService extends Service {
    /**
     * Every action and extra name below is this prefix plus a suffix, so receivers must register
     * for the full string.
     */
    private static final String INTENT_PREFIX = "LFBluetootService";

    public final static String ACTION_BLE_REQUEST_PASSWORD = INTENT_PREFIX + ".ACTION_BLE_REQUEST_PASSWORD";
    public final static String ACTION_BLE_REQUEST_PASSWORD_AGAIN = INTENT_PREFIX + ".ACTION_BLE_REQUEST_PASSWORD_AGAIN";
    public final static String ACTION_BLE_CODE_OK = INTENT_PREFIX + ".ACTION_BLE_CODE_OK";
    public final static String ACTION_GATT_CONNECTED = INTENT_PREFIX + ".ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = INTENT_PREFIX + ".ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = INTENT_PREFIX + ".ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = INTENT_PREFIX + ".ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = INTENT_PREFIX + ".EXTRA_DATA";
    public final static String EXTRA_TEXT = INTENT_PREFIX + ".EXTRA_TEXT";
    public final static String ACTION_START_SCAN = INTENT_PREFIX + ".ACTION_START_SCAN";
    public final static String EXTRA_SERVICE_UUID = INTENT_PREFIX + ".EXTRA_SERVICE_UUID";
    public final static String EXTRA_CHARACTERISTIC_UUID = INTENT_PREFIX + ".EXTRA_CHARACTERISTIC_UUI";

    private final static String TAG = LFBluetootService.class.getSimpleName() + "LFTest";
    /**
     * When true, onCharacteristicChanged logs each packet and any change of current device.
     */
    private final static boolean D = true;
    /**
     * Counted in Scanner ticks, not seconds. With the 100 ms SCAN_REPEAT sleep, 1800 ticks give
     * about 180 s of scanning after scanTime is reset to 0; then the Scanner stops the LE scan.
     */
    private static final int STOPTIME = 30 * 60;

    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it on the read characteristic makes the lock push
     * notifications.
     */
    public static final UUID CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 过滤广播的ID，指定手锁的该service的ID!根据实际设置
     */
    public final static UUID deviceService = UUID.fromString("516360a0-d917-11e4-b076-0002a5d5c51b");

    /**
     * Characteristic that outgoing commands, including the CODE= login, are written to; it is
     * looked up during service discovery.
     */
    public static final UUID writeUUID = UUID.fromString("516360a1-d917-11e4-b076-0002a5d5c51b");

    /**
     * Characteristic whose notifications carry the lock's replies, such as CODE_OK and CODE_NG.
     */
    public static final UUID readUUID = UUID.fromString("516360a4-d917-11e4-b076-0002a5d5c51b");

    /**
     * Both are reset to null on each successful discovery and are set only if the matching UUIDs
     * are found; sendData skips the write while writeCharacteristic is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null, readCharacteristic = null;
    /**
     * Set true on each notification. Together with isCodeOk it arms the 3-second silence check in
     * the scan callback, which clears it once the check fires.
     */
    private boolean isDate;
    /**
     * Set by initialize. Scanner, CheckDevice and every caller of getInstent() go through it, so
     * it is null until initialize has run.
     */
    private static LFBluetootService mbleService;

    /**
     * 产生蓝牙工厂
     */
    public BluetoothManager bluetoothManager;
    /**
     * 产生蓝牙搜索器及其相关参数和函数
     */
    public BluetoothAdapter bleAdapter;
    /**
     * 记录GATT连接状态
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * Written from scan, GATT and client threads without a lock; the scan callback starts an
     * automatic connection only while it is STATE_DISCONNECTED.
     */
    public int connectionState = STATE_DISCONNECTED;
    /**
     * 扫描器
     */
    private Scanner scanner;
    /**
     * 周期扫描连接判断
     */
    private CheckDevice checkDevice;
    /**
     * 当前
     */
    private BluetoothDevice currentDevice;

    /**
     * Holds the scanned device list and currentDeviceAddress, which both the GATT callbacks and
     * CheckDevice rewrite to point at the active lock.
     */
    private BleDevicesAdapter myBluetoothAdapter;
    /**
     * Made in initialize with the no-argument constructor, so it posts to the looper of the thread
     * that called initialize.
     */
    private Handler mTimeHandler;

    /**
     * 密码错误次数
     */
    private int faultPasswordOfTimes = 0;

    /**
     * Cleared before each login attempt and set when the lock answers CODE_OK.
     */
    private boolean isCodeOk;
    /**
     * Set after service discovery so only the first CODE_OK of a session saves the password; later
     * CODE_OK replies leave the preferences alone.
     */
    private boolean isFirstReceiveCODE_OK = false;
    private boolean isScanning = false;//扫描的flag
    /**
     * 记录上次连接的手锁地址，扫描到这手锁时立刻尝试连接！
     */
    private String aimAddress;
    /**
     * Address of the lock whose notifications were last accepted. It is cleared when that lock
     * disconnects or when CheckDevice sees no connected device.
     */
    private String connectedAddress;
    /**
     * Time in ms of the last notification; numTimeScan holds the time of the scan result that is
     * compared against it.
     */
    private long numTime;

    private long numTimeScan;
    /**
     * 扫描间隔
     */
    private int scanTime = 0;


    /**
     * 当前的gatt server
     */
    private BluetoothGatt gatt;
    private BluetoothGatt disconnectGatt;

    /**
     * Each handle that reaches STATE_CONNECTED is added. CheckDevice closes and removes the
     * entries of extra connected devices other than aimAddress.
     */
    private List<BluetoothGatt> gattList;
    /**
     * Get singleton instance of LFBluetootService
     *
     * @return Singleton instance of LFBluetootService
     */
    public static LFBluetootService getInstent() {
        return mbleService;
    }

    /**
     * 得到蓝牙设备适配器
     */
    public BleDevicesAdapter getBleDevicesAdapter() {
        return myBluetoothAdapter;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan() {
        Log.d(TAG, "startScan------------");
        myBluetoothAdapter.clear();
        List<BluetoothDevice> connecteds = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for(BluetoothDevice device:connecteds){
            myBluetoothAdapter.addDevice(device, 0, null);
            if(device.getAddress().equals(this.aimAddress)){
                myBluetoothAdapter.currentDeviceAddress=this.aimAddress;
            }
        }
        // If aimAddress is not among the connected devices, the first connected one becomes
        // current; e.g. one lock connected while aimAddress is null selects that lock.
        if((connecteds.size()!=0)&&(myBluetoothAdapter.currentDeviceAddress==null)){
            myBluetoothAdapter.currentDeviceAddress=connecteds.get(0).getAddress();
            myBluetoothAdapter.notifyDataSetChanged();
        }
        broadcastUpdate(ACTION_START_SCAN);//通知UI清空数据
        //开启扫描
        this.scanTime = 0;
        if(bleAdapter.startLeScan(mLeScanCallback)){
            LFBluetootService.mbleService.isScanning = true;
            Log.e(TAG, "startScan successfully");
        }else{
            Log.e(TAG, "startScan failed");
        }
        // Starts the Scanner thread only the first time; later calls find isStart set and return.
        this.scanner.startScanning();
    }

    public void stopScan(){
        Log.d(TAG, "stopScan");
      // The scan is not stopped here. Setting scanTime to STOPTIME makes the Scanner call
      // stopLeScan on its next tick, within about 100 ms.
      this.scanTime = STOPTIME;
    }

    /**
     * Reflects the flag that startScan, the Scanner and the scan callback set and clear; it does
     * not query the adapter.
     */
    public boolean isScanning(){
        return this.isScanning;
    }

    public String getConnectedAddress(){
        return this.connectedAddress;
    }

    public BluetoothDevice getCurrentDevice(){
        return this.currentDevice;
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @SuppressLint("NewApi")
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_SERVICE_UUID, characteristic.getService().getUuid().toString());
        intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        Log.d(TAG, "action: " + action);
        Log.d(TAG, "action:===== " + action);
        sendBroadcast(intent);//尝试使用广播发送收到的数据
    }

    /**
     * Returned from onBind so clients in the same process can call the service directly.
     */
    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onDestroy() {
        // The scanner and the checker run for as long as the service does.
        if (scanner != null) scanner.interrupt();
        if (checkDevice != null) checkDevice.interrupt();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    public boolean initialize() {
        if (mbleService == this) return true;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if(this.scanner==null){
            scanner = new Scanner(bleAdapter, this.mLeScanCallback);
        }
        if(checkDevice==null){
            // oldAddress is created before CheckDevice starts because that thread skips polling
            // while it is null.
            oldAddress = new ArrayList<String>();
            checkDevice = new CheckDevice(bleAdapter);
            checkDevice.start();
        }
        myBluetoothAdapter = new BleDevicesAdapter();
        mTimeHandler= new Handler();
        // The static instance must be set before scanner.startScanning, because the Scanner's
        // first tick reads and writes scanTime through mbleService. CheckDevice, already running,
        // skips its passes until this line.
        mbleService = this;
        scanner.startScanning();
        // Created after both threads are running; CheckDevice reads it only when more than one
        // device is connected.
        gattList = new ArrayList<BluetoothGatt>();
        return true;
    }

    private ArrayList<String> oldAddress;

    /**
     * 周期扫描线程
     */
    private static class Scanner extends Thread{
        private final BluetoothAdapter bluetoothAdapter;
        private final LeScanCallback mLeScanCallback;
        private boolean isStart = false;
        private int bluetoothState = 0;
        Scanner(BluetoothAdapter bluetoothAdapter, LeScanCallback mLeScanCallback) {
            this.bluetoothAdapter = bluetoothAdapter;
            this.mLeScanCallback = mLeScanCallback;
        }

        @SuppressLint("NewApi")
        public void startScanning(){
            Log.d(TAG, "startScanning");
            synchronized (this) {
                if(this.isStart == false){
                    this.isStart = true;
                    this.start();
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void run(){
            try {
                while(true){
                    // scanTime is shared with startScan and stopScan on other threads; clamping it
                    // at STOPTIME keeps it from growing without bound while idle.
                    mbleService.scanTime++;
                    if(STOPTIME < mbleService.scanTime){
                        mbleService.scanTime = STOPTIME;
                    }
                    int state = bluetoothAdapter.getState();
                    if(state == BluetoothAdapter.STATE_ON){//ON
                        this.bluetoothState = BluetoothAdapter.STATE_ON;
                        // A scan is restarted only after the third tick. E.g. once startScan sets
                        // 0, a scan that failed or was stopped is restarted from tick 3, and it is
                        // left running until tick 1800.
                        if((mbleService.scanTime < STOPTIME) && (mbleService.scanTime > 2) && !(LFBluetootService.mbleService.isScanning)){
                            if(bluetoothAdapter.startLeScan(mLeScanCallback)){
                                LFBluetootService.mbleService.isScanning = true;
                                Log.e(TAG, "startScan successfully");
                            }else{
                                Log.e(TAG, "startScan failed");
                            }
                        }else if((mbleService.scanTime >= STOPTIME) && (LFBluetootService.mbleService.isScanning)){
                            bluetoothAdapter.stopLeScan(mLeScanCallback);
                            LFBluetootService.mbleService.isScanning = false;
                            Log.e(TAG, "stopLeScan successfully");
                        }
                    }else if(state == BluetoothAdapter.STATE_TURNING_ON){//TURNING_ON
                        // Resetting the count while the radio turns on means scanning resumes
                        // about three ticks after it reaches STATE_ON.
                        mbleService.scanTime=0;
                    }else if(state == BluetoothAdapter.STATE_OFF){//OFF
                        // While the adapter stays off, this branch runs on every tick and
                        // broadcasts ACTION_GATT_DISCONNECTED every 100 ms.
                        this.bluetoothState = BluetoothAdapter.STATE_OFF;
                        mbleService.broadcastUpdate(ACTION_GATT_DISCONNECTED);
                        bluetoothAdapter.stopLeScan(mLeScanCallback);
                        LFBluetootService.mbleService.isScanning = false;
                    }
                    sleep(SCAN_REPEAT);
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                Log.d(TAG, "stopScan");
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * 周期检查设备类
     */
    private static class CheckDevice extends Thread{
        private final BluetoothAdapter bluetoothAdapter;
        CheckDevice(BluetoothAdapter bluetoothAdapter) {
            this.bluetoothAdapter = bluetoothAdapter;
        }
        @SuppressLint("NewApi")
        @Override
        public void run(){
            try {
                while(true) {
                    // Skips polling until initialize has set both the static instance and
                    // oldAddress.
                    if (mbleService != null && LFBluetootService.mbleService.oldAddress != null) {
                        //connected
                        List<BluetoothDevice> connected = mbleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                        mbleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
                        Log.e(TAG, "connected(aim:" + mbleService.aimAddress + ") size " + connected.size() + "---" + connected);
                        // With exactly one link, it is adopted only when the current address is
                        // neither aimAddress nor that device. E.g. with current null, aim null and
                        // X connected, X becomes current and connected, and ACTION_GATT_CONNECTED
                        // is sent.
                        if (connected.size() == 1) {
                            if (!TextUtils.equals(mbleService.myBluetoothAdapter.currentDeviceAddress, mbleService.aimAddress) &&
                                    !TextUtils.equals(mbleService.myBluetoothAdapter.currentDeviceAddress, connected.get(0).getAddress())) {
                                mbleService.connectedAddress = connected.get(0).getAddress();
                                mbleService.myBluetoothAdapter.currentDeviceAddress = connected.get(0).getAddress();
                                mbleService.broadcastUpdate(LFBluetootService.ACTION_GATT_CONNECTED);
                            }
                        }else if (connected.size() > 1){
                            for(BluetoothDevice device:connected){

                                if(device.getAddress().equals(mbleService.aimAddress)){
                                    mbleService.myBluetoothAdapter.currentDeviceAddress = mbleService.aimAddress;
                                    mbleService.broadcastUpdate(LFBluetootService.ACTION_GATT_CONNECTED);
                                }else {
                                    for(int i = 0; i<mbleService.gattList.size(); i++){
                                        String string = mbleService.gattList.get(i).getDevice().getAddress();
                                        if(device.getAddress().equals(string)){
                                            mbleService.gattList.get(i).close();
                                            mbleService.gattList.remove(i);
                                            // Stepping back one index after a removal keeps the
                                            // element that slid into slot i from being skipped.
                                            i--;
                                        }
                                    }
                                    Log.i(TAG, "mbleService.gattHashMap"+device.getAddress() );
                                }
                            }
                        }else if(connected.size() == 0 && mbleService.connectedAddress != null){
                            mbleService.connectedAddress=null;
                        }
                    }
                    sleep(3000);
                }

            } catch (InterruptedException e) {
                return;
            }

        }

    }

    /**
     * 扫描回调函数
     */
    @SuppressLint("NewApi")
    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            Log.d(TAG, "onLeScan(" + myBluetoothAdapter.getCount() + "): " + device.getName() + ", " + device.getAddress());
            // Once logged in and receiving data, more than 3000 ms without a notification counts
            // as a lost link. The state goes to disconnected, ACTION_GATT_DISCONNECTED is sent,
            // and scanning restarts after a 600 ms pause taken on the scan callback's thread.
            if(isDate && isCodeOk){
                numTimeScan=System.currentTimeMillis();
                Log.w("numTimeScan==",""+(numTimeScan-numTime));
                if(numTimeScan-numTime>3000){
                    isDate=false;
                    connectionState = STATE_DISCONNECTED;
                    mbleService.broadcastUpdate(LFBluetootService.ACTION_GATT_DISCONNECTED);
                    stopScan();
                    try {
                        Thread.sleep(600);
                        startScan();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Matching is done on text: UuidFilter turns the service UUID into its pair-reversed
            // form, which is upper-cased and searched for in the string BytesUtils.BytesToString
            // makes of the scan record.
            String advertisement=BytesUtils.BytesToString(scanRecord);
            if(advertisement.contains(UuidFilter(deviceService.toString()).toUpperCase())){
                boolean isConnect = false;
                // The lock taken here is the callback object itself, so it only orders reads made
                // inside this callback.
                synchronized (this) {
                    if (connectionState == STATE_DISCONNECTED) {
                        isConnect = true;
                    }
                }
                // Only locks with a saved password are connected automatically. connectionState
                // moves to CONNECTING before connect, so later scan results do not start a second
                // connection.
                if (isConnect &&(getPassword(device.getAddress())!= null)) {
                    Log.e(TAG, "onLeScan: connecting--" + device.getName() + "\n " + device.getAddress());
                    connectionState = STATE_CONNECTING;
                    connect(device.getAddress());//尝试连接扫描到的手锁ID！（不自动连接）
                }
                // Every matching device, whether connected or not, is added to the list with its
                // rssi and advertisement text.
                myBluetoothAdapter.addDevice(device, rssi, advertisement);
            }
        }
    };

    /**
     * executor for callbacks
     */
    private final BluetoothGattExecutor executor = new BluetoothGattExecutor() {

        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BluetoothDevice gattdevice=gatt.getDevice();
            // On connect, the callback's handle becomes the current gatt and its device the
            // current device.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                currentDevice=gattdevice;
                myBluetoothAdapter.currentDeviceAddress = currentDevice.getAddress();
                LFBluetootService.this.gatt = gatt;
                Log.e(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(600);
                            LFBluetootService.this.gatt.discoverServices();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                }).start();
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gattList.add(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                if(gattdevice.getAddress().equals(connectedAddress)){
                    connectedAddress=null;
                    currentDevice=null;
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
                gatt.close();
                Log.i(TAG, "Disconnected from GATT server." + gatt.getDevice().getAddress());
            }else if(newState == 133){//(133)GATT_ERROR
                Log.i(TAG, "Disconnected from GATT server." + gattdevice.getAddress());
                gatt.close();
                BluetoothDevice device = gatt.getDevice();
                if(device.getAddress().equals(LFBluetootService.this.aimAddress)){
                    connect(device.getAddress());
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //设备支持的Services
                writeCharacteristic = null;
                readCharacteristic = null;
                Log.w(TAG, "Discovered Services: " + gatt.getServices());
                List<BluetoothGattService> services = LFBluetootService.this.gatt.getServices();
                for (BluetoothGattService service : services) {
                    UUID serviceUuid = service.getUuid();
                    Log.w(TAG, "Discovered Service:" + serviceUuid.toString());
                    List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
                    if(gattCharacteristics.isEmpty()){
                        Log.w(TAG, "getCharacteristics is Empty!");
                    }else {
                        Log.w(TAG, "getCharacteristics isn't Empty!");
                    }
                    for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                        final UUID characteristicUuid = characteristic.getUuid();
                        Log.w(TAG, "Characteristic_all:" + characteristicUuid.toString());
                        if (characteristicUuid.equals(writeUUID)) {
                            writeCharacteristic = characteristic;
                        } else if (characteristicUuid.equals(readUUID)) {
                            readCharacteristic = characteristic;
                        }
                    }
                }
                Log.w(TAG, "Discovered Services: " + services.size() + " OK");
                if (writeCharacteristic != null && readCharacteristic != null) {
                    // The notification setup runs 200 ms later on a separate thread. The
                    // descriptor write is what tells the lock to notify; the
                    // setCharacteristicNotification calls only enable local delivery.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                /**
                                 * 开启读characteristic通知
                                 */
                                gatt.setCharacteristicNotification(readCharacteristic, true);

                                BluetoothGattDescriptor descriptor =
                                            readCharacteristic.getDescriptor(CHARACTERISTIC_CONFIG);
                                if(descriptor!=null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }

                                Log.d(TAG, "ReadUUID Characteristic:" + readCharacteristic.getUuid().toString());
                                /**
                                 * 开启写characteristic通知
                                 */
                                gatt.setCharacteristicNotification(writeCharacteristic, true);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Thread.currentThread().interrupt();
                        }
                    }).start();
                    // Login: the saved password is sent as CODE=<password> 600 ms later, after the
                    // notification setup that starts at 200 ms, so the reply can come back as a
                    // notification. Without a saved password, the app is asked for one by
                    // broadcast.
                    isCodeOk = false;
                    password = LFBluetootService.this.getPassword(gatt.getDevice().getAddress());
                    if (password != null) {
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(600);
                                    sendString("CODE=" + password);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Thread.currentThread().interrupt();
                            }
                        }).start();
                    }else{
                        broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD);
                    }
                    // Resets the failure count and lets the first CODE_OK of this session save the
                    // password.
                    faultPasswordOfTimes = 0;
                    isFirstReceiveCODE_OK = true;
                    Log.d(TAG, "WriteUUID Characteristic:" + writeCharacteristic.getUuid().toString());
                }
                // Sent after every successful discovery, whether or not both characteristics were
                // found.
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i("=====", "ACTION_DATA_AVAILABLE====");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.i("=====", "onCharacteristicChanged====");
            byte[] data= characteristic.getValue();
            String newData=null;
            Log.i("data=====","data="+data.toString());
            try {
                // Decoded as UTF-8 text so that replies can be compared with CODE_OK and CODE_NG.
                newData= new String(data,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String address = gatt.getDevice().getAddress();
            if (D) Log.w(TAG, "onCharacteristicChanged " + address + "---" + newData + "---");
            /**
             * 默认当前连接的锁对应该消息
             */
            if(!address.equals(connectedAddress)) {
                if (D)
                    Log.e(TAG, "change current device(" +connectedAddress + ")-->(" + address + ")");
                currentDevice = gatt.getDevice();
                connectedAddress = gatt.getDevice().getAddress();
            }

            if (!address.equals(myBluetoothAdapter.currentDeviceAddress)) {
                Log.e(TAG, "onCharacteristicChanged Changed myBluetoothAdapter CurrentDevice " + address + "-->" +
                        myBluetoothAdapter.currentDeviceAddress);
                myBluetoothAdapter.currentDeviceAddress = gatt.getDevice().getAddress();
                myBluetoothAdapter.notifyDataSetChanged();
            }


            /**
             * 校验密码是否正确
             */
            if (newData.equals("CODE_OK")) {
                // savePassword below stores the public password field as it is at this moment,
                // whether it was read from preferences at discovery or set by a caller before
                // sending CODE=.
                isCodeOk = true;
                connectedAddress = gatt.getDevice().getAddress();
                if (faultPasswordOfTimes != 0) {
                    faultPasswordOfTimes = 0;
                }
                if (isFirstReceiveCODE_OK) {
                    isFirstReceiveCODE_OK = false;
                    savePassword(address, password);//密码正确后再保存
                }
                broadcastUpdate(ACTION_BLE_CODE_OK, characteristic);
            } else if (newData.equals("CODE_NG")) {
                // Failures count up within a session. The first two CODE_NG replies ask for the
                // password again; the third resets the count, deletes the saved password so the
                // lock is no longer auto-connected, and disconnects.
                faultPasswordOfTimes++;
                if (faultPasswordOfTimes >= 3) {//密码错误超过3次放弃连接和，发出密码错误信息
                    faultPasswordOfTimes = 0;
                    removePassword(address);
                    disconnect(address);
                    // GATT callbacks come on a binder thread without a message loop, where no toast
                    // can be made: it is shown on the main thread.
                    mTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.bluetooth_alert_connect_error3_message), true);
                        }
                    });
                } else {
                    broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD_AGAIN);
                }
            }

            // Every notification is forwarded, including CODE_OK and CODE_NG. The timestamp and
            // isDate feed the 3-second silence check in the scan callback.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            numTime=System.currentTimeMillis();
            isDate=true;
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.setPackage(getPackageName());
                intent.putExtra(EXTRA_TEXT, Integer.toString(rssi));
                sendBroadcast(intent);
            }
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            super.onConnectionUpdated(gatt, interval, latency, timeout, status);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (requestConnect < 200) {
                    if (requestConnect % 100 == 0) {
                        requestConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                    requestConnect++;
                } else requestConnect = 0;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void requestConnectionPriority(BluetoothGatt gatt, int connectionPriority) {
            if (gatt != null) {
                Log.w("wsh", " requestConnectionPriority : " + gatt.requestConnectionPriority(connectionPriority));
            }
        }

    };

    /**
     * Shared by all handles, since one executor object serves every connection.
     */
    int requestConnect = 0;

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @SuppressLint("NewApi")
    public boolean connect(final String address) {
        Log.d(TAG, "connect " + address);
        // 前提是已经初始化了  并且地址必须存在
        if (this.bleAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified未指明 address.");
            return false;
        }

        // Only logs; the existing handle is closed below whatever its address.
        if (this.gatt != null && !address.equals(this.gatt.getDevice().getAddress())) {
            Log.d(TAG, "Trying to use an existing BluetoothGatt for connection.");
        }
        this.aimAddress = address;
        final BluetoothDevice device = this.bleAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        if (this.gatt != null) {
            this.gatt.close();
        }
        this.gatt = device.connectGatt(this, false, executor);
        Log.d(TAG, "Trying to create a new connection, " + executor);
        this.connectionState = STATE_CONNECTING;
        if(this.gatt != null){
            this.gatt.connect();
        }
        // Needs initialize to have created oldAddress; duplicates are skipped.
        if(!oldAddress.contains(address)){
            oldAddress.add(address);
        }
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean disconnect(final String address) {
        if(address==null)return false;
        Log.d(TAG, "disconnect " + address);
        if (this.bleAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified未指明 address.");
            return false;
        }
        BluetoothDevice device = this.bleAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        if (this.gatt != null && this.gatt.getDevice().getAddress().equals(address)) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt=null;
            if(aimAddress.equals(address)){
                aimAddress=null;
            }
            // Removing the password keeps the scan callback from reconnecting to this lock
            // automatically.
            removePassword(address);
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
            // stopScan only sets the count to STOPTIME; startScan right after sets it back to 0
            // and starts a new LE scan, so scanning continues.
            if (LFBluetootService.mbleService.isScanning()) {
                mbleService.stopScan();
            }
            //重新开启扫描
            mbleService.startScan();
        }
        return true;
    }

    public String getAimAddress() {
        return this.aimAddress;
    }
    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void close(){
        // Returns without clearing the gatt field, which still points to the closed handle
        // afterwards.
        if (this.gatt == null) {
            return;
        }
        this.gatt.close();
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    @SuppressLint("NewApi")
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Returns without a request when not initialized or not connected; the value arrives
        // through onCharacteristicRead as ACTION_DATA_AVAILABLE.
        if (this.bleAdapter == null || this.gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        this.gatt.readCharacteristic(characteristic);
    }


    /**
     * Request a write on a given {@code BluetoothGattCharacteristic}. The write result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to write to.
     */
    @SuppressLint("NewApi")
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Writes whatever value the caller set on the characteristic, as one write.
        if (this.bleAdapter == null || this.gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        this.gatt.writeCharacteristic(characteristic);
    }

    /**
     * 读取远程RSSI值
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean readRemoteRssi() {
        // True means only that the request was issued; the value arrives through onReadRemoteRssi.
        if (this.bleAdapter == null || this.gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return this.gatt.readRemoteRssi();
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    @SuppressLint("NewApi")
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before any connection has been made.
        if (this.gatt == null) return null;
        return this.gatt.getServices();
    }

    /**
     * Holds the code for the current login. onServicesDiscovered fills it from preferences, and
     * the first CODE_OK saves it under the lock's address.
     */
    public String password;

    @SuppressLint("NewApi")
    public void sendString(String data) {
        Log.w(TAG, "sendString------" + data.length());
        try {
            sendDataNew(data.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void sendHexString(String data) {
        Log.w(TAG, "sendData(" + data + ")");
        try {
            sendDataNew(BytesUtils.StringToBytes(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void sendData(byte data[]) {
        if (this.bleAdapter == null || this.gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (this.writeCharacteristic != null) {
            Log.w(TAG, "sendData(" + data.length + ")" + BytesUtils.BytesToString(data));
            this.writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(this.writeCharacteristic);
        }
    }

    /**
     * Last characteristic that sendDataNew enabled notification on. It is turned off before each
     * send and set to writeCharacteristic again afterwards.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic = null;
    @SuppressLint("NewApi")
    public void sendDataNew(byte data[]) {
        if (bleAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        boolean enable = true;
        // Re-enables local delivery of the lock's replies before each send.
        this.gatt.setCharacteristicNotification(this.readCharacteristic, true);
        final int charaProp = writeCharacteristic.getProperties();

        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            if (mNotifyCharacteristic != null) {
                gatt.setCharacteristicNotification(mNotifyCharacteristic, false);
                mNotifyCharacteristic = null;
            }
            int packageLength = 0;
            byte remainData[];
            byte tempData[];
            // 按20字节分包发送
            do {
                // remainData copies everything not yet sent. The piece is all of it when 20 bytes
                // or fewer remain, otherwise the next 20 bytes of data.
                remainData = new byte[data.length - packageLength];
                System.arraycopy(data, packageLength, remainData, 0, data.length - packageLength);
                if (remainData.length <= 20) {
                    tempData = new byte[remainData.length];
                    System.arraycopy(remainData, 0, tempData, 0, remainData.length);
                    packageLength += remainData.length;
                } else {
                    tempData = new byte[20];
                    System.arraycopy(data, packageLength, tempData, 0, 20);
                    packageLength += 20;
                }

                writeCharacteristic.setValue(tempData);
                // The stack takes one write at a time and refuses the next while the last is in
                // flight: a refused piece is sent again, for up to a second.
                for (int tries = 0; !gatt.writeCharacteristic(writeCharacteristic) && tries < 50; tries++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //分步实现，保持蓝牙稳定性（不必要）
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (packageLength < data.length);
        }
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            mNotifyCharacteristic = writeCharacteristic;
            gatt.setCharacteristicNotification(writeCharacteristic, enable);
        }
    }

    /**
     * Passwords live in the application's shared preferences, keyed by device address. Null means
     * none is saved, and the scan callback then does not auto-connect that lock.
     */
    public String getPassword(final String address) {
        final String password = MyApplication.preferences.getString(address, null);
        Log.w(TAG, "getPassword password(" + address + ")");
        return password;
    }

    /**
     * commit writes synchronously, so the value is stored before the CODE_OK broadcast that
     * follows it.
     */
    public void savePassword(final String address, final String password) {
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        editor.putString(address, password);
        editor.commit();
        Log.w(TAG, "savePassword password(" + address + ")");
    }

    public void removePassword(final String address) {
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        editor.remove(address);
        editor.commit();
    }

    /**
     * 显示提示信息
     *
     * @param message
     * @param isLong
     */
    public void showToast(String message, boolean isLong) {
        if (isLong) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 过滤UUID
     * @param uuid
     * @return
     */
    private String UuidFilter(String uuid){
        String reversed="";
        String newuuid=uuid.replace("-","");
        for(int i=0;i<newuuid.length()/2;i++){
            int length=newuuid.length();
            reversed+=newuuid.substring(length-i*2-2,newuuid.length()-i*2);
        }
        return reversed;
    }
    /**
     * 周期扫描
     */
    private static final int SCAN_REPEAT =
            100;

}
