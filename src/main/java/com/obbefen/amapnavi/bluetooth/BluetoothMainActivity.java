/*
 * Runs a terminal screen for one Bluetooth device handed over in the launching intent, talking
 * either to an SpBLE link or to a BluetoothChatService serial link, as the type extra decides.
 * Both services report back through the one mHandler with numeric message codes; the handler
 * updates the byte counters, the scrolling log and the colour of the connect button. A loop that
 * runs every 500 ms turns the counts gathered between ticks into speeds. Outgoing data is typed
 * text (GBK or hex), a WiFi command built from WifiConfigActivity's result, or a picked file
 * streamed in 512-byte chunks on a worker thread. The hex flags and the chunk interval are kept in
 * SharedPreferences and edited through BluetoothConfigActivity, which returns them as a result.
 */
package com.obbefen.amapnavi.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.amapnavi.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BluetoothMainActivity extends Activity {

    private static final String TAG = "BluetoothMain";

    /**
     * Holds the type extra from the device list; "[BLE]" selects the BLE path and any other value
     * selects the serial path.
     */
    private String BT_Type;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private SpBLE mBLE_Service;
    private BluetoothDevice mdevice;
    private TextView btinf, msg_Text;
    private ScrollView mScrollView;
    private LinearLayout mLayout;
    private String UART_UUID, TXO_UUID, RXI_UUID;
    private UUID sevice, txo, rxi;
    private CheckBox txhexCheckbox, rxhexCheckbox;
    private TextView ttx, trx, sptx, sprx;
    private ImageView Connentbut;
    private String DeviceInfo;
    /**
     * Set once in onCreate from BT_Type; every connect, send and state check branches on it to
     * pick mBLE_Service or mChatService.
     */
    private boolean BLEON;
    /**
     * A non-null URI makes the send button stream this file instead of the typed text; it is
     * cleared only after a file transfer completes.
     */
    private Uri selectedFileUri = null;
    private String selectedFileName = null;
    private static final int REQUEST_SELECT_FILE = 3;
    private static final int REQUEST_WIFI_CONFIG = 997;
    /**
     * Bytes moved since the last 500 ms tick; updatecount reads them and resets them to zero.
     */
    private int txs = 0, rxs = 0;
    /**
     * Running totals since the screen opened or since the clear button was last pressed.
     */
    private int txcount = 0, rxcount = 0;
    /**
     * Milliseconds the file sender sleeps between chunks; it is loaded from preferences in
     * onCreate and replaced by the config result.
     */
    private int autosendtime = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_main);
        final Intent intent = getIntent();

        btinf = findViewById(R.id.info);
        mdevice = intent.getParcelableExtra(BluetoothDeviceListActivity.EXTRAS_DEVICE);
        BT_Type = intent.getStringExtra(BluetoothDeviceListActivity.EXTRAS_TYPE);

        // The three UUID strings are only read on the BLE path; UUID.fromString throws
        // IllegalArgumentException if any of them is malformed.
        if (BT_Type.equals("[BLE]")) {
            BLEON = true;
            UART_UUID = intent.getStringExtra(BluetoothDeviceListActivity.EXTRAS_UART);
            TXO_UUID = intent.getStringExtra(BluetoothDeviceListActivity.EXTRAS_TXO);
            RXI_UUID = intent.getStringExtra(BluetoothDeviceListActivity.EXTRAS_RXI);
            sevice = UUID.fromString(UART_UUID);
            txo = UUID.fromString(TXO_UUID);
            rxi = UUID.fromString(RXI_UUID);
            btinf.setText("  " + mdevice.getAddress() + "   BLE");
            DeviceInfo = "  " + mdevice.getAddress() + "   BLE";
        } else {
            BLEON = false;
            btinf.setText("  " + mdevice.getAddress() + "   SPP");
            DeviceInfo = "  " + mdevice.getAddress() + "   SPP";
        }

        TextView devicenam = findViewById(R.id.devicenam);
        devicenam.setText(mdevice.getName());
        msg_Text = findViewById(R.id.Text1);
        mLayout = findViewById(R.id.layout);
        mScrollView = findViewById(R.id.sv);
        Connentbut = findViewById(R.id.connect);
        sptx = findViewById(R.id.txspeed);
        sprx = findViewById(R.id.rxspeed);
        ttx = findViewById(R.id.txcount);
        trx = findViewById(R.id.rxcount);
        // These check boxes are never added to a layout in this file; they only carry the TX and
        // RX hex flags that Display_Data, sendMessage and the config screen read.
        txhexCheckbox = new CheckBox(this);
        rxhexCheckbox = new CheckBox(this);
        txhexCheckbox.setChecked(Read_TxHex());
        rxhexCheckbox.setChecked(Read_RxHex());
        ttx.setText("TX: 0 B");
        trx.setText("RX: 0 B");


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the screen closes at once, before either service or the timers are
        // created.
        if (mBluetoothAdapter == null) {

            finish();
            return;
        }

        mBLE_Service = new SpBLE(this, mHandler);

        // The first connect attempt is posted 100 ms ahead, so it runs after onCreate has
        // returned; by then setupChat has created mChatService, which the serial path needs.
        new Handler().postDelayed(() -> Try_Connect(), 100);

        // Self-reposting tick: each run refreshes the speed and total labels and then schedules
        // itself again 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops once the activity is destroyed, so the loop no longer holds it.
                if (isDestroyed()) return;
                updatecount();
                new Handler().postDelayed(this, 500);
            }
        }, 500);

        autosendtime = Read_Atime();

        setupChat();

        findViewById(R.id.connect).setOnClickListener(v -> onclick(v));
        findViewById(R.id.btn_config).setOnClickListener(v -> onclick(v));
        findViewById(R.id.mback).setOnClickListener(v -> onclick(v));
        findViewById(R.id.mclear).setOnClickListener(v -> onclick(v));
        findViewById(R.id.wificonfig).setOnClickListener(v -> onclick(v));
        findViewById(R.id.uploadfile).setOnClickListener(v -> onclick(v));
        findViewById(R.id.txdata).setOnClickListener(v -> onclick(v));
    }

    private void setupChat() {
        mChatService = new BluetoothChatService(this, mHandler);
    }

    /**
     * Acts as a toggle for the connect button: a connected link is closed, and any other state
     * starts a new attempt with the device from the intent.
     */
    void Try_Connect() {
        if (mdevice == null) {
            return;
        }
        if (BLEON) {
            if (mBLE_Service == null) {
                return;
            }
            // When connected this call disconnects instead, so the connect button toggles
            // the link.
            if (mBLE_Service.getConnectionState() == SpBLE.STATE_CONNECTED) {
                mBLE_Service.disconnect();
                return;
            }
            // On BLE the UUIDs are set and the link is dropped before each connect, so every
            // attempt starts from a disconnect call.
            mBLE_Service.setUUID(sevice, txo, rxi);
            mBLE_Service.disconnect();
            mBLE_Service.connect(mdevice, BluetoothMainActivity.this);
        } else {
            if (mChatService == null) {
                return;
            }
            // The serial path uses the same toggle: stop() when connected, otherwise connect to
            // mdevice.
            if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                mChatService.stop();
                return;
            }
            mChatService.connect(mdevice);
        }
    }

    /**
     * Routes every button click by view id; the send button sends the selected file when one is
     * pending and the typed text otherwise.
     */
    public void onclick(View v) {
        int id = v.getId();
        // Clearing resets the totals and the log but leaves txs and rxs alone, so the next speed
        // shown still counts bytes from before the clear.
        if (id == R.id.mclear) {
            txcount = 0;
            rxcount = 0;
            ttx.setText("TX: 0 B");
            trx.setText("RX: 0 B");
            msg_Text.setText("");
        } else if (id == R.id.mback) {
            finish();
        } else if (id == R.id.connect) {
            Try_Connect();
        } else if (id == R.id.wificonfig) {
            showWifiConfigDialog();
        } else if (id == R.id.uploadfile) {
            selectFile();
        } else if (id == R.id.txdata) {
            if (selectedFileUri != null) {
                sendFile();
            } else {
                sendMessage();
            }
        } else if (id == R.id.btn_config) {
            showConfigDialog();
        }
    }

    /**
     * Runs every 500 ms, so the counts are doubled to get bytes per second; for example 300 bytes
     * received in one tick shows "RX: 600 B/s".
     */
    private void updatecount() {
        sptx.setText("TX: " + formatSpeed(txs * 2));
        sprx.setText("RX: " + formatSpeed(rxs * 2));
        ttx.setText("TX: " + formatBytes(txcount));
        trx.setText("RX: " + formatBytes(rxcount));
        txs = 0;
        rxs = 0;
    }

    /**
     * Uses binary units: 1536 gives "1.50 KB/s" and 2097152 gives "2.00 MB/s"; anything below 1024
     * stays a whole number of bytes.
     */
    private String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format("%.2f KB/s", bytesPerSecond / 1024.0);
        } else {
            return String.format("%.2f MB/s", bytesPerSecond / (1024.0 * 1024.0));
        }
    }

    /**
     * Same scale as formatSpeed without the per-second suffix: 1023 gives "1023 B", 1024 gives
     * "1.00 KB".
     */
    private String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f KB", bytes / 1024.0);
        } else {
            return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * Builds a new rectangle drawable on each call, so the button's colour and its 8 dp rounded
     * corners are set together.
     */
    private void setRoundedBackground(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(8));
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    /**
     * Multiplies by the screen density; at density 2.0, 8 dp becomes 16 px.
     */
    private float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public void show_data(String str) {
        String result = "";
        // Past 1000 characters, as many leading characters are dropped as the new chunk adds, or
        // the whole log when the chunk is longer. The log then grows by no more than each chunk
        // adds once over that bound.
        if (msg_Text.getText().toString().length() > 1000) {
            result = msg_Text.getText().toString();
            result = result.substring(Math.min(str.length(), result.length()), result.length());
            msg_Text.setText(result);
        }
        msg_Text.append(str);
        // The scroll is posted rather than run at once, so it takes place after the appended text
        // has been laid out and the bottom reflects the new content.
        mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Decodes the chunk as spaced hex or as GBK text, depending on the hex flag for its direction;
     * the handler here only calls it for received data.
     */
    void Display_Data(byte[] bytes, int len, boolean isTx) {
        String str = "";
        boolean isHex = isTx ? txhexCheckbox.isChecked() : rxhexCheckbox.isChecked();
        
        if (isHex) {
            try {
                str = getHexString(bytes, 0, len);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Unsupported encoding type.");
            }
        } else {
            try {
                str = new String(bytes, 0, len, "GBK");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Unsupported encoding type.");
            }
        }
        
        show_data(str);
    }

    /**
     * All service callbacks arrive here; msg.what selects the event and msg.arg1 carries either a
     * byte count or a state code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Appends the number in arg1 to the device line.
                    btinf.setText(DeviceInfo + " " + msg.arg1);
                    break;
                // received data
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // arg1 is the number of valid bytes in the buffer, so only that prefix is
                    // counted and shown.
                    rxcount += msg.arg1;
                    rxs += msg.arg1;
                    trx.setText("RX: " + formatBytes(rxcount));
                    Display_Data(readBuf, msg.arg1, false);
                    break;
                // sent data
                case 3:
                    // Sent bytes are counted here but not echoed to the log.
                    txcount += msg.arg1;
                    txs += msg.arg1;
                    ttx.setText("TX: " + formatBytes(txcount));
                    break;
                case 101:
                    // arg1 0 shows an error toast and recolours the button; arg1 1 shows a
                    // notify-failure toast and leaves the button unchanged.
                    switch (msg.arg1) {
                        case 0:
                            showTextToast("连接异常");
                            setRoundedBackground(Connentbut, 0xfff44336);
                            break;
                        case 1:
                            showTextToast("Enable Notify Fail!");
                            break;
                    }
                    break;
                // connection state changed
                case 1:
                    // Each state code gets its own button colour; codes 1 and 0 also strip the
                    // suffix that code 100 appended to the device line.
                    switch (msg.arg1) {
                        case 3:
                            setRoundedBackground(Connentbut, 0xff4caf50);
                            break;
                        case 2:
                            setRoundedBackground(Connentbut, 0xffffa726);
                            break;
                        case 1:
                        case 0:
                            setRoundedBackground(Connentbut, 0xff757575);
                            btinf.setText(DeviceInfo);
                            break;
                    }
                    break;
                case 5:
                    // The toast text travels in the message bundle under the "toast" key.
                    showTextToast(msg.getData().getString("toast"));
                    break;
            }
        }
    };

    /**
     * Sends the text box contents over whichever link is active, refusing with a toast when that
     * link is not connected.
     */
    public void sendMessage() {
        if (!BLEON) {
            if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                showTextToast("请先连接设备");
                return;
            }
        } else {
            if (mBLE_Service.getConnectionState() != SpBLE.STATE_CONNECTED) {
                showTextToast("请先连接设备");
                return;
            }
        }

        EditText editText = findViewById(R.id.datain);
        String message = editText.getText().toString();
        if (message == null)
            return;
        // Spaces are removed in text mode as well as in hex mode, so "a b" is sent as "ab"; a box
        // holding only spaces sends nothing.
        message = message.replaceAll(" ", "");
        if (message.equals(""))
            return;
        if (message.length() > 0) {
            byte[] send = null;
            // Text mode encodes with GBK, the same charset Display_Data uses to decode received
            // text; hex mode parses pairs of digits through getStringhex.
            if (!txhexCheckbox.isChecked()) {
                try {
                    send = message.getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                send = getStringhex(message);
            }

            if (!BLEON)
                mChatService.write(send);
            else
                mBLE_Service.Write(send);
        }
    }

    private void showWifiConfigDialog() {
        Intent intent = new Intent(this, WifiConfigActivity.class);
        startActivityForResult(intent, REQUEST_WIFI_CONFIG);
    }

    /**
     * Runs from the WiFi dialog's result and needs the active link to be connected, just as
     * sendMessage does.
     */
    private void sendWifiConfig(String ssid, String password) {
        if (!BLEON) {
            if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                showTextToast("请先连接设备");
                return;
            }
        } else {
            if (mBLE_Service.getConnectionState() != SpBLE.STATE_CONNECTED) {
                showTextToast("请先连接设备");
                return;
            }
        }

        // The command is always GBK text whatever the TX hex flag says; SSID "Home" and password
        // "abc123" give "wifi_set#Home#abc123".
        String wifiCommand = "wifi_set#" + ssid + "#" + password;
        
        try {
            byte[] send = wifiCommand.getBytes("GBK");
            
            if (!BLEON)
                mChatService.write(send);
            else
                mBLE_Service.Write(send);
            
            showTextToast("配网信息已发送\nSSID: " + ssid);
            Log.d(TAG, "WiFi config sent, SSID: " + ssid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showTextToast("发送失败: " + e.getMessage());
        }
    }

    private void selectFile() {
        // Asks for any openable content so the picker returns a URI that openInputStream can read;
        // the choice comes back in onActivityResult under REQUEST_SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException ex) {
            showTextToast("请安装文件管理器");
        }
    }

    /**
     * Streams the selected file over the active link on a background thread and shows a
     * full-screen progress dialog that cannot be cancelled until the transfer ends.
     */
    private void sendFile() {
        if (selectedFileUri == null) {
            showTextToast("未选择文件");
            return;
        }

        if (!BLEON) {
            if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                showTextToast("请先连接设备");
                return;
            }
        } else {
            if (mBLE_Service.getConnectionState() != SpBLE.STATE_CONNECTED) {
                showTextToast("请先连接设备");
                return;
            }
        }

        // A stored interval of zero or below falls back to 10 ms between chunks.
        final int interval = autosendtime > 0 ? autosendtime : 10;

        final AlertDialog progressDialog = 
            new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .create();
        
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        progressDialog.setView(dialogView);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        final ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);
        final TextView progressPercent = dialogView.findViewById(R.id.progress_percent);
        final TextView progressCount = dialogView.findViewById(R.id.progress_count);

        // Reads and writes run off the UI thread because of the per-chunk sleep; every view change
        // inside goes through runOnUiThread.
        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            
            // The stream is closed on every exit path, a failed read or write included.
            try (InputStream inputStream = getContentResolver().openInputStream(selectedFileUri)) {
                if (inputStream == null) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        showTextToast("无法打开文件");
                    });
                    return;
                }
                // available() is only an estimate (0 for many provider streams), so the total
                // grows to what has been sent whenever that is more.
                long fileSize = inputStream.available();
                String sizeStr = formatFileSize(fileSize);
                
                runOnUiThread(() -> 
                    showTextToast("正在发送文件... " + selectedFileName + 
                        "\n大小: " + sizeStr + " | 间隔:" + interval + "ms")
                );

                // The file goes out in chunks of up to 512 bytes; each write gets a new array
                // sized to the bytes read, so the write never sees stale bytes left in the buffer
                // from a longer read.
                byte[] buffer = new byte[512];
                int bytesRead;
                int totalSent = 0;
                
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byte[] data = new byte[bytesRead];
                    System.arraycopy(buffer, 0, data, 0, bytesRead);

                    if (!BLEON) {
                        mChatService.write(data);
                    } else {
                        mBLE_Service.Write(data);
                    }

                    totalSent += bytesRead;
                    fileSize = Math.max(fileSize, totalSent);
                    // For example, with 2000 as the estimate and 1024 bytes sent the bar shows
                    // 51%; with an estimate of 0 the first 512-byte chunk raises the total to 512
                    // and shows 100%.
                    final int percent = (int) ((totalSent * 100) / fileSize);
                    final int sent = totalSent;
                    final long total = fileSize;
                    
                    runOnUiThread(() -> {
                        progressBar.setProgress(percent);
                        progressPercent.setText(percent + "%");
                        progressCount.setText(sent + "/" + total);
                    });

                    try {
                        // The pause after every chunk paces the writes; an interrupt only cuts one
                        // pause short and the loop carries on.
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                long endTime = System.currentTimeMillis();
                String transferTime = formatTransferTime(endTime - startTime);
                String sizeFinal = formatFileSize(totalSent);

                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    showTextToast("文件发送完成\n大小: " + sizeFinal + 
                        " | 用时: " + transferTime);
                    // Clearing the selection on the UI thread hands the send button back to
                    // sendMessage; on failure the file stays selected, so pressing send again
                    // retries it.
                    selectedFileUri = null;
                    selectedFileName = null;
                });
            } catch (Exception e) {
                // Any exception in opening, reading or writing ends the transfer with the dialog
                // closed and the exception message shown.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    showTextToast("文件发送失败: " + e.getMessage());
                });
            }
        }).start();
    }

    private String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format("%.2f KB", size / 1024.0);
        } else {
            return String.format("%.2f MB", size / (1024.0 * 1024.0));
        }
    }

    /**
     * Below one second the value is whole milliseconds, below a minute it is seconds to two
     * places, and above that it is whole minutes and seconds; 125000 ms gives "2分5秒".
     */
    private String formatTransferTime(long millis) {
        if (millis < 1000) {
            return millis + "ms";
        } else if (millis < 60000) {
            return String.format("%.2fs", millis / 1000.0);
        } else {
            long minutes = millis / 60000;
            long seconds = (millis % 60000) / 1000;
            return String.format("%d分%d秒", minutes, seconds);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                     final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick or an empty result leaves the earlier selection as it was.
        if (requestCode == REQUEST_SELECT_FILE && resultCode == RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                selectedFileUri = intent.getData();
                

                String uriPath = selectedFileUri.getPath();
                if (uriPath != null) {
                    // The name shown is the text after the last slash of the URI path, so a path
                    // ending in "/docs/report.bin" gives "report.bin".
                    selectedFileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                } else {
                    selectedFileName = "未知文件";
                }
                
                showTextToast("文件已选择: " + selectedFileName);
            }
        } else if (requestCode == 998 && resultCode == RESULT_OK && intent != null) {
            // The defaults here match the defaults in Read_TxHex, Read_RxHex and Read_Atime, so a
            // result missing an extra acts like an unset preference.
            boolean txHex = intent.getBooleanExtra("txhex", true);
            boolean rxHex = intent.getBooleanExtra("rxhex", true);
            int interval = intent.getIntExtra("interval", 10);
            
            txhexCheckbox.setChecked(txHex);
            rxhexCheckbox.setChecked(rxHex);
            autosendtime = interval;
            
            // The new values apply to the check boxes and the interval at once, and are also
            // written to preferences so onCreate reloads them on the next visit.
            Save_TxHex(txHex);
            Save_RxHex(rxHex);
            Save_Atime(interval);
            
            showTextToast("配置已保存");
        } else if (requestCode == REQUEST_WIFI_CONFIG && resultCode == RESULT_OK && intent != null) {
            String ssid = intent.getStringExtra("ssid");
            String password = intent.getStringExtra("password");
            // The WiFi command is sent only when both extras are present; an empty password still
            // goes through.
            if (ssid != null && password != null) {
                sendWifiConfig(ssid, password);
            }
        }
    }

    /**
     * Passes the current flags and interval so the config screen opens with them; its result comes
     * back under request code 998.
     */
    private void showConfigDialog() {
        Intent intent = new Intent(this, BluetoothConfigActivity.class);
        intent.putExtra("txhex", txhexCheckbox.isChecked());
        intent.putExtra("rxhex", rxhexCheckbox.isChecked());
        intent.putExtra("interval", autosendtime);
        startActivityForResult(intent, 998);
    }

    /**
     * All three settings share the "bluetooth_config" file, and commit() writes each change
     * synchronously before returning.
     */
    private void Save_Atime(int n) {
        SharedPreferences mySharedP = getSharedPreferences("bluetooth_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedP.edit();
        edit.putInt("autosendtime", n);
        edit.commit();
    }

    private int Read_Atime() {
        SharedPreferences mySharedP = getSharedPreferences("bluetooth_config", Activity.MODE_PRIVATE);
        return mySharedP.getInt("autosendtime", 10);
    }

    private void Save_TxHex(boolean n) {
        SharedPreferences mySharedP = getSharedPreferences("bluetooth_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedP.edit();
        edit.putBoolean("txhex", n);
        edit.commit();
    }

    private boolean Read_TxHex() {
        SharedPreferences mySharedP = getSharedPreferences("bluetooth_config", Activity.MODE_PRIVATE);
        return mySharedP.getBoolean("txhex", true);
    }

    private void Save_RxHex(boolean n) {
        SharedPreferences mySharedP = getSharedPreferences("bluetooth_config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedP.edit();
        edit.putBoolean("rxhex", n);
        edit.commit();
    }

    private boolean Read_RxHex() {
        SharedPreferences mySharedP = getSharedPreferences("bluetooth_config", Activity.MODE_PRIVATE);
        return mySharedP.getBoolean("rxhex", true);
    }

    /**
     * A single Toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;
    private void showTextToast(String string) {
        if(toast==null){
            toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG);
            toast.setText(string);
        }else{
            toast.setText(string);
        }
        toast.show();
    }

    /**
     * Writes each byte as two uppercase hex digits followed by a space, so {0x0A, 0xFF} gives "0A
     * FF "; masking before the shift keeps negative bytes in the 0 to 15 range.
     */
    public static String getHexString(byte[] b, int offset, int len) throws UnsupportedEncodingException {
        char[] buf =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',};
        StringBuffer sb = new StringBuffer();
        for (int i = offset; i < offset + len; i++) {
            sb.append(buf[(b[i] & 0xF0) >>> 4]);
            sb.append(buf[b[i] & 0x0F]);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Packs hex digits two to a byte, high digit first, and skips any other character; "0A1B"
     * gives {0x0A, 0x1B}.
     */
    public byte[] getStringhex(String s) {
        char[] c = s.replaceAll(" ", "").toCharArray();
        // The output has one slot for every two input characters, non-hex ones included, and slots
        // never reached stay zero.
        byte[] data = new byte[c.length / 2];
        int hasOdd = 0;
        int index = 0;
        for (int j = 0; j < c.length; j++) {
            int asc = c[j] & 0xff;
            if ((asc > 0x2f && asc < 0x3a) || (asc > 0x40 && asc < 0x47) || (asc > 0x60 && asc < 0x67)) {
                // a trailing half byte has no room in the output
                if (index >= data.length)
                    break;
                if (hasOdd == 0) {
                    // Each slot starts at zero, so OR-ing the high digit times 16 and then the low
                    // digit builds the byte; 'A' then 'F' gives 0xAF.
                    data[index] |= getASCvalue(c[j]) * 16;
                    hasOdd = 1;
                    continue;
                }
                data[index] |= getASCvalue(c[j]);
            } else if (asc != 32 || hasOdd == 0) {
                continue;
            }
            index++;
            hasOdd = 0;
        }
        return data;
    }

    @Override
    public void onDestroy() {
        // Ends whichever link was opened; the 500 ms updater stops on its own through its
        // isDestroyed check.
        super.onDestroy();
        if (mChatService != null) {
            mChatService.stop();
        }
        if (mBLE_Service != null) {
            mBLE_Service.disconnect();
        }
    }

    /**
     * Maps one hex digit in either case to its value from 0 to 15; any other character gives 0.
     */
    public static byte getASCvalue(char ascnum) {
        int data = 0;
        switch (ascnum) {
            case 'F':
            case 'f':
                data = 15;
                break;
            case 'E':
            case 'e':
                data = 14;
                break;
            case 'D':
            case 'd':
                data = 13;
                break;
            case 'C':
            case 'c':
                data = 12;
                break;
            case 'B':
            case 'b':
                data = 11;
                break;
            case 'A':
            case 'a':
                data = 10;
                break;
            case '9':
                data = 9;
                break;
            case '8':
                data = 8;
                break;
            case '7':
                data = 7;
                break;
            case '6':
                data = 6;
                break;
            case '5':
                data = 5;
                break;
            case '4':
                data = 4;
                break;
            case '3':
                data = 3;
                break;
            case '2':
                data = 2;
                break;
            case '1':
                data = 1;
                break;
            case '0':
                data = 0;
                break;
        }
        return (byte) data;
    }
}
