/*
 * Shows the navigation HUD and drives it with a simulated drive between the start and end points
 * stored in RouteConfig, while letting the user mirror a strip of the screen through
 * ScreenCaptureService. onCreate sets up the AMapNavi singleton, the HUD view and the on-screen
 * capture rectangle. onResume re-reads the route and requests a route calculation every time;
 * onCalculateRouteSuccess then starts emulated navigation. The sync button pauses capture, resumes
 * it, or asks for screen-recording permission, and onActivityResult hands the result and the same
 * rectangle to ScreenSyncManager. Service statistics come back through a static callback that
 * onDestroy clears only if it is still this screen's.
 */
package com.obbefen.amapnavi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapHudView;
import com.amap.api.navi.AMapHudViewListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.network.TcpClient;
import com.obbefen.amapnavi.service.ScreenCaptureService;
import com.obbefen.amapnavi.util.RouteConfig;
import com.obbefen.amapnavi.util.ScreenSyncManager;
import com.obbefen.amapnavi.view.CaptureFrameView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HudDisplayActivity extends Activity implements AMapHudViewListener, AMapNaviListener {

	/**
	 * Stays null if AMapNavi.getInstance throws in onCreate, which is why stopNavi, onResume and
	 * onDestroy check it first.
	 */
	private AMapNavi mAMapNavi;
	private AMapHudView mAMapHudView;
	/**
	 * Reused for every route request; onResume clears both lists and adds exactly one point to
	 * each before calling calculateDriveRoute.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();

	/**
	 * The last coordinates a route was requested for; onResume compares fresh config values
	 * against these to decide whether to stop the current navigation first.
	 */
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd;
	private ScreenSyncManager screenSyncManager;
	private RouteConfig routeConfig;

	// UI控件
	private TextView tvStatus;
	private TextView tvTransferRate;
	private TextView tvFps;
	private TextView tvConnectionStatus;
	/**
	 * Kept in a field so onDestroy can check by identity whether the static
	 * ScreenCaptureService.statsCallback still points at this instance.
	 */
	private Function1<ScreenCaptureService.Stats, Unit> statsCallback;
	private CaptureFrameView captureFrameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化管理器
		screenSyncManager = new ScreenSyncManager(this);
		routeConfig = new RouteConfig(this);

		// 从配置获取起点和终点
		mNaviStart = new NaviLatLng(routeConfig.getStartLat(), routeConfig.getStartLng());
		mNaviEnd = new NaviLatLng(routeConfig.getEndLat(), routeConfig.getEndLng());
		try {
			mAMapNavi = AMapNavi.getInstance(this);
			mAMapNavi.addAMapNaviListener(this);
			// This speed is used by the emulated navigation that onCalculateRouteSuccess starts.
			mAMapNavi.setEmulatorNaviSpeed(150);
			
			// 开启电子眼播报
			mAMapNavi.getNaviSetting().setMonitorCameraEnabled(true);

			mAMapNavi.setUseInnerVoice(true);
		} catch (AMapException e) {
			e.printStackTrace();
		}
		
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_hud);

        /*初始化HUD，设置监听*/
        mAMapHudView = findViewById(R.id.hudview);
        mAMapHudView.setHudViewListener(this);
        mAMapHudView.setHudViewMode(0);
        mAMapHudView.setHudMenuEnabled(false);

        // 显示起点终点信息
        TextView tvStart = findViewById(R.id.tv_start_point);
        TextView tvEnd = findViewById(R.id.tv_end_point);
        tvStatus = findViewById(R.id.tv_status);

        // 设置起点终点文本
        tvStart.setText("起: " + routeConfig.getStartName());
        tvEnd.setText("终: " + routeConfig.getEndName());
        tvStatus.setText("计算中...");

        // 获取采集框视图
        captureFrameView = findViewById(R.id.capture_frame_view);

        // 获取屏幕尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including the areas under the status and
        // navigation bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // 获取状态栏高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, leaving the height at
        // 0.
        int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
        }

        // 获取导航键宽度（右侧）
        int navBarWidth = 0;
        int navBarResId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        if (navBarResId > 0) {
            navBarWidth = getResources().getDimensionPixelSize(navBarResId);
        }
        // 备用方案：48dp
        if (navBarWidth == 0) {
            navBarWidth = (int)(48 * getResources().getDisplayMetrics().density);
        }

        // 采集框区域计算
        int captureY = statusBarHeight + 10;     // Y从状态栏下方开始
        int captureWidth = screenWidth - navBarWidth;  // 宽度到右侧导航键前
        // The height keeps the 370:110 aspect ratio, so the region depends only on the usable
        // width.
        int captureHeight = (int)(captureWidth * 110.0 / 370.0);  // HUD 370x110

        android.util.Log.i("HudDisplayActivity", "Screen: " + screenWidth + "x" + screenHeight);
        android.util.Log.i("HudDisplayActivity", "StatusBar: " + statusBarHeight);
        android.util.Log.i("HudDisplayActivity", "NavigationBar: " + navBarWidth);
        android.util.Log.i("HudDisplayActivity", "Offset: X=0, Y=" + captureY);
        android.util.Log.i("HudDisplayActivity", "Capture: 0," + captureY + " " + captureWidth + "x" + captureHeight);

        // onActivityResult computes the same rectangle again for the capture service, so the frame
        // drawn here matches the area sent; both calculations must change together.
        captureFrameView.setFrameRegion(0, captureY, captureWidth, captureHeight);

        // 设置采集框显示状态（从配置读取）
        captureFrameView.setShowFrame(screenSyncManager.getShowFrame());

        // 初始化统计UI
        tvTransferRate = findViewById(R.id.tv_transfer_rate);
        tvFps = findViewById(R.id.tv_fps);
        tvConnectionStatus = findViewById(R.id.tv_connection_status);

        // 注册统计回调
        ScreenCaptureService.statsCallback = statsCallback = new Function1<ScreenCaptureService.Stats, Unit>() {
            @Override
            public Unit invoke(final ScreenCaptureService.Stats stats) {
                // The service may call this on a thread other than the UI thread, so the view
                // update is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatsUI(stats);
                    }
                });
                return Unit.INSTANCE;
            }
        };

        // 初始化功能按钮
        initFunctionButtons();
	}

	/**
	 * 初始化功能按钮
	 */
	private void initFunctionButtons() {
		View btnScreenSync = findViewById(R.id.btn_screen_sync);
        ImageView ivScreenSyncIcon = findViewById(R.id.iv_screen_sync_icon);
        Log.d("HudDisplayActivity", "btn_screen_sync found: " + (btnScreenSync != null));
		if (btnScreenSync != null) {
            // The click moves through three states: capture active pauses it, a paused but live
            // service resumes it, and no service means asking for permission.
            btnScreenSync.setOnClickListener(v -> {
                Log.d("HudDisplayActivity", "同屏按钮被点击");
                // isServiceRunning tracks whether capture is active; pauseScreenSync keeps the
                // service alive, so a later click takes the resume branch.
                if (screenSyncManager.isServiceRunning) {
                    // 只暂停同屏，保持 Service 运行
                    screenSyncManager.pauseScreenSync();
                    if (ivScreenSyncIcon != null) {
                        ivScreenSyncIcon.setImageResource(R.drawable.ic_play);
                    }
                } else if (ScreenCaptureService.getInstance() != null) {
                    // Service 正在运行，恢复采集
                    Intent intent = new Intent(this, ScreenCaptureService.class);
                    // The resume intent goes straight to the service, so the manager's flag is set
                    // by hand on the next lines to keep the toggle state right.
                    intent.setAction("com.obbefen.amapnavi.RESUME_CAPTURE");
                    startService(intent);
                    screenSyncManager.isServiceRunning = true;
                    Toast.makeText(this, "已恢复传输", Toast.LENGTH_SHORT).show();
                    if (ivScreenSyncIcon != null) {
                        ivScreenSyncIcon.setImageResource(R.drawable.ic_pause);
                    }
                } else {
                    // Service 未运行，请求权限启动
                    Log.d("HudDisplayActivity", "请求屏幕录制权限");
                    MediaProjectionManager mediaProjectionManager =
                            (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    // The permission result comes back in onActivityResult under
                    // REQUEST_CODE_SCREEN_CAPTURE, which starts the capture and switches the icon.
                    startActivityForResult(captureIntent, REQUEST_CODE_SCREEN_CAPTURE);
                }
            });
        } else {
            Log.e("HudDisplayActivity", "btn_screen_sync NOT FOUND!");
        }

		View btnRouteSetting = findViewById(R.id.btn_route_setting);
		// After the route setting screen closes, onResume reloads the config and recalculates the
		// route.
		btnRouteSetting.setOnClickListener(v -> {
			Intent intent = new Intent(this, RouteSettingActivity.class);
			startActivity(intent);
		});

	}

	/**
	 * 更新统计UI
	 */
	private void updateStatsUI(ScreenCaptureService.Stats stats) {
		if (tvTransferRate != null) {
			String rateText;
			// The rate is in KB/s; values of 1024 and above are divided to show MB/s, so 1536
			// shows as "1.5 MB/s" and 800 as "800.0 KB/s".
			if (stats.getTransferRate() >= 1024) {
				rateText = String.format("%.1f MB/s", stats.getTransferRate() / 1024);
			} else {
				rateText = String.format("%.1f KB/s", stats.getTransferRate());
			}
			tvTransferRate.setText(rateText);
		}

		if (tvFps != null) {
			tvFps.setText(String.format("%.1f fps", stats.getActualFps()));
		}

		if (tvConnectionStatus != null) {
			// The state is matched by subclass; any other state, null included, falls through to
			// the grey "未连接" text.
			TcpClient.ConnectionState state = stats.getConnectionState();
			if (state instanceof TcpClient.ConnectionState.Connected) {
				tvConnectionStatus.setText("已连接");
				tvConnectionStatus.setTextColor(0xFF4CAF50);
			} else if (state instanceof TcpClient.ConnectionState.Connecting) {
				tvConnectionStatus.setText("连接中");
				tvConnectionStatus.setTextColor(0xFFFFC107);
			} else if (state instanceof TcpClient.ConnectionState.Error) {
				tvConnectionStatus.setText("错误");
				tvConnectionStatus.setTextColor(0xFFF44336);
			} else {
				tvConnectionStatus.setText("未连接");
				tvConnectionStatus.setTextColor(0xFF888888);
			}
		}
	}

	@Override
	public void onHudViewCancel() {
		stopNavi();
		finish();
	}

	/**
	 * 停止导航
	 */
	private void stopNavi() {
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The HUD view needs the activity's lifecycle calls passed on; onPause and onDestroy do
		// the same.
		mAMapHudView.onResume();
		
		// 重新加载配置，获取最新的起点终点
		routeConfig = new RouteConfig(this);
		NaviLatLng newStart = new NaviLatLng(routeConfig.getStartLat(), routeConfig.getStartLng());
		NaviLatLng newEnd = new NaviLatLng(routeConfig.getEndLat(), routeConfig.getEndLng());
		
		// 检查坐标是否真的发生变化（需要已初始化）
		boolean routeChanged = false;
		// Coordinates are compared with exact double equality, so any change in a stored value
		// counts as a new route.
		if (mNaviStart == null || mNaviEnd == null) {
			routeChanged = true;
		} else if (mNaviStart.getLatitude() != newStart.getLatitude() ||
		           mNaviStart.getLongitude() != newStart.getLongitude() ||
		           mNaviEnd.getLatitude() != newEnd.getLatitude() ||
		           mNaviEnd.getLongitude() != newEnd.getLongitude()) {
			routeChanged = true;
		}
		
		// 更新为最新的起点终点
		mNaviStart = newStart;
		mNaviEnd = newEnd;
		
		// 更新UI显示
		TextView tvStart = findViewById(R.id.tv_start_point);
		TextView tvEnd = findViewById(R.id.tv_end_point);
		if (tvStart != null) {
			tvStart.setText("起: " + routeConfig.getStartName());
		}
		if (tvEnd != null) {
			tvEnd.setText("终: " + routeConfig.getEndName());
		}
		
		// Both branches request a new route. Only a changed route stops the current navigation
		// first; the success callback then starts a fresh emulated run.
		if (routeChanged && mAMapNavi != null) {
			// 路线发生变化，必须重新计算路线
			Log.d("HudDisplayActivity", "路线已变化，重新计算路线");
			
			// 先停止当前导航
			mAMapNavi.stopNavi();
			
			// 清理起点终点列表
			mStartPoints.clear();
			mEndPoints.clear();
			
			// 添加新的起点终点
			mStartPoints.add(mNaviStart);
			mEndPoints.add(mNaviEnd);
			
			// 重新计算路线
			Log.d("HudDisplayActivity", "开始计算路线: 起点=" + mNaviStart + ", 终点=" + mNaviEnd);
			// No waypoints are passed. The outcome arrives asynchronously in
			// onCalculateRouteSuccess or onCalculateRouteFailure.
			mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, 0);
		} else {
			// The route is recalculated even when unchanged, because navigation starts only from
			// the success callback.
			mStartPoints.clear();
			mEndPoints.clear();
			mStartPoints.add(mNaviStart);
			mEndPoints.add(mNaviEnd);
			
			// 即使路线未变，也需要重新计算以确保导航开始
			Log.d("HudDisplayActivity", "开始计算路线: 起点=" + mNaviStart + ", 终点=" + mNaviEnd);
			if (mAMapNavi != null) {
				mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, 0);
			} else {
				Log.e("HudDisplayActivity", "mAMapNavi 为 null，无法计算路线");
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back stops navigation and finishes, then still passes the key to super.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // 停止导航并退出
            stopNavi();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onPause() {
		super.onPause();
		mAMapHudView.onPause();
	}

	/**
	 * Links the permission request in initFunctionButtons to the check in onActivityResult.
	 */
	private static final int REQUEST_CODE_SCREEN_CAPTURE = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The rectangle is recomputed here with the same formula as in onCreate, with an explicit
		// x of 0, so the captured area matches the drawn frame.
		if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
			if (screenSyncManager != null) {
                // 获取屏幕尺寸
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // 获取状态栏高度
                int statusBarHeight = 0;
                int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarResId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
                }

                // 获取导航键宽度（右侧）
                int navBarWidth = 0;
                int navBarResId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
                if (navBarResId > 0) {
                    navBarWidth = getResources().getDimensionPixelSize(navBarResId);
                }
                // 备用方案：48dp
                if (navBarWidth == 0) {
                    navBarWidth = (int)(48 * getResources().getDisplayMetrics().density);
                }

                // 采集框区域计算
                int captureX = 0;                    // X从0开始
                int captureY = statusBarHeight + 10; // Y从状态栏下方开始
                int captureWidth = screenWidth - navBarWidth;  // 宽度到右侧导航键前
                int captureHeight = (int)(captureWidth * 110.0 / 370.0);  // HUD 370x110

                // The manager gets the result code even when permission was refused; only the icon
                // update below is limited to RESULT_OK.
                screenSyncManager.handleScreenCaptureResult(resultCode, data, captureX, captureY, captureWidth, captureHeight);

                // 同意授权后，更新按钮图标为暂停
                if (resultCode == RESULT_OK) {
                    ImageView ivScreenSyncIcon = findViewById(R.id.iv_screen_sync_icon);
                    if (ivScreenSyncIcon != null) {
                        ivScreenSyncIcon.setImageResource(R.drawable.ic_pause);
                    }
                }
			}
		}
	}

	@Override
	public void showCross(AMapNaviCross naviCross) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static callback is cleared unless a newer screen has replaced it.
		if (ScreenCaptureService.statsCallback == statsCallback) {
			ScreenCaptureService.statsCallback = null;
		}
		mAMapHudView.onDestroy();
		// The view reference is dropped after destroy, so nothing can use the released view later.
		mAMapHudView = null;
		// 释放AMapNavi资源
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
			// Destroys the shared navigation singleton after stopping it; another screen must call
			// getInstance again to get a new one.
			AMapNavi.destroy();
		}
	}

	////////////////////////////////////////Use HUD AMapNaviListener/////////////////////////////////////////////

	@Override
	public void onInitNaviSuccess() {

    }

	@Override
	public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
		// The status text is posted with runOnUiThread so the view is changed only on the UI
		// thread, whatever thread delivers this callback.
		android.util.Log.d("HudDisplayActivity", "路线计算成功，开始模拟导航");
		runOnUiThread(() -> {
			if (tvStatus != null) {
				tvStatus.setText("导航中...");
				tvStatus.setTextColor(0xFF4CAF50);
			}
		});
		// 使用模拟导航
		mAMapNavi.startNavi(2);
	}

	@Override
	public void showModeCross(AMapModelCross aMapModelCross) {

	}

	@Override
	public void hideModeCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] bytes, byte[] bytes2) {

	}

	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {

	}

	/**
	 * Left empty: navigation starts only from the AMapCalcRouteResult overload above.
	 */
	@Override
	public void onCalculateRouteSuccess(int[] ints) {

	}

	@Override
	public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        // A null result is reported as -1, so the status line shows "失败:-1".
        int errorCode = result != null ? result.getErrorCode() : -1;
		android.util.Log.e("HudDisplayActivity", "路线计算失败: " + errorCode);
		runOnUiThread(() -> {
			if (tvStatus != null) {
				tvStatus.setText("失败:" + errorCode);
				tvStatus.setTextColor(0xFFF44336);
			}
		});
	}

	/**
	 * Left empty: only the AMapCalcRouteResult overload updates the status text.
	 */
	@Override
	public void onCalculateRouteFailure(int i) {

	}

	@Override
	public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

	}

	@Override
	public void onGpsOpenStatus(boolean b) {

	}

	@Override
	public void onStartNavi(int i) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

	}

	@Override
	public void onGetNavigationText(int i, String s) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	/**
	 * Nothing happens on arrival; the screen stays open until cancelled or closed with Back.
	 */
	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int i) {

	}

	@Override
	public void onGpsSignalWeak(boolean b) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onGetNavigationText(String s) {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onPlayRing(int i) {

	}

	@Override
	public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	public void notifyParallelRoad(int i) {

	}

}
