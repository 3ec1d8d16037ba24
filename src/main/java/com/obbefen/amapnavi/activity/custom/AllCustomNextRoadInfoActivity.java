/*
 * Runs a navigation screen with a custom overlay. The overlay shows turn, road, remaining-distance
 * and fuel text, and controls for screen capture. onCreate binds the views and computes a capture
 * rectangle, which it draws with CaptureFrameView. It also installs a static stats callback on
 * ScreenCaptureService and defers car-marker setup until the map finishes loading. Navigation and
 * location callbacks then refresh the text and marker on the UI thread. The sync button either
 * pauses, resumes or asks for screen-capture consent. The consent result comes back in
 * onActivityResult, which recomputes the same rectangle and hands it to ScreenSyncManager.
 * onDestroy detaches the stats callback if it is still this screen's.
 */
package com.obbefen.amapnavi.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.activity.custom.view.CarOverlay;
import com.obbefen.amapnavi.activity.custom.view.NextTurnTipView;
import com.obbefen.amapnavi.service.ScreenCaptureService;
import com.obbefen.amapnavi.util.RouteConfig;
import com.obbefen.amapnavi.util.ScreenSyncManager;
import com.obbefen.amapnavi.view.CaptureFrameView;

/**
 * mAMapNaviView and carOverlay come from BaseCustomActivity; carOverlay stays null until the
 * map-loaded listener below creates it.
 */
public class AllCustomNextRoadInfoActivity extends BaseCustomActivity {

    // 屏幕同步管理器
    private ScreenSyncManager screenSyncManager;
    
    // 屏幕录制权限请求码
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1001;
    
    // TextViews
    private TextView textNextRoadDistance;
    private TextView textNextRoadName;        // 下条路名
    private TextView textCurrentRoad;
    private TextView textTurnDistance;
    private TextView textRemainDistance;
    private TextView textRemainTime;
    private TextView textStartPoint;
    private TextView textEndPoint;
    private TextView textFuelPercent; // 油量百分比
    private TextView textFuelRange;   // 可行驶里程
    
    // ImageView
    private NextTurnTipView nextTurnTipView;
    private NextTurnTipView iconTurnLarge; // 大图标
    
    // 传输速率显示
    private TextView tvTransferRate;
    private TextView tvFps;
    private TextView tvConnectionStatus;
    /**
     * Held in a field so onDestroy can compare it by identity with the service's static slot.
     */
    private kotlin.jvm.functions.Function1<ScreenCaptureService.Stats, kotlin.Unit> statsCallback;
    
    // 捕获框视图
    private CaptureFrameView captureFrameView;
    
    // Mock Data
    private int mockFuelPercent = 55;
    /**
     * With 55 percent this yields 700 * 55 / 100 = 385 km in updateFuelInfo.
     */
    private int mockFullTankRange = 700; // km

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_all_custom_next_road_info_view);

        // 初始化屏幕同步管理器
        screenSyncManager = new ScreenSyncManager(this);

        mAMapNaviView = findViewById(R.id.navi_view);
        // The map view follows the activity lifecycle and receives the saved state before its map
        // is configured.
        mAMapNaviView.onCreate(savedInstanceState);

        textNextRoadDistance = findViewById(R.id.text_next_road_distance);
        textNextRoadName = findViewById(R.id.text_next_road_name);
        nextTurnTipView = findViewById(R.id.icon_next_turn_tip);
        iconTurnLarge = findViewById(R.id.icon_turn_large);
        
        textTurnDistance = findViewById(R.id.text_turn_distance);
        textRemainDistance = findViewById(R.id.text_remain_distance);
        textRemainTime = findViewById(R.id.text_remain_time);
        
        textStartPoint = findViewById(R.id.text_start_point);
        textEndPoint = findViewById(R.id.text_end_point);
        textCurrentRoad = findViewById(R.id.text_current_road);
        
        textFuelPercent = findViewById(R.id.text_fuel_percent);
        textFuelRange = findViewById(R.id.text_fuel_range);
        
        // Called after both fuel TextViews are bound; earlier, the null guards would skip both
        // updates.
        updateFuelInfo(); // 初始化油量信息

        mAMapNaviView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mAMapNaviView.getMap().getUiSettings().setScaleControlsEnabled(false);
        mAMapNaviView.getMap().getUiSettings().setCompassEnabled(false); // 隐藏指南针
        // 高德logo放在左下角
        mAMapNaviView.getMap().getUiSettings().setLogoPosition(com.amap.api.maps.AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        mAMapNaviView.getMap().getUiSettings().setLogoBottomMargin(5);
        mAMapNaviView.getMap().getUiSettings().setLogoLeftMargin(5);
        
        // 初始化捕获框视图
        captureFrameView = findViewById(R.id.capture_frame_view);
        
        // 设置捕获框大小（宽度 = 屏幕宽度 - 导航栏宽度, 高度 = 宽度 * 110/370）
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        // getRealMetrics reports the full physical display, including system bar areas, so the
        // width below spans the whole screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        
        // 获取状态栏高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform defines no such dimen, leaving the height at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        
        // 获取导航栏宽度
        int navigationBarWidth = 0;
        resourceId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        if (resourceId > 0) {
            navigationBarWidth = getResources().getDimensionPixelSize(resourceId);
        }
        
        // 如果获取不到导航栏宽度，使用默认值
        if (navigationBarWidth == 0) {
            // Fallback of 48 dp in pixels; at density 3.0 this gives 144 px.
            navigationBarWidth = (int) (48 * getResources().getDisplayMetrics().density);
        }
        
        // 捕获区域计算：
        // - X 从 0 开始
        // - Y 从状态栏底部 + 10px 偏移开始
        // - 宽度 = 屏幕宽度 - 导航栏宽度
        // - 高度 = 宽度 * 110/370
        int offsetX = 0;
        int offsetY = statusBarHeight + 10; // 状态栏高度 + 10px
        int captureWidth = screenWidth - navigationBarWidth;
        // Example: screen width 2400 and bar width 144 give width 2256 and height 2256 * 110 / 370
        // = 670.7, truncated to 670; a status bar of 72 puts Y at 82.
        int captureHeight = (int)(captureWidth * 110.0 / 370.0);
        
        android.util.Log.i("AllCustomActivity", "Screen: " + screenWidth + "x" + screenHeight);
        android.util.Log.i("AllCustomActivity", "StatusBar: " + statusBarHeight);
        android.util.Log.i("AllCustomActivity", "NavigationBar: " + navigationBarWidth);
        android.util.Log.i("AllCustomActivity", "Offset: X=" + offsetX + ", Y=" + offsetY);
        android.util.Log.i("AllCustomActivity", "Capture: " + offsetX + "," + offsetY + " " + captureWidth + "x" + captureHeight);
        // The frame drawn here uses the same formula that onActivityResult sends to the capture,
        // so the outline matches the captured area.
        captureFrameView.setFrameRegion(offsetX, offsetY, captureWidth, captureHeight);
        
        // 加载保存的框显示状态
        captureFrameView.setShowFrame(screenSyncManager.getShowFrame());
        
        // 加载并应用熄屏状态
        View hudOverlay = findViewById(R.id.hud_overlay);
        if (hudOverlay != null) {
            // 0xFF is fully opaque black; 0xCC is alpha 204 of 255, about 80 percent opacity.
            boolean isFullBlack = screenSyncManager.getHudFullBlack();
            if (isFullBlack) {
                // 完全熄屏：纯黑色
                hudOverlay.setBackgroundColor(0xFF000000);
            } else {
                // 半透明熄屏
                hudOverlay.setBackgroundColor(0xCC000000);
            }
        }
        
        // 初始化传输速率显示
        tvTransferRate = findViewById(R.id.tv_transfer_rate);
        tvFps = findViewById(R.id.tv_fps);
        tvConnectionStatus = findViewById(R.id.tv_connection_status);
        
        // 设置统计回调
        com.obbefen.amapnavi.service.ScreenCaptureService.statsCallback = statsCallback = new kotlin.jvm.functions.Function1<com.obbefen.amapnavi.service.ScreenCaptureService.Stats, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(com.obbefen.amapnavi.service.ScreenCaptureService.Stats stats) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatsUI(stats);
                    }
                });
                return kotlin.Unit.INSTANCE;
            }
        };
        
        mAMapNaviView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Runs once the map has loaded: it anchors the map at the view centre and zooms to
                // 16, then creates the car overlay that onLocationChange depends on.
                mAMapNaviView.getMap().setPointToCenter(mAMapNaviView.getWidth() / 2, mAMapNaviView.getHeight() / 2);
                mAMapNaviView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16f));
                carOverlay = new CarOverlay(AllCustomNextRoadInfoActivity.this, mAMapNaviView);
                
                // Shrink the logo after map is loaded
                shrinkMapLogo();
            }
        });
        
        // 初始化功能按钮
        initFunctionButtons();
    }
    
    /**
     * 初始化功能按钮（屏幕同步、路线设置）
     */
    private void initFunctionButtons() {
        // 屏幕同步按钮 - 点击切换暂停/播放
        View btnScreenSync = findViewById(R.id.btn_screen_sync);
        ImageView ivScreenSyncIcon = findViewById(R.id.iv_screen_sync_icon);
        btnScreenSync.setOnClickListener(v -> {
            // The manager's isServiceRunning flag chooses between pausing and resuming; the icon
            // shows the action the next tap will take.
            if (screenSyncManager.isServiceRunning) {
                // 正在运行，暂停
                screenSyncManager.pauseScreenSync();
                if (ivScreenSyncIcon != null) {
                    ivScreenSyncIcon.setImageResource(R.drawable.ic_play);
                }
            } else {
                // 未运行，检查是否可以恢复
                if (com.obbefen.amapnavi.service.ScreenCaptureService.getInstance() != null) {
                    // 恢复传输
                    android.content.Intent service = new android.content.Intent(this, ScreenCaptureService.class);
                    service.setAction("com.obbefen.amapnavi.RESUME_CAPTURE");
                    startService(service);
                    screenSyncManager.isServiceRunning = true;
                    android.widget.Toast.makeText(this, "已恢复传输", android.widget.Toast.LENGTH_SHORT).show();
                    if (ivScreenSyncIcon != null) {
                        ivScreenSyncIcon.setImageResource(R.drawable.ic_pause);
                    }
                } else {
                    // 服务不存在，需要请求权限
                    android.media.projection.MediaProjectionManager mediaProjectionManager = 
                            (android.media.projection.MediaProjectionManager) getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
                    // Without a service, a fresh MediaProjection consent is needed; its outcome
                    // returns to onActivityResult under REQUEST_CODE_SCREEN_CAPTURE.
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    startActivityForResult(captureIntent, REQUEST_CODE_SCREEN_CAPTURE);
                }
            }
        });
        
        // 路线设置按钮
        View btnRouteSetting = findViewById(R.id.btn_route_setting);
        // The start and end names edited there are read again in onResume on return.
        btnRouteSetting.setOnClickListener(v -> {
            Intent intent = new Intent(this, com.obbefen.amapnavi.activity.RouteSettingActivity.class);
            startActivity(intent);
        });
    }
    
    private String formatTime(int seconds) {
        if (seconds < 60) return seconds + "秒";
        if (seconds < 3600) return (seconds / 60) + "分钟";
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        return h + "小时" + m + "分";
    }

    /**
     * Under 1000 m shows whole metres; under 10 km shows one decimal, e.g. 2340 becomes 2.3公里;
     * from 10 km it rounds to whole km, e.g. 12600 becomes 13公里.
     */
    private String formatDistance(int meters) {
        if (meters < 1000) return meters + "米";
        float km = meters / 1000.0f;
        if (km < 10) return String.format("%.1f公里", km);
        return String.format("%.0f公里", km);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // The base class runs its handling first, even for a null NaviInfo, before this method
        // returns early.
        super.onNaviInfoUpdate(naviInfo);
        if (naviInfo == null) return;

        // All view writes are posted to the UI thread; the runnable reads the captured naviInfo
        // when it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 转向距离、转向图标和当前路名
                if (textTurnDistance != null) {
                    // This is the distance left in the current step, i.e. to the next manoeuvre,
                    // not to the destination.
                    int distance = naviInfo.getCurStepRetainDistance();
                    textTurnDistance.setText(formatDistance(distance));
                }
                if (iconTurnLarge != null) {
                    // The large turn icon takes the raw icon type; NextTurnTipView maps it to an
                    // image.
                    iconTurnLarge.setIconType(naviInfo.getIconType());
                }
                if (textCurrentRoad != null) {
                    // 当前路名为空时保留原有显示
                    String currentRoadName = naviInfo.getCurrentRoadName();
                    // An empty current road keeps the previous name on screen, unlike the
                    // next-road field, which falls back to a placeholder.
                    if (currentRoadName != null && !currentRoadName.isEmpty()) {
                        textCurrentRoad.setText(currentRoadName);
                    }
                }

                // 下一条路名
                if (textNextRoadName != null) {
                    String nextRoadName = naviInfo.getNextRoadName();
                    if (nextRoadName != null && !nextRoadName.isEmpty()) {
                        textNextRoadName.setText(nextRoadName);
                    } else {
                        textNextRoadName.setText("未知道路");
                    }
                }
                
                // 剩余距离和剩余时间
                if (textRemainDistance != null) {
                    int remainDist = naviInfo.getPathRetainDistance();
                    textRemainDistance.setText(formatDistance(remainDist));
                }
                if (textRemainTime != null) {
                    int remainTimeSec = naviInfo.getPathRetainTime();
                    // Remaining time uses the clock-style formatter, so 3725 s shows as 01:02:05.
                    textRemainTime.setText(formatTimeHMS(remainTimeSec));
                }
            }
        });
    }

    /**
     * Hours are not capped at 24; %02d only sets a minimum width, so 360000 s gives 100:00:00.
     */
    private String formatTimeHMS(int seconds) {
        return String.format("%02d:%02d:%02d",
                seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private void updateFuelInfo() {
        if (textFuelPercent != null) {
            textFuelPercent.setText(mockFuelPercent + "%");
        }
        if (textFuelRange != null) {
            // Multiplying before dividing keeps integer precision: 700 * 55 = 38500, then / 100 =
            // 385.
            int range = mockFullTankRange * mockFuelPercent / 100;
            textFuelRange.setText("可行驶 " + range + "公里");
        }
    }
    
    /**
     * 更新统计信息UI
     */
    private void updateStatsUI(com.obbefen.amapnavi.service.ScreenCaptureService.Stats stats) {
        // 更新传输速率
        if (tvTransferRate != null) {
            String rateText;
            // Rates of 1024 or more are divided by 1024 and labelled MB/s, e.g. 1536 shows 1.5
            // MB/s; smaller values keep the KB/s label.
            if (stats.getTransferRate() >= 1024) {
                rateText = String.format("%.1f MB/s", stats.getTransferRate() / 1024);
            } else {
                rateText = String.format("%.1f KB/s", stats.getTransferRate());
            }
            tvTransferRate.setText(rateText);
        }
        
        // 更新帧率
        if (tvFps != null) {
            tvFps.setText(String.format("%.1f fps", stats.getActualFps()));
        }
        
        // 更新连接状态
        if (tvConnectionStatus != null) {
            com.obbefen.amapnavi.network.TcpClient.ConnectionState state = stats.getConnectionState();
            String statusText;
            int statusColor;
            
            // Each state is matched with instanceof, so any other subtype, or a null state, falls
            // through to the grey not-connected text.
            if (state instanceof com.obbefen.amapnavi.network.TcpClient.ConnectionState.Connected) {
                statusText = "已连接";
                statusColor = 0xFF4CAF50; // 绿色
            } else if (state instanceof com.obbefen.amapnavi.network.TcpClient.ConnectionState.Connecting) {
                statusText = "连接中";
                statusColor = 0xFFFFC107; // 黄色
            } else if (state instanceof com.obbefen.amapnavi.network.TcpClient.ConnectionState.Error) {
                statusText = "错误";
                statusColor = 0xFFF44336; // 红色
            } else {
                statusText = "未连接";
                statusColor = 0xFF888888; // 灰色
            }
            
            tvConnectionStatus.setText(statusText);
            tvConnectionStatus.setTextColor(statusColor);
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Nothing is drawn until the map-loaded listener has created carOverlay; the marker takes
        // the coordinate and the location's bearing.
        if (carOverlay != null && location != null) {
            carOverlay.draw(mAMapNaviView.getMap(),
                    new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude()),
                    location.getBearing());
        }
    }
    
    /**
     * 缩小逻辑：尝试找到高德地图的Logo
     */
    private void shrinkMapLogo() {
        // 先通过Tag查找Logo，找不到则遍历视图树寻找小尺寸的ImageView
        
        try {
            // 延迟执行查找，确保View已经创建
            mAMapNaviView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 尝试通过Tag "SDK_AMAP_LOGO" 查找
                    View logo = mAMapNaviView.findViewWithTag("SDK_AMAP_LOGO");
                    if (logo != null) {
                        logo.setScaleX(0.5f);
                        logo.setScaleY(0.5f);
                    } else {
                        // 如果Tag查找失败，尝试遍历寻找ImageView
                        findAndScaleLogo(mAMapNaviView);
                    }
                }
            }, 500);
        } catch (Exception e) {
            // Only the call that posts the runnable is inside this try; the runnable itself runs
            // later, outside it.
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first and recurses into every child, including matched ones, so every
     * qualifying ImageView is halved, not just the first.
     */
    private void findAndScaleLogo(View view) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ImageView) {
                    // 检查尺寸，Logo通常很小
                    android.view.ViewGroup.LayoutParams params = child.getLayoutParams();
                    // Only explicit pixel sizes qualify: width 1 to 299 and height 1 to 99.
                    // MATCH_PARENT and WRAP_CONTENT are negative constants, so views using them
                    // are never matched.
                    if (params != null && params.width > 0 && params.width < 300 && params.height > 0 && params.height < 100) {
                        // 应该是Logo
                        child.setScaleX(0.5f);
                        child.setScaleY(0.5f);
                    }
                }
                findAndScaleLogo(child);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Other request codes are ignored; only the screen-capture consent is handled here.
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            if (screenSyncManager != null) {
                // 获取屏幕尺寸和状态栏高度
                android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                
                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                
                // 获取导航栏宽度
                int navigationBarWidth = 0;
                resourceId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
                if (resourceId > 0) {
                    navigationBarWidth = getResources().getDimensionPixelSize(resourceId);
                }
                
                if (navigationBarWidth == 0) {
                    navigationBarWidth = (int) (48 * getResources().getDisplayMetrics().density);
                }
                
                // 使用捕获框区域
                int captureOffsetX = 0;
                int captureOffsetY = statusBarHeight + 10; // 状态栏高度 + 10px
                int captureWidth = screenWidth - navigationBarWidth;
                // Same formula as in onCreate, so the captured area equals the frame the user
                // sees.
                int captureHeight = (int)(captureWidth * 110.0 / 370.0);
                
                // The result code and data are forwarded whatever the user chose; the manager
                // receives a cancelled result as well.
                screenSyncManager.handleScreenCaptureResult(
                    resultCode, 
                    data, 
                    captureOffsetX,   // X偏移
                    captureOffsetY,   // Y偏移
                    captureWidth,     // 捕获宽度
                    captureHeight     // 捕获高度
                );
                
                // 如果授权成功，更新图标为暂停
                if (resultCode == android.app.Activity.RESULT_OK) {
                    ImageView ivScreenSyncIcon = findViewById(R.id.iv_screen_sync_icon);
                    if (ivScreenSyncIcon != null) {
                        ivScreenSyncIcon.setImageResource(R.drawable.ic_pause);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载保存的起终点并显示（从路线设置返回时也更新）
        RouteConfig routeConfig = new RouteConfig(this);
        if (textStartPoint != null) {
            textStartPoint.setText("起: " + routeConfig.getStartName());
        }
        if (textEndPoint != null) {
            textEndPoint.setText("终: " + routeConfig.getEndName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static callback is cleared unless a newer screen has replaced it.
        if (ScreenCaptureService.statsCallback == statsCallback) {
            ScreenCaptureService.statsCallback = null;
        }
    }
}
