/*
 * Stores screen-sync settings in a private SharedPreferences file and drives ScreenCaptureService
 * through START_CAPTURE, RESUME_CAPTURE and STOP_CAPTURE intents, plus a direct pauseCapture call
 * on the live service instance. The expected order is: createScreenCaptureIntent, then the caller
 * launches that intent for a result and passes the outcome to handleScreenCaptureResult, which
 * starts the service with the saved host, port and FPS. If a service instance already exists,
 * createScreenCaptureIntent resumes it instead and returns an empty Intent. isServiceRunning is
 * set by these methods rather than read from the service.
 */
package com.obbefen.amapnavi.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.edit
import com.obbefen.amapnavi.service.ScreenCaptureService

/**
 * 投屏同步管理器
 *
 * 功能:
 * 1. 管理屏幕录制权限请求和启动
 * 2. 持久化配置 (服务器地址、端口、FPS)
 * 3. 权限持久化: 首次授权后可暂停/继续，无需重新授权
 * 4. 启动/暂停/停止屏幕捕获服务
 */
class ScreenSyncManager(private val context: Context) {

    companion object {
        private const val TAG = "ScreenSyncManager"

        // 配置存储
        const val PREFS_NAME = "screen_sync_prefs"
        const val KEY_SERVER_HOST = "server_host"
        const val KEY_SERVER_PORT = "server_port"
        const val KEY_SIDE_LIGHT_PORT = "side_light_port"
        const val KEY_FPS = "fps"
        const val KEY_SHOW_FRAME = "show_frame"
        const val KEY_HUD_FULL_BLACK = "hud_full_black"  // HUD 全黑模式
        const val KEY_GESTURE_OSC_ENABLED = "gesture_osc_enabled"  // 手势识别 OSC 开关

        // 默认值
        const val DEFAULT_HOST = "192.168.50.1"
        const val DEFAULT_PORT = 2345       // 投屏视频端口
        const val DEFAULT_SIDE_LIGHT_PORT = 2346  // 侧灯控制端口
        const val DEFAULT_FPS = 15
    }

    /**
     * Getters read this file on every call, so values saved by saveServerConfig reach the next
     * handleScreenCaptureResult without recreating the manager.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val mediaProjectionManager: MediaProjectionManager =
        context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

    @JvmField
    var isServiceRunning = false

    // ==================== 配置管理 ====================

    fun getServerHost(): String = sharedPreferences.getString(KEY_SERVER_HOST, DEFAULT_HOST) ?: DEFAULT_HOST

    /**
     * Ports and FPS are returned as stored, with no range check here, so whatever int was saved is
     * what the service receives.
     */
    fun getServerPort(): Int = sharedPreferences.getInt(KEY_SERVER_PORT, DEFAULT_PORT)

    fun getSideLightPort(): Int = sharedPreferences.getInt(KEY_SIDE_LIGHT_PORT, DEFAULT_SIDE_LIGHT_PORT)

    fun getFps(): Int = sharedPreferences.getInt(KEY_FPS, DEFAULT_FPS)

    /**
     * Frame display defaults to off when never saved, while HUD full black defaults to on.
     */
    fun getShowFrame(): Boolean = sharedPreferences.getBoolean(KEY_SHOW_FRAME, false)

    /**
     * The core-ktx edit block commits with apply() by default, so later getters see the new value
     * at once while the disk write finishes in the background.
     */
    fun saveShowFrame(showFrame: Boolean) {
        sharedPreferences.edit {
            putBoolean(KEY_SHOW_FRAME, showFrame)
        }
        Log.i(TAG, "Show frame config saved: $showFrame")
    }

    /**
     * 获取 HUD 全黑模式设置
     */
    fun getHudFullBlack(): Boolean = sharedPreferences.getBoolean(KEY_HUD_FULL_BLACK, true)

    /**
     * 保存 HUD 全黑模式设置
     */
    fun saveHudFullBlack(fullBlack: Boolean) {
        sharedPreferences.edit {
            putBoolean(KEY_HUD_FULL_BLACK, fullBlack)
        }
        Log.i(TAG, "HUD full black config saved: $fullBlack")
    }

    /**
     * 获取手势识别 OSC 开关状态
     * @return true=开启 OSC 服务, false=关闭 OSC 服务
     */
    fun getGestureOscEnabled(): Boolean = sharedPreferences.getBoolean(KEY_GESTURE_OSC_ENABLED, false)

    /**
     * 保存手势识别 OSC 开关状态
     */
    fun saveGestureOscEnabled(enabled: Boolean) {
        sharedPreferences.edit {
            putBoolean(KEY_GESTURE_OSC_ENABLED, enabled)
        }
        Log.i(TAG, "Gesture OSC enabled config saved: $enabled")
    }

    /**
     * 保存服务器配置
     */
    fun saveServerConfig(host: String, port: Int, sideLightPort: Int, fps: Int) {
        // All four values go into one edit and are applied together, so a caller changing only the
        // FPS must still pass the current host and ports.
        sharedPreferences.edit {
            putString(KEY_SERVER_HOST, host)
            putInt(KEY_SERVER_PORT, port)
            putInt(KEY_SIDE_LIGHT_PORT, sideLightPort)
            putInt(KEY_FPS, fps)
        }
        Log.i(TAG, "Server config saved: $host:$port, SideLight=$sideLightPort, FPS=$fps")
    }

    // ==================== 屏幕截取服务控制 ====================

    /**
     * 创建屏幕捕获权限请求 Intent
     * 注意: 若服务已在运行，则直接恢复采集并返回空 Intent
     */
    fun createScreenCaptureIntent(): Intent {
        // 检查服务是否已经在运行
        if (ScreenCaptureService.getInstance() != null) {
            // 服务已运行，只需恢复采集，不需要新的权限授权
            Log.i(TAG, "Service already running, resuming capture...")

            // 发送恢复采集的 Intent
            val resumeIntent = Intent(context, ScreenCaptureService::class.java).apply {
                // This path requests no new user consent and relies on the running service
                // handling RESUME_CAPTURE.
                action = "com.obbefen.amapnavi.RESUME_CAPTURE"
            }
            context.startService(resumeIntent)
            isServiceRunning = true

            Toast.makeText(context, "已恢复传输（无需重新授权）", Toast.LENGTH_SHORT).show()
            // The returned Intent has no action or component, so it is not a permission request.
            // Callers tell this case apart, for example by checking
            // ScreenCaptureService.getInstance() before launching it.
            return Intent()
        }
        // On API 34 and above, createConfigForUserChoice lets the user choose in the consent
        // dialog between sharing the whole screen and a single app. Older versions use the plain
        // request.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val config = MediaProjectionConfig.createConfigForUserChoice()
            mediaProjectionManager.createScreenCaptureIntent(config)
        } else {
            mediaProjectionManager.createScreenCaptureIntent()
        }
    }

    /**
     * 暂停屏幕捕获 (保留权限数据)
     */
    fun pauseScreenSync() {
        // Pausing goes through the live instance rather than an intent, so it only has an effect
        // while the service exists in this process. The granted projection is kept, so
        // createScreenCaptureIntent can later resume it.
        val instance = ScreenCaptureService.getInstance()
        if (instance != null) {
            instance.pauseCapture()
            isServiceRunning = false
            Toast.makeText(context, "传输已暂停（权限保留）", Toast.LENGTH_SHORT).show()
        } else {
            Log.w(TAG, "Service not running, cannot pause")
            // The flag is cleared even when there is no service, so the UI falls back to the
            // stopped state.
            isServiceRunning = false
        }
    }

    /**
     * 停止屏幕捕获服务
     */
    fun stopScreenSync() {
        val intent = Intent(context, ScreenCaptureService::class.java).apply {
            action = "com.obbefen.amapnavi.STOP_CAPTURE"
        }
        context.startService(intent)
        // The flag and toast change right away, without waiting for the service to act on
        // STOP_CAPTURE.
        isServiceRunning = false
        Toast.makeText(context, "屏幕同步已停止", Toast.LENGTH_SHORT).show()
    }

    /**
     * 处理屏幕捕获权限结果并启动服务
     * @param videoX 视频区域 X 坐标
     * @param videoY 视频区域 Y 坐标
     * @param videoWidth 视频区域宽度
     * @param videoHeight 视频区域高度
     */
    fun handleScreenCaptureResult(
        resultCode: Int, 
        data: Intent?,
        videoX: Int = 0,
        videoY: Int = 0,
        videoWidth: Int = 1920,
        videoHeight: Int = 720
    ) {
        // A cancelled consent dialog gives a non-OK code or null data, which falls to the else
        // branch without starting anything.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Log.i(TAG, "=== Starting service with config: Host=${getServerHost()}, Port=${getServerPort()}, FPS=${getFps()} ===")
            Log.i(TAG, "=== Video region: ($videoX, $videoY) ${videoWidth}x${videoHeight} ===")
            try {
                val serviceIntent = Intent(context, ScreenCaptureService::class.java).apply {
                    action = "com.obbefen.amapnavi.START_CAPTURE"
                    putExtra("result_code", resultCode)
                    // MediaProjectionManager.getMediaProjection takes both the result code and
                    // this data Intent, so both are forwarded unchanged.
                    putExtra("data", data)
                    // Host, port and FPS are read at this moment, so newly saved values take
                    // effect on the next start, not on a service that is already running.
                    putExtra("fps", getFps())
                    putExtra("server_host", getServerHost())
                    putExtra("server_port", getServerPort())
                    // 传递视频区域坐标和尺寸
                    putExtra("video_x", videoX)
                    putExtra("video_y", videoY)
                    putExtra("video_width", videoWidth)
                    putExtra("video_height", videoHeight)
                }

                // From API 26, startForegroundService is used, and the service must then call
                // startForeground promptly or the system stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
                isServiceRunning = true
                Toast.makeText(context, "屏幕截取服务已启动", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start service: ${e.message}", e)
                isServiceRunning = false

                // The exception is matched by class name, which catches
                // ForegroundServiceStartNotAllowedException without referring to a class that only
                // exists on API 31 and above.
                val msg = if (e.javaClass.simpleName.contains("ForegroundServiceStartNotAllowed"))
                    "无法启动服务：请确保应用在前台运行" else "启动服务失败：${e.message}"
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, "需要屏幕录制权限才能运行", Toast.LENGTH_SHORT).show()
        }
    }
}
