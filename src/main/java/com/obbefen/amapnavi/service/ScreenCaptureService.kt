/*
 * Runs a foreground service that mirrors the whole screen through MediaProjection into an
 * ImageReader. A coroutine loop then takes each frame, crops it to a configured region, scales it
 * to 370x110 and skips it if its sampled hash matches the previous frame. Frames that pass are
 * turned into a header-prefixed grayscale byte array and sent through TcpClient. ACTION_START must
 * arrive with a granted projection result before startCapture creates the reader, the virtual
 * display, the loop and the TCP connection. Pause and resume only flip isPaused and the
 * connection, so the projection stays alive. The loop and the stats methods share the frame and
 * byte counters, which are reported as rate, fps and connection state through the static
 * statsCallback.
 */
package com.obbefen.amapnavi.service

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.obbefen.amapnavi.R
import com.obbefen.amapnavi.activity.IndexActivity
import com.obbefen.amapnavi.network.DualNetworkManager
import com.obbefen.amapnavi.network.TcpClient
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ScreenCaptureService : Service() {
    
    /**
     * instance is set in onCreate and cleared in onDestroy, so getInstance returns null before the
     * service is created and after it is destroyed.
     */
    companion object {
        private const val TAG = "ScreenCaptureService"
        private const val CHANNEL_ID = "screen_capture_channel"
        private const val NOTIFICATION_ID = 1001

        
        const val ACTION_START = "com.obbefen.amapnavi.START_CAPTURE"
        const val ACTION_STOP = "com.obbefen.amapnavi.STOP_CAPTURE"
        const val ACTION_PAUSE = "com.obbefen.amapnavi.PAUSE_CAPTURE"
        const val ACTION_RESUME = "com.obbefen.amapnavi.RESUME_CAPTURE"
        const val EXTRA_RESULT_CODE = "result_code"

        const val EXTRA_DATA = "data"
        const val EXTRA_FPS = "fps"
        const val EXTRA_SERVER_HOST = "server_host"
        const val EXTRA_SERVER_PORT = "server_port"
        const val EXTRA_VIDEO_X = "video_x"
        const val EXTRA_VIDEO_Y = "video_y"
        const val EXTRA_VIDEO_WIDTH = "video_width"
        const val EXTRA_VIDEO_HEIGHT = "video_height"

        
        // 静态实例持有 + statsCallback
        private var instance: ScreenCaptureService? = null
        /**
         * updateStatsIfNeeded calls this from the capture coroutine on Dispatchers.Default, not
         * from the main thread, so a receiver that touches UI must switch threads itself.
         */
        @JvmField
        var statsCallback: ((Stats) -> Unit)? = null

        
        @JvmStatic
        fun getInstance(): ScreenCaptureService? = instance
        
        /**
         * At 15 fps the integer interval is 1000 / 15 = 66 ms, so the pacing actually aims at
         * about 15.15 frames per second.
         */
        private const val DEFAULT_TARGET_FPS = 15
    }
    
    // Stats 数据类（带 connectionState）
    data class Stats(
        val transferRate: Float, // KB/s
        val actualFps: Float,
        val connectionState: TcpClient.ConnectionState
    )

    
    private var mediaProjection: MediaProjection? = null
    private var imageReader: ImageReader? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var captureJob: Job? = null
    private val tcpClient = TcpClient()
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    
    var onStatsUpdate: ((Stats) -> Unit)? = null
    
    /**
     * frameCount and bytesSent count only frames that sendData accepted since lastStatsTime, and
     * updateStatsIfNeeded resets them about once a second.
     */
    private var frameCount = 0
    private var lastStatsTime = System.currentTimeMillis()
    private var bytesSent = 0L
    private var isFirstFrame = true
    private var targetFps = DEFAULT_TARGET_FPS
    private var frameIntervalMs = 1000L / targetFps
    
    // 视频区域参数
    private var videoX = 0
    private var videoY = 0
    /**
     * These defaults are replaced on every ACTION_START; missing width and height extras fall back
     * to the screen size, and each frame clamps the region to the bitmap.
     */
    private var videoWidth = 1920
    private var videoHeight = 720
    private var statusBarHeight = 0  // 状态栏高度
    
    // 目标分辨率
    private val targetWidth = 370
    private val targetHeight = 110
    
    // 屏幕尺寸
    private var screenWidth = 0
    private var screenHeight = 0
    private var screenDensity = 0
    
    // 优化选项
    private var lastFrameHash = 0
    /**
     * duplicateFramesSkipped is never reset, so the logs show the total since the service was
     * created.
     */
    private var duplicateFramesSkipped = 0
    
    // 帧协议头
    private val FRAME_HEADER = byteArrayOf(0xAA.toByte(), 0xBB.toByte(), 0xCC.toByte(), 0xDD.toByte())

    
    override fun onCreate() {
        super.onCreate()
        instance = this
        Log.d(TAG, "Service created")
        
        // 获取屏幕尺寸
        val metrics = resources.displayMetrics
        // The screen size is read only once; the reader, the virtual display and imageToBitmap all
        // depend on these values matching one another.
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        screenDensity = metrics.densityDpi
        
        // 获取状态栏高度
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is not found, so statusBarHeight stays 0; the
        // value is only used in log output.
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        
        Log.i(TAG, "Screen: ${screenWidth}x${screenHeight}, density: $screenDensity, statusBar: $statusBarHeight")
        
        // 初始化双网卡管理器
        val dualNetworkManager = DualNetworkManager.getInstance(this)
        tcpClient.setDualNetworkManager(dualNetworkManager)
        
        // 检查网络状态
        val networkState = dualNetworkManager.getNetworkState()
        Log.i(TAG, "Network state - WiFi: ${networkState.wifiConnected}, Cellular: ${networkState.cellularConnected}")
        if (!networkState.wifiConnected) {
            Log.w(TAG, "WiFi not connected! Streaming may not work properly.")
        }
        if (!networkState.cellularHasInternet) {
            Log.w(TAG, "Cellular has no internet! Navigation may not work properly.")
        }
        
        // 监听连接状态变化
        tcpClient.onConnectionStateChanged = { state ->
            updateStats(state)
        }
    }


    
    /**
     * START_NOT_STICKY keeps the system from recreating the service after it is killed, since a
     * restart would arrive without the projection result it needs.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // The service must be in the foreground with the media projection type before
                    // getMediaProjection runs on recent Android versions, so this comes first.
                    // Below O, startForeground is not called.
                    startForeground(
                        NOTIFICATION_ID,
                        createNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(NOTIFICATION_ID, createNotification())
                }
                
                val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED)
                val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(EXTRA_DATA, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Intent>(EXTRA_DATA)
                }
                targetFps = intent.getIntExtra(EXTRA_FPS, DEFAULT_TARGET_FPS)
                // Integer division sets the pacing; for example 30 fps gives 33 ms and 15 gives 66
                // ms.
                frameIntervalMs = 1000L / targetFps
                
                // 获取服务器配置并更新TcpClient
                val serverHost = intent.getStringExtra(EXTRA_SERVER_HOST)
                // The port defaults to 2345 when the extra is absent; a null host leaves the
                // TcpClient address unchanged.
                val serverPort = intent.getIntExtra(EXTRA_SERVER_PORT, 2345)
                
                // 获取视频区域参数
                videoX = intent.getIntExtra(EXTRA_VIDEO_X, 0)
                videoY = intent.getIntExtra(EXTRA_VIDEO_Y, 0)
                videoWidth = intent.getIntExtra(EXTRA_VIDEO_WIDTH, screenWidth)
                videoHeight = intent.getIntExtra(EXTRA_VIDEO_HEIGHT, screenHeight)
                if (serverHost != null) {
                    tcpClient.updateServerAddress(serverHost, serverPort)
                    Log.i(TAG, "=== TCP Server configured: $serverHost:$serverPort ===")
                } else {
                    Log.w(TAG, "=== No server host provided, using default ===")
                }
                
                Log.i(TAG, "=== Config: FPS=$targetFps, Server=$serverHost:$serverPort, VideoArea=($videoX,$videoY,$videoWidth,$videoHeight) ===")
                
                // Capture starts only with RESULT_OK and a non-null data intent; any other result
                // stops the service.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    startCapture(resultCode, data)
                } else {
                    Log.e(TAG, "Invalid result code or data")
                    stopSelf()
                }
            }
            ACTION_STOP -> {
                stopCapture()
                stopSelf()
            }
            ACTION_RESUME -> {
                // This does the same work as resumeCapture; the capture loop never stopped, so
                // clearing the flag is enough to resume sending.
                isPaused = false
                serviceScope.launch {
                    tcpClient.connect()
                }
                Log.i(TAG, "Capture resumed")
            }
            ACTION_PAUSE -> {
                // The loop keeps running while paused, but captureAndSendFrame returns before
                // acquiring an image.
                isPaused = true
                tcpClient.disconnect()
                // 注意：不要 stopCapture()，保留 MediaProjection 权限
                Log.i(TAG, "Capture paused (MediaProjection permission retained)")
            }
            else -> {
                Log.w(TAG, "Unknown action: ${intent?.action}")
            }
        }
        return START_NOT_STICKY
    }

    
    override fun onBind(intent: Intent?): IBinder? = null
    
    /**
     * stopCapture runs before serviceScope.cancel so the reader's close is attached to the capture
     * job's completion; cancelling the scope then ends any pending connect coroutines.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
        Log.d(TAG, "Service destroyed")
        stopCapture()
        serviceScope.cancel()
    }

    private fun createNotification(): Notification {
        // Creating a channel whose ID already exists does not create a duplicate, so calling this
        // on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "屏幕截取服务"
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, channelName, importance).apply {
                description = "正在截取并传输屏幕"
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
        
        val intent = Intent(this, IndexActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; tapping the
        // notification opens IndexActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )
        
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("屏幕传输中")
            .setContentText("正在以 ${DEFAULT_TARGET_FPS}fps 速度截取并传输屏幕")
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    
    /**
     * The projection, callback, reader and virtual display are set up in that order. The loop
     * starts before the TCP connection finishes, and frames for which sendData returns false are
     * not counted. Any exception stops the service.
     */
    private fun startCapture(resultCode: Int, data: Intent) {
        try {
            val mediaProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data)
            
            if (mediaProjection == null) {
                Log.e(TAG, "Failed to create MediaProjection")
                stopSelf()
                return
            }
            
            // 注册回调
            mediaProjection?.registerCallback(object : MediaProjection.Callback() {
                // The system or user ended the projection. Only the capture is torn down here; the
                // service itself keeps running until it is stopped.
                override fun onStop() {
                    Log.i(TAG, "MediaProjection stopped by system")
                    stopCapture()
                }
            }, null)
            
            // 创建 ImageReader（使用全屏分辨率）
            imageReader = ImageReader.newInstance(
                screenWidth,
                screenHeight,
                PixelFormat.RGBA_8888,
                2
            )
            
            // AUTO_MIRROR makes the virtual display mirror the default display's content into the
            // reader's surface at full screen size.
            virtualDisplay = mediaProjection?.createVirtualDisplay(
                "ScreenCapture",
                screenWidth,
                screenHeight,
                screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader?.surface,
                null,
                null
            )
            
            Log.i(TAG, "Screen capture started")
            Log.i(TAG, "Video region: ($videoX, $videoY) ${videoWidth}x${videoHeight}")
            Log.i(TAG, "Target size: ${targetWidth}x${targetHeight}")
            
            startCaptureLoop()
            
            // 异步连接TCP服务器
            Log.i(TAG, "=== Attempting to connect to TCP server ===")
            // Connecting runs in its own coroutine so a slow connect does not block capture, and
            // its exceptions are logged here.
            serviceScope.launch {
                try {
                    tcpClient.connect()
                    Log.i(TAG, "=== TCP connect call completed ===")
                } catch (e: Exception) {
                    Log.e(TAG, "=== TCP connect exception: ${e.message} ===", e)
                }
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start capture: ${e.message}", e)
            stopSelf()
        }
    }

    /**
     * Each pass sleeps only for what remains of the interval. For example, with 66 ms and a 20 ms
     * frame it delays 46 ms; a 80 ms frame gets no delay and logs a warning instead.
     */
    private fun startCaptureLoop() {
        captureJob = serviceScope.launch {
            while (isActive) {
                val frameStartTime = System.currentTimeMillis()
                
                captureAndSendFrame()
                
                val frameTime = System.currentTimeMillis() - frameStartTime
                val sleepTime = frameIntervalMs - frameTime
                
                if (sleepTime > 0) {
                    delay(sleepTime)
                } else {
                    Log.w(TAG, "Frame processing took ${frameTime}ms, exceeding target ${frameIntervalMs}ms")
                }
            }
        }
    }
    
    private var isPaused = false
    private suspend fun captureAndSendFrame() {
        if (isPaused) return
        try {
            // acquireLatestImage returns null when no new frame has arrived, such as when the
            // screen is static, and the pass ends without sending.
            val image = imageReader?.acquireLatestImage() ?: return
            
            try {
                var bitmap = imageToBitmap(image)
                
                // 裁剪到视频区域
                val croppedBitmap = try {
                    // 确保裁剪区域在有效范围内
                    val cropX = videoX.coerceIn(0, bitmap.width - 1)
                    val cropY = videoY.coerceIn(0, bitmap.height - 1)
                    val cropWidth = videoWidth.coerceIn(1, bitmap.width - cropX)
                    val cropHeight = videoHeight.coerceIn(1, bitmap.height - cropY)
                    
                    if (isFirstFrame) {
                        Log.i(TAG, "=== Screen Capture Info ===")
                        Log.i(TAG, "Full bitmap size: ${bitmap.width}x${bitmap.height}")
                        Log.i(TAG, "Crop region: X=$cropX, Y=$cropY, Size=${cropWidth}x${cropHeight}")
                        Log.i(TAG, "Video params: X=$videoX, Y=$videoY, Size=${videoWidth}x${videoHeight}")
                        Log.i(TAG, "Status bar height: $statusBarHeight")
                        isFirstFrame = false
                    }
                    
                    Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight)
                } catch (e: Exception) {
                    Log.e(TAG, "Error cropping bitmap: ${e.message}", e)
                    bitmap
                }
                
                // If cropping failed, the catch returns the original bitmap; the reference check
                // keeps it from being recycled while it is still in use.
                if (croppedBitmap != bitmap) {
                    bitmap.recycle()
                }
                
                // 缩放到目标分辨率
                val scaledBitmap = Bitmap.createScaledBitmap(
                    croppedBitmap,
                    targetWidth,
                    targetHeight,
                    true
                )
                croppedBitmap.recycle()
                
                // 检测重复帧
                val frameHash = calculateBitmapHash(scaledBitmap)
                if (frameHash == lastFrameHash) {
                    scaledBitmap.recycle()
                    duplicateFramesSkipped++
                    if (duplicateFramesSkipped % 10 == 1) {
                        Log.d(TAG, "Skipped $duplicateFramesSkipped duplicate frames")
                    }
                    return
                }
                lastFrameHash = frameHash
                
                val rawData = bitmapToGrayscaleRaw(scaledBitmap)

                scaledBitmap.recycle()
                
                // 发送数据
                val sent = tcpClient.sendData(rawData)
                if (sent) {
                    frameCount++
                    bytesSent += rawData.size
                    updateStatsIfNeeded()
                }
            } finally {
                // Closing the image in finally returns its buffer to the reader on every path,
                // including the duplicate-frame return and exceptions.
                image.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error capturing frame: ${e.message}", e)
        }
    }

    private fun imageToBitmap(image: Image): Bitmap {
        val planes = image.planes
        val buffer: ByteBuffer = planes[0].buffer
        val pixelStride = planes[0].pixelStride
        val rowStride = planes[0].rowStride
        // rowStride can be larger than pixelStride * width. For example, width 1080, pixelStride 4
        // and rowStride 4352 give a padding of 32 bytes, so the bitmap is 1080 + 8 = 1088 pixels
        // wide and copyPixelsFromBuffer consumes whole rows. The extra right-hand columns hold
        // padding bytes.
        val rowPadding = rowStride - pixelStride * screenWidth
        val bitmap = Bitmap.createBitmap(
            screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888
        )
        // The RGBA_8888 image bytes are copied straight into an ARGB_8888 bitmap, whose in-memory
        // byte order is also R, G, B, A.
        bitmap.copyPixelsFromBuffer(buffer)
        return bitmap
    }
    
    /**
     * This samples every fifth pixel in both directions, which gives 74 * 22 = 1628 samples on a
     * 370x110 bitmap. The multiply-by-31 chain wraps silently on Int overflow.
     */
    private fun calculateBitmapHash(bitmap: Bitmap): Int {
        val width = bitmap.width
        val height = bitmap.height
        var hash = 0
        
        for (y in 0 until height step 5) {
            for (x in 0 until width step 5) {
                val pixel = bitmap.getPixel(x, y)
                hash = hash * 31 + pixel
            }
        }
        
        return hash
    }
    
    /**
     * 将Bitmap转换为原始灰度图像数据（不压缩）
     * 每行最右侧25列置为黑色
     * 包含帧头标识：0xAABBCCDD
     * @return [frameHeader(4字节)] + [灰度数据]
     */
    private fun bitmapToGrayscaleRaw(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height

        // 准备灰度图像数据数组
        val pixels = IntArray(width * height)
        val grayscale = ByteArray(width * height + 4)  // 新增4字节头，实际数据为width*height字节

        // 在前4字节存入帧头标识
        System.arraycopy(FRAME_HEADER, 0, grayscale, 0, 4)
        // Pixels come out row-major, so index i sits at column i % width. At width 370, columns
        // 345 through 369 are forced to 0.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // 转换为灰度图像
        for (i in pixels.indices) {
            if (i % width >= width - 25) { // 每行最右侧25列
                grayscale[i + 4] = 0x00.toByte() // 设置为黑色
            } else {
                // 标准灰度转换公式（加权平均法）
                val pixel = pixels[i]
                // Alpha is ignored and the red, green and blue channels are weighted. For example,
                // pure red 0xFFFF0000 gives 0.299 * 255 = 76.245, stored as 76.
                val gray = (0.299 * ((pixel shr 16) and 0xFF) +
                        0.587 * ((pixel shr 8) and 0xFF) +
                        0.114 * (pixel and 0xFF)).toInt()
                grayscale[i + 4] = gray.coerceIn(0, 255).toByte()
            }
        }
        return grayscale
    }



    /**
     * This runs only after a successful send, so no periodic stats are produced while frames are
     * paused, duplicate or rejected. For example, 30000 bytes and 18 frames over 1250 ms give
     * about 23.4 KB/s and 14.4 fps.
     */
    private fun updateStatsIfNeeded() {
        val currentTime = System.currentTimeMillis()
        val elapsed = currentTime - lastStatsTime
        
        if (elapsed >= 1000) {
            val transferRate = (bytesSent / 1024f) / (elapsed / 1000f)
            val actualFps = frameCount.toFloat() / (elapsed / 1000f)
            
            if (duplicateFramesSkipped > 0) {
                Log.i(TAG, "Stats: FPS=${"%.1f".format(actualFps)}, Rate=${"%.1f".format(transferRate)}KB/s, Skipped=$duplicateFramesSkipped duplicate frames")
            }
            
            // 获取当前连接状态并更新
            val currentState = if (tcpClient.isConnectedState()) TcpClient.ConnectionState.Connected else TcpClient.ConnectionState.Disconnected
            updateStats(currentState)
            // 通过回调发送
            statsCallback?.invoke(
                Stats(transferRate, actualFps, if (tcpClient.isConnectedState()) TcpClient.ConnectionState.Connected else TcpClient.ConnectionState.Disconnected)
            )
            
            // Resetting the counters and the timestamp starts a new measurement window.
            frameCount = 0
            bytesSent = 0L
            lastStatsTime = currentTime
        }
    }
    
    /**
     * This reports the current partial window without resetting it. The elapsed > 0 check avoids
     * dividing by zero when it is called in the same millisecond the window started.
     */
    private fun updateStats(connectionState: TcpClient.ConnectionState) {
        val currentTime = System.currentTimeMillis()
        val elapsed = currentTime - lastStatsTime
        
        if (elapsed > 0) {
            val transferRate = (bytesSent / 1024f) / (elapsed / 1000f)
            val actualFps = frameCount.toFloat() / (elapsed / 1000f)
            statsCallback?.invoke(Stats(transferRate, actualFps, connectionState))
        }
    }
    
    /**
     * The loop is cancelled first so it stops acquiring images. The virtual display is released
     * before the ImageReader whose surface it renders to, and then the projection is stopped. The
     * reader is closed only once the loop has finished, since cancelling does not wait for an
     * image that is being converted.
     */
    private fun stopCapture() {
        Log.d(TAG, "Stopping capture")
        val job = captureJob
        val reader = imageReader
        job?.cancel()
        captureJob = null
        virtualDisplay?.release()
        virtualDisplay = null
        // The reader reference is captured before the field is cleared, so the completion handler
        // closes the reader that belonged to this capture.
        if (job != null) job.invokeOnCompletion { reader?.close() } else reader?.close()
        imageReader = null
        mediaProjection?.stop()
        mediaProjection = null
        tcpClient.disconnect()
    }
    
    /**
     * These are public counterparts of ACTION_PAUSE and ACTION_RESUME for callers that reach the
     * service through getInstance.
     */
    fun isPausedState(): Boolean = isPaused
    fun pauseCapture() {
        isPaused = true
        tcpClient.disconnect()
        Log.i(TAG, "Capture paused")
    }
    fun resumeCapture() {
        isPaused = false
        serviceScope.launch {
            tcpClient.connect()
        }
        Log.i(TAG, "Capture resumed")
    }
    
}
