/*
 * Acts as a BLE GATT client that carries serial data over one write characteristic and one notify
 * characteristic, whose UUIDs setUUID must supply before connect. Setup runs through the GATT
 * callbacks in order: connection, service discovery, enabling notifications through the
 * descriptor, then an MTU request; only onMtuChanged marks the link connected. Write splits data
 * into packets sized from the MTU and queues them, writeNext sends one at a time, and
 * onCharacteristicWrite releases the next. Connection fields are guarded by this object's lock and
 * the queue by its own lock.
 */
package com.obbefen.amapnavi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * BLE 串口透传：一个服务下的 TX 特征值写数据，RX 特征值通知收数据。
 * 消息码与 BluetoothMainActivity 的 mHandler 一致：1 状态，2 收到数据，3 已发送，5 提示，100 MTU，101 错误。
 */
public class SpBLE {

    private static final String TAG = "SpBLE";

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // 客户端特征配置描述符（打开通知时写入）
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Requested after notifications are set up. The packet size then comes from the MTU the peer
     * grants, so a granted MTU of 185 gives 182-byte packets.
     */
    private static final int REQUEST_MTU = 247;

    private final Handler mHandler;
    private UUID mServiceUuid, mTxUuid, mRxUuid;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mTxChar;
    /**
     * Volatile because Write and getConnectionState read it without the lock.
     */
    private volatile int mState = STATE_NONE;
    // 每包最大字节数：默认 20，MTU 协商成功后为 MTU - 3
    private volatile int mPacketSize = 20;
    // BLE 同一时间只能有一个写操作，其余分包排队，等 onCharacteristicWrite 后再发下一包
    private final LinkedList<byte[]> mQueue = new LinkedList<>();
    /**
     * Non-null while a packet write is pending; guarded by mQueue and cleared in
     * onCharacteristicWrite.
     */
    private byte[] mInFlight = null;

    public SpBLE(Context context, Handler handler) {
        mHandler = handler;
    }

    public void setUUID(UUID service, UUID tx, UUID rx) {
        mServiceUuid = service;
        mTxUuid = tx;
        mRxUuid = rx;
    }

    public int getConnectionState() {
        return mState;
    }

    private synchronized void setState(int state) {
        if (mState == state) return;
        Log.d(TAG, "状态 " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    private void sendToast(String text) {
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public synchronized void connect(BluetoothDevice device, Context context) {
        // Reset so a packet size negotiated on an earlier connection does not carry over.
        mPacketSize = 20;
        setState(STATE_CONNECTING);
        // autoConnect is false, so this is a direct attempt; a null result is reported as a
        // failure right away.
        mGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (mGatt == null) {
            connectionFailed();
        }
    }

    public synchronized void disconnect() {
        // 先清空 mGatt，断开时回调的 onConnectionStateChange 据此忽略这次主动断开
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mTxChar = null;
        synchronized (mQueue) {
            mQueue.clear();
            mInFlight = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        setState(STATE_NONE);
    }

    private synchronized void connectionFailed() {
        // Reported with arg1 0 for a dropped link, while the notification failures below send 101
        // with arg1 1 and keep the link.
        disconnect();
        mHandler.obtainMessage(101, 0, -1).sendToTarget();
    }

    /**
     * 按当前包长分包排队发送
     */
    public void Write(byte[] data) {
        if (data == null || mState != STATE_CONNECTED) return;
        // The size is read once for the whole call, so 50 bytes at 20 per packet become packets of
        // 20, 20 and 10.
        int size = mPacketSize;
        synchronized (mQueue) {
            for (int i = 0; i < data.length; i += size) {
                mQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
            }
        }
        writeNext();
    }

    /**
     * Takes the two locks one after the other, never nested.
     */
    private void writeNext() {
        byte[] chunk;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic tx;
        synchronized (this) {
            gatt = mGatt;
            tx = mTxChar;
        }
        synchronized (mQueue) {
            // A pending write means onCharacteristicWrite will call back in here, so at most one
            // write from this queue is outstanding.
            if (mInFlight != null || mQueue.isEmpty()) return;
            if (gatt == null || tx == null) {
                // Without a connection or a TX characteristic, the queued packets are dropped.
                mQueue.clear();
                return;
            }
            chunk = mQueue.poll();
            mInFlight = chunk;
        }
        tx.setValue(chunk);
        // If the stack refuses the write, the rest of the pending data is discarded rather than
        // sent with a gap.
        if (!gatt.writeCharacteristic(tx)) {
            Log.e(TAG, "写入失败，丢弃待发数据");
            synchronized (mQueue) {
                mQueue.clear();
                mInFlight = null;
            }
            sendToast("发送失败");
        }
    }

    private void received(byte[] value) {
        if (value == null || value.length == 0) return;
        // Copied so the posted message keeps its bytes apart from the characteristic's value.
        byte[] data = value.clone();
        mHandler.obtainMessage(2, data.length, -1, data).sendToTarget();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
            synchronized (SpBLE.this) {
                // Callbacks from a GATT object that is no longer current, such as after disconnect
                // cleared mGatt, are ignored.
                if (gatt != mGatt) return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                connectionFailed();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(mServiceUuid) : null;
            BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(mTxUuid);
            BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(mRxUuid);
            // Only TX is required; a missing RX characteristic or descriptor only turns off
            // receiving.
            if (tx == null) {
                sendToast("未找到服务或特征值: " + mServiceUuid);
                connectionFailed();
                return;
            }
            synchronized (SpBLE.this) {
                mTxChar = tx;
            }
            // 打开 RX 通知：本地开启并写描述符；完成后在 onDescriptorWrite 中协商 MTU
            BluetoothGattDescriptor cccd = rx == null ? null : rx.getDescriptor(CCCD_UUID);
            if (cccd == null || !gatt.setCharacteristicNotification(rx, true)) {
                // Without notifications the link still goes on to the MTU step so sending works;
                // 101 with arg1 1 flags that receiving is off.
                mHandler.obtainMessage(101, 1, -1).sendToTarget();
                gatt.requestMtu(REQUEST_MTU);
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(cccd)) {
                mHandler.obtainMessage(101, 1, -1).sendToTarget();
                gatt.requestMtu(REQUEST_MTU);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mHandler.obtainMessage(101, 1, -1).sendToTarget();
            }
            // The MTU is requested whether or not the descriptor write succeeded.
            gatt.requestMtu(REQUEST_MTU);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // 通知和 MTU 设置完成后才算连上，之前的写入会因 GATT 忙而失败
            setState(STATE_CONNECTED);
            // When the MTU request fails the link is still usable, with the 20-byte packet size.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            mPacketSize = mtu - 3;
            mHandler.obtainMessage(100, mtu, -1).sendToTarget();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] chunk;
            synchronized (mQueue) {
                chunk = mInFlight;
                mInFlight = null;
            }
            // A failed packet is not reported, but the queue still moves on to the next one.
            if (chunk != null && status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.obtainMessage(3, chunk.length, -1, chunk).sendToTarget();
            }
            writeNext();
        }

        // Android 13 起系统调用带 value 的版本，之前的版本调用只带特征值的版本
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getValue());
        }
    };
}
