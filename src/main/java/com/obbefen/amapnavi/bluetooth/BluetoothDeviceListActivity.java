/*
 * Scans for nearby Bluetooth devices, running a BLE scan and classic discovery at the same time,
 * and lists them with a transport tag and a signal strength. Tapping a row opens
 * BluetoothMainActivity for that device. The refresh button first passes a permission check and,
 * if Bluetooth is off, an enable request. It then registers the discovery receiver, clears the
 * list and starts a 20 second scan. Devices enter the list through the ACTION_FOUND broadcast. The
 * adapter keeps four parallel lists and shows names starting with NV-DEVICE first. Three UUID
 * strings are kept in shared preferences, edited through UuidConfigActivity, and sent along with
 * the tapped device.
 */
package com.obbefen.amapnavi.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 主窗口，主要是搜索界面
 */
public class BluetoothDeviceListActivity extends Activity {

    private final static String TAG = "DeviceSearchActivity";
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private ListView mlvBTDevice;
    private ProgressBar mprgBar;
    private ImageView mbtnRefresh;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    /**
     * Bonded devices, loaded when the receiver is first registered. getIsP matches new devices
     * against this set.
     */
    private Set<BluetoothDevice> pairedDevices;
    /**
     * Service, RX and TX UUID strings, in that order. They are loaded in onCreate and kept in step
     * with preferences by Save_UUID.
     */
    private String[] bleUUID;
    private TextView mtvEmptyHint;  // 空列表提示

    private static final int REQUEST_ENABLE_BT = 1;
    // 扫描 20 秒后自动停止
    private static final long SCAN_PERIOD = 20000;
    private static final int REQUEST_CONNECT_DEVICE = 2;

    /**
     * Extra keys for the connection screen: the device goes in EXTRAS_DEVICE, its transport tag in
     * EXTRAS_TYPE, and the three UUID strings in the remaining three keys.
     */
    public static String EXTRAS_DEVICE = "Device";
    public static String EXTRAS_UART = "DeviceUART";
    public static String EXTRAS_RXI = "DeviceRXI";
    public static String EXTRAS_TXO = "DeviceTXO";
    public static String EXTRAS_TYPE = "DeviceTYPE";

    /**
     * Posted by ScanLeDevice(true) to end the scan after SCAN_PERIOD. ScanLeDevice removes it at
     * the start of every call, so at most one is ever pending.
     */
    private Runnable mStopLeScan = new Runnable() {
        @Override
        public void run() {
            ScanLeDevice(false);
        }
    };

    /**
     * Passed to both startLeScan and stopLeScan. The same instance has to be used for both calls,
     * so that the stop call ends this scan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String newDeviceName = device.getName();

                    if (device != null && newDeviceName != null) {
                        int msgLen = newDeviceName.length();
                    }
                }
            });
        }
    };


    /**
     * Name: onCreate</br>
     * Description: 活动创建时候执行的方法，主要是初始化和设置</br>
     *
     * @param savedInstanceState 运行时后一次保存状态后的实例</br>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth_device_list);

        mHandler = new Handler();
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Without an adapter the device has no Bluetooth at all, so the screen closes. The return
        // keeps the rest of onCreate from wiring views that would never be used.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "此设备不支持蓝牙", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // 获取控件引用
        mlvBTDevice = findViewById(R.id.lvBTDevices);
        mbtnRefresh = findViewById(R.id.refresh);
        mprgBar = findViewById(R.id.progress_bar);
        mtvEmptyHint = findViewById(R.id.tv_empty_hint);  // 空列表提示

        mlvBTDevice.setOnItemClickListener(new ItemClickEvent());
        mprgBar.setVisibility(View.GONE);

        // 初始化列表和数据
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        mlvBTDevice.setAdapter(mLeDeviceListAdapter);
        // Starts empty so getIsP has a set to check before initBluetooth replaces it with the
        // bonded devices.
        pairedDevices = new HashSet<BluetoothDevice>();

        // 初始化显示空提示
        showEmptyHint(true);

        // 刷新按钮：触发扫描
        mbtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查权限后启动扫描
                startScanWithPermissionCheck();
            }
        });

        // 返回按钮：关闭页面
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // UUID配置按钮：打开UUID配置对话框
        findViewById(R.id.btn_uuid_config).setOnClickListener(v -> showUuidConfigDialog());

        // 加载保存的UUID配置（在弹窗中修改）
        bleUUID = Read_LastUUID();
    }

    /**
     * 显示或隐藏空列表提示
     */
    private void showEmptyHint(boolean show) {
        if (mtvEmptyHint != null) {
            mtvEmptyHint.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 检查权限并启动扫描
     */
    private void startScanWithPermissionCheck() {
        // 检查蓝牙权限
        if (PermissionHelper.hasBluetoothPermission(this)) {
            // 已有权限，启动扫描
            initBluetoothAndScan();
        } else {
            // 请求蓝牙权限
            PermissionHelper.requestBluetoothPermission(this);
        }
    }

    /**
     * 初始化蓝牙并启动扫描
     */
    private void initBluetoothAndScan() {
        // 检查蓝牙是否启用
        if (!mBluetoothAdapter.isEnabled()) {
            // With Bluetooth off, scanning waits. onActivityResult for REQUEST_ENABLE_BT calls
            // this method again once the user agrees.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return; // 等待用户开启蓝牙
        }

        // 初始化蓝牙广播接收
        initBluetooth();

        // 清空列表
        if (mLeDeviceListAdapter != null) {
            // All four adapter lists are emptied before each scan, so a rescan shows only devices
            // reported in this round.
            mLeDeviceListAdapter.clear();
            mLeDeviceListAdapter.notifyDataSetChanged();
        }
        // 隐藏空提示
        showEmptyHint(false);

        // 启动扫描
        if (!mScanning) {
            // Skips the start while a scan is already running. ScanLeDevice also returns early in
            // that case.
            ScanLeDevice(true);
        }
    }

    /**
     * Name: initBluetooth</br>
     * Description: 初始化蓝牙连接</br>
     */
    private boolean mReceiverRegistered = false;
    /**
     * Registers the discovery receiver and loads bonded devices only on the first successful pass.
     * Because of the flag, every later scan skips both steps, and pairedDevices keeps the bonded
     * set read at that first scan.
     */
    private void initBluetooth() {
        if (mReceiverRegistered) return;  // 防止重复注册
        try {
            // 注册发现设备的广播接收器
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            registerReceiver(mReceiver, filter);

            // 注册发现完成的广播接收器
            IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // The same receiver is registered for both actions. A single unregisterReceiver in
            // onDestroy removes both registrations.
            registerReceiver(mReceiver, filter2);

            mReceiverRegistered = true;

            pairedDevices = mBluetoothAdapter.getBondedDevices();
            // A null set is replaced by an empty one so getIsP can call size() on it.
            if (pairedDevices == null) {
                pairedDevices = new HashSet<BluetoothDevice>();
            }
        } catch (Exception e) {
            // If registration throws before the flag is set, mReceiverRegistered stays false and
            // the next scan tries again.
            e.printStackTrace();
        }
    }

    /**
     * Name: onResume</br>
     * Description: 当活动恢复调用此方法</br>
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Name: onPause</br>
     * Description: 当活动暂停时调用此方法</br>
     *
     * @return void</br>
     */
    @Override
    protected void onPause() {
        // Leaving the screen stops the LE scan and drops the pending timeout, and it restores the
        // refresh button state.
        if(mScanning){
            this.ScanLeDevice(false);
        }
        super.onPause();
    }

    /**
     * Name: onDestroy</br>
     * Description: 当活动销毁的时候调用此方法</br>
     *
     * @return void</br>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止蓝牙扫描
        if (mBluetoothAdapter != null && PermissionHelper.hasBluetoothPermission(this)) {
            try {
                mBluetoothAdapter.cancelDiscovery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 安全注销广播接收器
        if (mReceiverRegistered) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name: ScanLeDevice</br>
     * Description: 蓝牙搜索方法</br>
     *
     */
    private void ScanLeDevice(final boolean enable) {
        // Every call first clears any queued timeout, so mStopLeScan is never pending more than
        // once.
        mHandler.removeCallbacks(mStopLeScan);
        if (enable) {
            // mScanning holds the current state. A call that asks for the state already in force
            // changes no scan or UI state.
            if(mScanning == enable) return;

            // The timeout stops only the LE scan. Classic discovery started below ends by itself
            // and reports through ACTION_DISCOVERY_FINISHED.
            mHandler.postDelayed(mStopLeScan, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            doDiscovery();
            //设置开始搜索的样式(进度条显示，搜索按钮消失)
            mprgBar.setVisibility(View.VISIBLE);
            mbtnRefresh.setVisibility(View.GONE);
        } else {
            if(mScanning == enable) return;

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            //设置搜索完的样式（进度条消失，搜索按钮显示）
            mprgBar.setVisibility(View.GONE);
            mbtnRefresh.setVisibility(View.VISIBLE);

            // 扫描结束后排序：NV-DEVICE优先，再按信号强度降序
            if (mLeDeviceListAdapter != null) {
                // Sorting runs once, when the LE scan ends. Devices reported afterwards by classic
                // discovery are placed by insertDevice's rule instead.
                mLeDeviceListAdapter.sortBySignalStrength();
            }

            // BLE 扫描结束后显示空提示（如果列表为空）
            if (mLeDeviceListAdapter != null && mLeDeviceListAdapter.getCount() == 0) {
                showEmptyHint(true);
            }
        }
        // Set last, so the early-return checks above compare against the state from before this
        // call.
        mScanning = enable;
    }

    /**
     * Name: doDiscovery</br>
     * Description: 经典蓝牙的搜索</br>
     *
     * @return void</br>
     */
    private void doDiscovery() {
        // If we're already discovering, stop it
        if (mBluetoothAdapter.isDiscovering()) {
            // Cancelling a running discovery before starting means each scan gets a fresh
            // discovery pass.
            mBluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Name: mReceiver</br>
     * Description: 广播接收器，接收找到的设备与搜索结束信息</br>
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 找到一个设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // RSSI arrives as a short. Bundle.getShort returns 0 when the extra is absent, and
                // getView would show that value as strong.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short Rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                String newDeviceName = device.getName();
                if (device != null && newDeviceName != null) {
                    // Only devices with a non-empty name are listed. insertDevice would also drop
                    // empty names.
                    if (newDeviceName.length() > 0) {
                        // 有设备被发现，隐藏空提示
                        showEmptyHint(false);
                        // addDevice either inserts a new row or updates the RSSI of a known
                        // device. In both cases the list is redrawn.
                        mLeDeviceListAdapter.addDevice(Rssi, device);
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 经典蓝牙搜索结束后显示空提示（如果列表为空）
                if (mLeDeviceListAdapter.getCount() == 0) {
                    showEmptyHint(true);
                }
            }
        }
    };

    /**
     * Name: LeDeviceListAdapter</br>
     * Description: 获取蓝牙设备信息的方法</br>
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * mLeDevices, mRssi, Type and paired are parallel lists: index i in each describes the
         * same device. Every insert, clear and reorder must touch all four together, or rows would
         * show another device's tag or signal.
         */
        private ArrayList<BluetoothDevice> mLeDevices;
        private ArrayList<Integer> mRssi;
        private ArrayList<String> Type;
        private ArrayList<Integer> paired;

        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<BluetoothDevice>();
            mRssi = new ArrayList<Integer>();
            Type = new ArrayList<String>();
            paired = new ArrayList<Integer>();
            mInflator = BluetoothDeviceListActivity.this.getLayoutInflater();
        }

        /**
         * Name: addDevice</br>
         * Description: 把发现的蓝牙类型加入链表方法</br>
         *
         * @param rssi   蓝牙信号质量测量</br>
         * @param device 蓝牙的相关信息</br>
         * @return none</br>
         */
        public void addDevice(int rssi, BluetoothDevice device) {
            int i;
            String newDeviceName = device.getName();

            // 过滤beacon设备：名称包含"MBeacon"则跳过
            if (newDeviceName != null && newDeviceName.contains("MBeacon")) {
                return;
            }

            String flag;
            // The tag comes only from the reported device type. It is shown in the row and passed
            // on when the device is tapped.
            switch (device.getType()) {
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    flag = "[SPP]";
                    break;
                case BluetoothDevice.DEVICE_TYPE_LE:
                    flag = "[BLE]";
                    break;
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    flag = "[SPP/BLE]";
                    break;
                default:
                    flag = "[UNKNOWN]";
                    break;
            }

            // contains and the loop below rely on BluetoothDevice equality, which compares
            // addresses. A device reported again updates only its RSSI, while its type tag and
            // paired score keep their first values.
            if (!mLeDevices.contains(device)) {
                // 根据设备名前缀插入到正确位置（不排序）
                insertDevice(device, flag, rssi, flag.equals("[SPP]")? getIsP(device):0);
            } else {
                // 更新已存在设备的 RSSI
                for (i = 0; i < mLeDevices.size(); i++) {
                    BluetoothDevice item = mLeDevices.get(i);
                    if (item.equals(device)) {
                        mRssi.set(i, rssi);
                    }
                }
            }
        }

        /**
         * 根据设备名称插入到正确位置：NV-DEVICE 开头的优先显示
         */
        private void insertDevice(BluetoothDevice device, String flag, int rssiVal, int pairedVal) {
            String name = device.getName();
            // Unnamed devices are not inserted, and all four lists stay unchanged.
            if (name == null || name.isEmpty()) return;

            int insertPos;
            // Walks from the top while names keep the NV-DEVICE prefix and inserts after that
            // leading run. For example, with [NV-DEVICE-1, NV-DEVICE-2, Phone], a new NV-DEVICE-3
            // gets insertPos 2, ahead of Phone. With an empty list, or a non-NV first row,
            // insertPos stays 0.
            if (name.startsWith("NV-DEVICE")) {
                // NV-DEVICE 开头，插在所有现有 NV-DEVICE 之后
                insertPos = 0;
                for (int i = 0; i < mLeDevices.size(); i++) {
                    BluetoothDevice item = mLeDevices.get(i);
                    String itemName = item.getName();
                    if (itemName != null && itemName.startsWith("NV-DEVICE")) {
                        insertPos = i + 1;
                    } else {
                        break;
                    }
                }
            } else {
                // 普通设备，追加到列表末尾
                insertPos = mLeDevices.size();
            }

            // The same insertPos is used for all four lists so their indexes stay aligned.
            mLeDevices.add(insertPos, device);
            Type.add(insertPos, flag);
            mRssi.add(insertPos, rssiVal);
            paired.add(insertPos, pairedVal);
        }

        /**
         * Name: getDevice</br>
         * Description: 获取链表中位置的蓝牙类</br>
         *
         * @param position 位置点</br>
         * @return 位置点对应的蓝牙类</br>
         */
        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public String getDeviceType(int position) {
            return Type.get(position);
        }

        /**
         * Name: clear</br>
         * Description: 清除链表数据</br>
         *
         * @return void 无返回</br>
         */
        public void clear() {
            mLeDevices.clear();
            paired.clear();
            mRssi.clear();
            Type.clear();
        }

        /**
         * 扫描完成后调用：强制将 NV-DEVICE 开头的设备排在最前，其余按信号强度降序
         */
        public void sortBySignalStrength() {
            int size = mLeDevices.size();
            // Zero or one device is already in order, so nothing is rebuilt or redrawn.
            if (size <= 1) return;

            // 按 NV-DEVICE 优先 + 信号强度降序排序
            Integer[] indices = new Integer[size];
            for (int i = 0; i < size; i++) indices[i] = i;

            // Arrays.sort on an object array is stable, so devices of equal rank and equal RSSI
            // keep their current order.
            Arrays.sort(indices, (a, b) -> {
                String nameA = mLeDevices.get(a).getName();
                String nameB = mLeDevices.get(b).getName();
                boolean isNvA = nameA != null && nameA.startsWith("NV-DEVICE");
                boolean isNvB = nameB != null && nameB.startsWith("NV-DEVICE");

                if (isNvA && !isNvB) return -1; // a 排前面
                if (!isNvA && isNvB) return 1;  // b 排前面
                // When both devices are the same kind, the higher RSSI comes first. For a=-50 and
                // b=-72, the result is -72-(-50) = -22, which is negative, so a sorts ahead.
                return mRssi.get(b) - mRssi.get(a); // 同类按信号降序
            });

            // 按排序结果重建列表
            ArrayList<BluetoothDevice> newDevices = new ArrayList<>();
            ArrayList<String> newType = new ArrayList<>();
            ArrayList<Integer> newRssi = new ArrayList<>();
            ArrayList<Integer> newPaired = new ArrayList<>();

            for (int idx : indices) {
                newDevices.add(mLeDevices.get(idx));
                newType.add(Type.get(idx));
                newRssi.add(mRssi.get(idx));
                newPaired.add(paired.get(idx));
            }

            mLeDevices.clear();
            mLeDevices.addAll(newDevices);
            Type.clear();
            Type.addAll(newType);
            mRssi.clear();
            mRssi.addAll(newRssi);
            paired.clear();
            paired.addAll(newPaired);

            // Included here so one call both reorders the data and redraws the list.
            notifyDataSetChanged();
        }

        /**
         * Name: getCount</br>
         * Description: 获取被发现的蓝牙个数</br>
         *
         * @return int 返回被发现的蓝牙个数</br>
         */
        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        /**
         * Name: getItem</br>
         * Description: 根据位置点返回蓝牙类</br>
         *
         * @param i 位置点</br>
         * @return object 位置点对应的蓝牙类</br>
         */
        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        /**
         * Name: getItemId</br>
         * Description: 以位置点作为ID</br>
         *
         * @param i 位置点</br>
         * @return long 返回位置点</br>
         */
        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so a row's id changes whenever sorting or insertion
            // moves it.
            return i;
        }

        /**
         * Name: getView</br>
         * Description:设置蓝牙项的view </br>
         *
         * @param i 位置点</br>
         * @param convertView 可复用的view</br>
         * @return View 返回蓝牙项的view</br>
         */
        @Override
        public View getView(int i, View convertView, ViewGroup par) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (convertView == null) {
                // 设备项采用item_bluetooth_device样式
                convertView = mInflator.inflate(R.layout.item_bluetooth_device, null);
                viewHolder = new ViewHolder();
                // 获取布局中控件的引用
                viewHolder.deviceAddress = convertView.findViewById(R.id.device_address);
                viewHolder.deviceName = convertView.findViewById(R.id.device_name);
                viewHolder.deviceRssi = convertView.findViewById(R.id.device_rssi);
                viewHolder.deviceSignal = convertView.findViewById(R.id.device_signal);
                // The holder is stored on the row, so a recycled row skips the four findViewById
                // lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            boolean isNvDevice = false;
            BluetoothDevice device = mLeDevices.get(i);
            final String deviceName = device.getName();
            if (deviceName != null && deviceName.startsWith("NV-DEVICE")) {
                isNvDevice = true;  // 标记为 NV-DEVICE
            }
            // 获取信号
            int rssi = mRssi.get(i);

            // A null or empty name shows a placeholder instead of a blank row.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText("未知设备");
            viewHolder.deviceAddress.setText(device.getAddress());
            // The device_rssi view shows the transport tag. The strength label goes to
            // device_signal below.
            viewHolder.deviceRssi.setText(Type.get(i));
            String signal;
            int color;
            // RSSI is in dBm. For example, -55 is strong, -70 medium and -85 weak. A value of
            // exactly -60 or -80 falls in the higher band.
            if (rssi >= -60) {
                signal = "强";
                color = 0xFF4CAF50;  // 绿色
            } else if (rssi >= -80) {
                signal = "中";
                color = 0xFF323246;
            } else {
                signal = "弱";
                color = 0xFF9696A0;
            }
            viewHolder.deviceSignal.setText(signal);
            viewHolder.deviceSignal.setTextColor(color);

            // 根据设备类型设置不同颜色
            if (isNvDevice) {
                // NV-DEVICE 使用醒目的绿色字体
                viewHolder.deviceName.setTextColor(0xFF4CAF50);
                viewHolder.deviceAddress.setTextColor(0xFF323246);
                viewHolder.deviceRssi.setTextColor(0xFF323246);
            } else if (paired.get(i) > 5) {
                viewHolder.deviceName.setTextColor(0xFF4682C8);
                viewHolder.deviceAddress.setTextColor(0xFF323246);
                viewHolder.deviceRssi.setTextColor(0xFF787882);
            } else {
                viewHolder.deviceName.setTextColor(0xFF323246);
                viewHolder.deviceAddress.setTextColor(0xFF787882);
                viewHolder.deviceRssi.setTextColor(0xFF9696A0);
            }
            return convertView;
        }
    }


    /**
     * Caches the four text views of one list row, attached to the row with setTag.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceRssi;
        TextView deviceSignal;
    }

    private class ItemClickEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
            if (device == null)
                return;

            // Looked up by the same position, which works only because Type is kept aligned with
            // mLeDevices.
            String deviceType = mLeDeviceListAdapter.getDeviceType(position);

            final Intent intent = new Intent(getApplicationContext(), BluetoothMainActivity.class);
            intent.putExtra(EXTRAS_DEVICE, device);
            // A classic-only device is opened over SPP; dual-mode and other devices stay on BLE.
            intent.putExtra(EXTRAS_TYPE, "[SPP]".equals(deviceType) ? deviceType : "[BLE]");

            // The three UUIDs are passed in service, RX, TX order, as last saved or defaulted,
            // whatever the device's type.
            intent.putExtra(EXTRAS_UART, bleUUID[0]);
            intent.putExtra(EXTRAS_RXI, bleUUID[1]);
            intent.putExtra(EXTRAS_TXO, bleUUID[2]);

            // 启动主窗口(并等待回应)
            startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Returns 10 when the device is in the bonded set loaded by initBluetooth and 0 otherwise. An
     * empty set returns 0 without iterating, and matching uses address equality.
     */
    public int getIsP(BluetoothDevice device){
        if(pairedDevices.size() > 0){
            Iterator<BluetoothDevice> i = pairedDevices.iterator();

            while(i.hasNext()){
                BluetoothDevice pairedDevice = i.next();
                if(pairedDevice.equals(device)){
                    return 10;
                }
            }
        }
        return 0;
    }

    /**
     * Each key falls back to its own default when it was never saved, so a partial save still
     * yields three strings.
     */
    private String[] Read_LastUUID() {
        String[] config = new String[3];
        SharedPreferences spf = getSharedPreferences("bluetooth_config", MODE_PRIVATE);
        config[0] = spf.getString("Lastuuid0", "0000FFE0-0000-1000-8000-00805F9B34FB");
        config[1] = spf.getString("Lastuuid1", "0000FFE1-0000-1000-8000-00805F9B34FB");
        config[2] = spf.getString("Lastuuid2", "0000FFE1-0000-1000-8000-00805F9B34FB");
        return config;
    }

    private void Save_UUID(String uuid0, String uuid1, String uuid2) {
        SharedPreferences.Editor editor = getSharedPreferences("bluetooth_config", MODE_PRIVATE).edit();
        editor.putString("Lastuuid0", uuid0);
        editor.putString("Lastuuid1", uuid1);
        editor.putString("Lastuuid2", uuid2);
        // commit writes synchronously, so the values are stored before the in-memory copy changes
        // and before the caller's toast appears.
        editor.commit();
        // 同步更新 bleUUID 数组
        bleUUID[0] = uuid0;
        bleUUID[1] = uuid1;
        bleUUID[2] = uuid2;
    }

    /**
     * 打开UUID配置对话框（使用Activity形式）
     */
    private void showUuidConfigDialog() {
        Intent intent = new Intent(this, UuidConfigActivity.class);
        intent.putExtra("uuid_service", bleUUID[0]);
        intent.putExtra("uuid_rx", bleUUID[1]);
        intent.putExtra("uuid_tx", bleUUID[2]);
        // The result comes back in onActivityResult under request code 999, with the same three
        // extra keys.
        startActivityForResult(intent, 999); // 使用999作为请求码
    }

    /**
     * 验证UUID格式是否正确
     */
    private boolean isValidUUID(String uuid) {
        // UUID标准格式: 8-4-4-4-12 (例如: 0000FFE0-0000-1000-8000-00805F9B34FB)
        String uuidRegex = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
        // matches needs the whole string to fit the pattern, so a surrounding space or brace makes
        // it fail.
        return uuid.matches(uuidRegex);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the Bluetooth permission request is handled here; other request codes are ignored.
        if (requestCode == PermissionHelper.REQUEST_BLUETOOTH) {
            // When permission is granted, scanning continues from the Bluetooth-enabled check, the
            // same path a refresh tap takes once permission exists.
            if (PermissionHelper.checkGrantResults(grantResults)) {
                initBluetoothAndScan();
            } else {
                String permissionName = PermissionHelper.getPermissionDescription(requestCode);
                PermissionHelper.showPermissionDeniedDialog(this,
                        "需要" + permissionName + "权限",
                        "请在设置中开启" + permissionName + "权限，否则无法扫描蓝牙设备");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent){
        super.onActivityResult(requestCode, resultCode, returnIntent);
        switch(requestCode){
            case REQUEST_ENABLE_BT:
                // If the user declines, the list stays as it was, and refresh can ask again.
                if(resultCode == RESULT_OK){
                    Toast.makeText(this, "蓝牙已启用", Toast.LENGTH_SHORT).show();
                    // 蓝牙已启用，开始扫描
                    initBluetoothAndScan();
                }else{
                    Toast.makeText(this, "蓝牙未启用，无法扫描设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case 999:
                // UUID配置对话框返回结果
                if (resultCode == RESULT_OK && returnIntent != null) {
                    String uuidService = returnIntent.getStringExtra("uuid_service");
                    String uuidRx = returnIntent.getStringExtra("uuid_rx");
                    String uuidTx = returnIntent.getStringExtra("uuid_tx");
                    if (uuidService != null && uuidRx != null && uuidTx != null) {
                        Save_UUID(uuidService, uuidRx, uuidTx);
                        Toast.makeText(this, "UUID配置已保存", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
