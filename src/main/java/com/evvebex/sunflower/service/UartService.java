package com.evvebex.sunflower.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth LE link to the watches: one GATT connection per watch address, over the Nordic
 * UART service (the watch reads commands written to its RX characteristic and notifies on TX).
 * Everything that happens on a link is told through LocalBroadcastManager with the watch's
 * address in ACTION_MAC_ADDRESS; BlutoothDetectService binds it and keeps it in
 * BlutoothDetectService.getUartService().
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UartService extends Service {

    private static final String ACTION_GATT_CONNECTED = "com.oudmon.applib.utils.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "com.oudmon.applib.utils.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED =
            "com.oudmon.applib.utils.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "com.oudmon.applib.utils.ACTION_DATA_AVAILABLE";
    private static final String DEVICE_DOES_NOT_SUPPORT_UART =
            "com.oudmon.applib.utils.DEVICE_DOES_NOT_SUPPORT_UART";
    /**
     * Action and extra of a signal strength reading; the extra is the RSSI as a decimal String.
     */
    private static final String ACTION_RSSI = "com.blue.bluetooth.le.ACTION_RSSI";
    private static final String ACTION_MAC_ADDRESS = "com.blue.bluetooth.le.ACTION_MAC_ADDRESS";

    private static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private final Map<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
    /**
     * Addresses whose UART service has been found on the current connection.
     */
    private final Set<String> mChannels = new HashSet<String>();

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The links end with the service, which lives as long as BlutoothDetectService binds it.
     */
    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /**
     * Finds the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        mBluetoothAdapter = manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the watch at address, or reconnects its existing link. The outcome arrives as
     * ACTION_GATT_CONNECTED, then ACTION_GATT_SERVICES_DISCOVERED or DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public synchronized boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            return gatt.connect();
        }
        BluetoothDevice device;
        try {
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            return false;
        }
        gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            return false;
        }
        mGatts.put(address, gatt);
        return true;
    }

    /**
     * Drops the link to address; ACTION_GATT_DISCONNECTED follows.
     */
    public synchronized void disconnect(String address) {
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Closes every link.
     */
    public synchronized void close() {
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mGatts.clear();
        mChannels.clear();
    }

    /**
     * Asks for the signal strength of the link to address; it arrives as ACTION_RSSI.
     */
    public synchronized void readRssi(String address) {
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
    }

    /**
     * Whether commands can be written to the watch at address yet.
     */
    public synchronized boolean hasChannel(String address) {
        return mChannels.contains(address);
    }

    /**
     * Writes a command to the watch's RX characteristic.
     */
    public synchronized void writeValue(String address, byte[] value) {
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt == null || !mChannels.contains(address)) {
            return;
        }
        BluetoothGattCharacteristic rx = gatt.getService(UART_SERVICE_UUID).getCharacteristic(RX_CHAR_UUID);
        rx.setValue(value);
        gatt.writeCharacteristic(rx);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (UartService.this) {
                    mChannels.remove(address);
                }
                broadcast(ACTION_GATT_DISCONNECTED, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            broadcast(ACTION_GATT_SERVICES_DISCOVERED, address);
            BluetoothGattService uart = gatt.getService(UART_SERVICE_UUID);
            BluetoothGattCharacteristic tx = uart == null ? null : uart.getCharacteristic(TX_CHAR_UUID);
            if (tx == null || uart.getCharacteristic(RX_CHAR_UUID) == null) {
                broadcast(DEVICE_DOES_NOT_SUPPORT_UART, address);
                return;
            }
            synchronized (UartService.this) {
                mChannels.add(address);
            }
            // The watch's replies come as TX notifications.
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(ACTION_DATA_AVAILABLE, value == null ? null : value.clone());
                intent.putExtra(ACTION_MAC_ADDRESS, gatt.getDevice().getAddress());
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(ACTION_RSSI);
                intent.putExtra(ACTION_RSSI, String.valueOf(rssi));
                intent.putExtra(ACTION_MAC_ADDRESS, gatt.getDevice().getAddress());
                LocalBroadcastManager.getInstance(UartService.this).sendBroadcast(intent);
            }
        }
    };

    private void broadcast(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra(ACTION_MAC_ADDRESS, address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
