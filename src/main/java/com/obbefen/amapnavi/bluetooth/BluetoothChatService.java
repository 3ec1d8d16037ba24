/*
 * Runs a classic Bluetooth RFCOMM serial link and reports to a Handler. connect starts a
 * ConnectThread that blocks on the socket connect and, on success, hands the socket to connected.
 * connected starts a ConnectedThread that reads incoming bytes until the link ends, and write goes
 * through that thread's output stream. Thread references and mState are changed only under this
 * object's lock. A thread that has been replaced or cancelled is ignored when it reports a
 * failure, so a stale thread cannot reset a newer connection.
 */
package com.obbefen.amapnavi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 经典蓝牙 SPP 串口：一个线程负责连接，连接成功后另一个线程负责接收。
 * 消息码与 BluetoothMainActivity 的 mHandler 一致：1 状态，2 收到数据，3 已发送，5 提示，101 错误。
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Posts message 1 with the new state in arg1 only when the state actually changes, so repeated
     * stop calls send one notice.
     */
    private synchronized void setState(int state) {
        if (mState == state) return;
        Log.d(TAG, "状态 " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Called only from synchronized methods. Closing a socket makes that thread's blocking connect
     * or read throw, and because the lock is held the fields are nulled before the thread can
     * enter connectionFailed, which then ignores it.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    public synchronized void connect(BluetoothDevice device) {
        // The previous threads are cancelled before a new attempt starts.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "已连接 " + device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * The current thread is read under the lock but written to outside it, so a slow send does not
     * hold up other callers; data passed while not connected is dropped without notice.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * 连接失败或连接断开：回到未连接状态并报告异常。已被取消的线程不再报告
     */
    private synchronized void connectionFailed(Thread from) {
        if (from != mConnectThread && from != mConnectedThread) return;
        cancelThreads();
        setState(STATE_NONE);
        mHandler.obtainMessage(101, 0, -1).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                // If socket creation fails, mmSocket stays null and run reports this as a
                // connection failure.
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "创建 socket 失败", e);
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            // 搜索会拖慢连接，连接前先停止
            mAdapter.cancelDiscovery();
            try {
                if (mmSocket == null) throw new IOException("socket 未创建");
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "连接失败", e);
                connectionFailed(this);
                return;
            }
            synchronized (BluetoothChatService.this) {
                // If connect or stop replaced this thread while it was connecting, the socket is
                // not handed over and the state stays as the newer call set it.
                if (mConnectThread == this) {
                    connected(mmSocket, mmDevice);
                }
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "关闭 socket 失败", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "获取数据流失败", e);
            }
        }

        @Override
        public void run() {
            // One buffer is reused for every read, and each chunk is copied so the posted message
            // keeps its own bytes: a 12-byte read posts a 12-byte array with arg1 12.
            byte[] buffer = new byte[1024];
            try {
                if (mmInStream == null) throw new IOException("数据流不可用");
                while (true) {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) break;
                    byte[] data = Arrays.copyOf(buffer, bytes);
                    mHandler.obtainMessage(2, bytes, -1, data).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "连接断开", e);
            }
            // End of stream and a read error both end up here and report through connectionFailed,
            // which skips the report if this thread was cancelled.
            connectionFailed(this);
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                // Posts the caller's own array, with its length in arg1, once the flush has
                // succeeded.
                mHandler.obtainMessage(3, buffer.length, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "发送失败", e);
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "关闭 socket 失败", e);
            }
        }
    }
}
