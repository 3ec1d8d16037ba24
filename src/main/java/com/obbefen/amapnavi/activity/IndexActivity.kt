/*
 * Runs the main screen: buttons open other screens, dialogs and side-light network commands, and
 * the front camera watches for a hand in the background. While the screen is resumed, a CameraX
 * image analysis on the front camera passes each frame through handleCameraFrame to HandDetector.
 * Its callbacks either show a live hold timer or, once a hand is held, open the gesture-control
 * screen. Dialogs read and write settings through ScreenSyncManager, whose host and side-light
 * port feed every file-list, play, delete, turn-signal and upload request. Those requests run as
 * coroutines in a main-thread scope that onDestroy cancels, along with the timer, the detector and
 * the camera executor.
 */
package com.obbefen.amapnavi.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.obbefen.amapnavi.R
import com.obbefen.amapnavi.activity.custom.AllCustomNextRoadInfoActivity
import com.obbefen.amapnavi.bluetooth.BluetoothDeviceListActivity
import com.obbefen.amapnavi.databinding.ActivityIndexBinding
import com.obbefen.amapnavi.databinding.DialogAboutBinding
import com.obbefen.amapnavi.databinding.DialogFileListBinding
import com.obbefen.amapnavi.databinding.DialogFileNameInputBinding
import com.obbefen.amapnavi.databinding.DialogProgressBinding
import com.obbefen.amapnavi.databinding.DialogScreenSyncConfigBinding
import com.obbefen.amapnavi.databinding.DialogWifiConfigBinding
import com.obbefen.amapnavi.gesture.HandDetector
import com.obbefen.amapnavi.network.DualNetworkManager
import com.obbefen.amapnavi.network.PlayFileClient
import com.obbefen.amapnavi.service.ScreenCaptureService
import com.obbefen.amapnavi.util.FileOperationHelper
import com.obbefen.amapnavi.util.ScreenSyncManager
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 主界面
 *
 * 功能入口: HUD导航、地图导航、手势控制、蓝牙配置、扫码配置、关于
 * 侧灯文件列表(播放/删除)、转向灯信号、文件上传、投屏设置
 * 前置摄像头检测到手停留3秒后进入手势控制
 */
class IndexActivity : AppCompatActivity(), HandDetector.HandDetectListener {

    companion object {
        private const val TAG = "IndexActivity"
        /**
         * The camera is not started from the permission result; after the prompt closes, onResume
         * checks the permission again and starts the camera if it was granted.
         */
        private const val REQUEST_CAMERA = 100
        /**
         * Lets onActivityResult tell the upload file picker's result apart from any other result.
         */
        private const val REQUEST_PICK_FILE = 101
    }

    private lateinit var binding: ActivityIndexBinding
    private lateinit var screenSyncManager: ScreenSyncManager
    private lateinit var dualNetworkManager: DualNetworkManager
    /**
     * Scope for network calls made from buttons and dialogs. SupervisorJob keeps one failed child
     * from cancelling its siblings, and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Drives the repeating hold-timer runnable on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 手部停留检测
    private lateinit var handDetector: HandDetector
    /**
     * Analyzer frames are handled one at a time on this thread, away from the UI thread; onDestroy
     * shuts it down.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    /**
     * Stays null until the provider future completes; onPause uses it to unbind the camera.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Reschedules itself every 200 ms until hideHandUi or onDestroy removes it. Integer division
     * shows whole seconds, so a hold of 2,800 ms reads "2秒".
     */
    private val handTimerRunnable = object : Runnable {
        override fun run() {
            val seconds = handDetector.getHandHoldDuration() / 1000
            binding.tvHandTimer.text = "${seconds}秒"
            mainHandler.postDelayed(this, 200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndexBinding.inflate(layoutInflater)
        setContentView(binding.root)

        screenSyncManager = ScreenSyncManager(this)

        // 双网络: 投屏和侧灯命令走WiFi，导航走蜂窝网络
        dualNetworkManager = DualNetworkManager.getInstance(this)
        dualNetworkManager.initialize()

        binding.btnHud.setOnClickListener { startActivity(Intent(this, HudDisplayActivity::class.java)) }
        binding.btnMap.setOnClickListener { startActivity(Intent(this, AllCustomNextRoadInfoActivity::class.java)) }
        binding.btnGestureControl.setOnClickListener { startActivity(Intent(this, GestureControlActivity::class.java)) }
        binding.btnBluetoothConfig.setOnClickListener { startActivity(Intent(this, BluetoothDeviceListActivity::class.java)) }
        binding.btnQrScan.setOnClickListener { startActivity(Intent(this, QrScanActivity::class.java)) }
        binding.btnAbout.setOnClickListener { showAboutDialog() }
        binding.btnWifiConfig.setOnClickListener { showWifiConfigDialog() }
        binding.btnLeftLight.setOnClickListener { showFileListDialog("left") }
        binding.btnRightLight.setOnClickListener { showFileListDialog("right") }
        binding.btnLeftTurn.setOnClickListener { sendTurnSignal("left") }
        binding.btnRightTurn.setOnClickListener { sendTurnSignal("right") }

        // Starts with the hand icon and timer hidden; they appear only after a detection callback.
        hideHandUi()
        handDetector = HandDetector(this, this)
        // Only asks for permission here; onResume starts the camera once permission exists.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with unbindAll in onPause, so the camera is bound again each time the screen
        // comes back.
        if (hasCameraPermission()) startCamera()
    }

    override fun onPause() {
        super.onPause()
        // 手势控制页面需要使用摄像头
        cameraProvider?.unbindAll()
        // Reset together with hiding the hand UI, so no icon or timer from before the pause is
        // still on screen on return.
        handDetector.reset()
        hideHandUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        // Stops the timer chain so it does not keep posting after destruction.
        mainHandler.removeCallbacks(handTimerRunnable)
        handDetector.release()
        cameraExecutor.shutdown()
        // 同屏服务仍在推流时保留 WiFi 绑定，供其重连使用
        if (ScreenCaptureService.getInstance() == null) dualNetworkManager.release()
    }

    /**
     * Checked in onCreate to decide whether to prompt, and in onResume to decide whether to start
     * the camera.
     */
    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    // ==================== 手部停留检测 ====================

    private fun startCamera() {
        // The provider arrives asynchronously, and the listener runs on the main executor.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            try {
                val provider = future.get()
                // Stored before the state check so that onPause can still reach it.
                cameraProvider = provider
                // 获取期间页面可能已暂停
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@addListener
                // KEEP_ONLY_LATEST drops frames that arrive while one is still being analysed, so
                // the detector sees the newest frame rather than a backlog.
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(cameraExecutor) { imageProxy ->
                    try {
                        handleCameraFrame(imageProxy.toBitmap())
                    } catch (e: Exception) {
                        Log.e(TAG, "图像处理失败: ${e.message}")
                    } finally {
                        // Closing in finally releases the frame even when conversion or detection
                        // throws; CameraX delivers no further frames until each one is closed.
                        imageProxy.close()
                    }
                }
                // Clearing earlier bindings first stops repeated onResume calls from stacking use
                // cases on the same camera.
                provider.unbindAll()
                // Binds analysis only, with no preview, to this activity's lifecycle.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, analysis)
            } catch (e: Exception) {
                // On failure the error is only logged, and hand detection stays off until the next
                // resume.
                Log.e(TAG, "相机启动失败: ${e.message}")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 处理一帧前置摄像头画面 (相机线程或测试直接调用)
     */
    fun handleCameraFrame(bitmap: Bitmap) {
        // Runs on the camera executor when called from the analyzer.
        handDetector.processFrame(bitmap)
    }

    /**
     * Detector callbacks may arrive off the main thread, which is why each one is wrapped in
     * runOnUiThread. isLeft is not used here.
     */
    override fun onHandDetected(isLeft: Boolean) {
        runOnUiThread {
            binding.ivHandIcon.visibility = View.VISIBLE
            binding.tvHandTimer.visibility = View.VISIBLE
            // Removing the pending runnable before running it restarts the display at once and
            // keeps a single postDelayed chain. Without this, each detection would add another
            // chain.
            mainHandler.removeCallbacks(handTimerRunnable)
            handTimerRunnable.run()
        }
    }

    override fun onHandLost() {
        runOnUiThread { hideHandUi() }
    }

    /**
     * Opening the gesture screen pauses this one, and onPause then unbinds the camera.
     */
    override fun onHandHeld(isLeft: Boolean) {
        runOnUiThread {
            Log.d(TAG, "手停留3秒，进入手势控制")
            startActivity(Intent(this, GestureControlActivity::class.java))
        }
    }

    private fun hideHandUi() {
        // Stops the refresh chain as well as hiding the views.
        mainHandler.removeCallbacks(handTimerRunnable)
        binding.ivHandIcon.visibility = View.GONE
        binding.tvHandTimer.visibility = View.GONE
    }

    // ==================== 对话框 ====================

    private fun showDialog(view: View): Dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        show()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private fun showAboutDialog() {
        val b = DialogAboutBinding.inflate(layoutInflater)
        val dialog = showDialog(b.root)
        b.btnConfirm.setOnClickListener { dialog.dismiss() }
    }

    private fun showWifiConfigDialog() {
        val b = DialogWifiConfigBinding.inflate(layoutInflater)
        val dialog = showDialog(b.root)
        b.btnClose.setOnClickListener { dialog.dismiss() }
        // Each action closes this dialog before opening the next one.
        b.btnScreenSyncSettings.setOnClickListener {
            dialog.dismiss()
            showScreenSyncConfigDialog()
        }
        b.btnUploadFile.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            // The picked file comes back through onActivityResult under REQUEST_PICK_FILE.
            startActivityForResult(Intent.createChooser(intent, "选择要上传的文件"), REQUEST_PICK_FILE)
        }
    }

    private fun showScreenSyncConfigDialog() {
        val b = DialogScreenSyncConfigBinding.inflate(layoutInflater)
        // Fills the fields and radio groups from the stored values before showing the dialog.
        b.etServerHost.setText(screenSyncManager.getServerHost())
        b.etServerPort.setText(screenSyncManager.getServerPort().toString())
        b.etFps.setText(screenSyncManager.getFps().toString())
        b.rgShowFrame.check(if (screenSyncManager.getShowFrame()) b.rbFrameOn.id else b.rbFrameOff.id)
        b.rgHudBackground.check(
            if (screenSyncManager.getHudFullBlack()) b.rbHudFullBlack.id else b.rbHudSemiTransparent.id)
        b.rgGestureOsc.check(
            if (screenSyncManager.getGestureOscEnabled()) b.rbGestureOscOn.id else b.rbGestureOscOff.id)
        val dialog = showDialog(b.root)
        b.btnCancel.setOnClickListener { dialog.dismiss() }
        b.btnSave.setOnClickListener {
            val host = b.etServerHost.text.toString().trim()
            val port = b.etServerPort.text.toString().trim().toIntOrNull()
            val fps = b.etFps.text.toString().trim().toIntOrNull()
            // Checks run in order, and the first failure shows a toast and leaves the dialog open.
            // For example, port "70000" fails the range check, and fps "0" or "abc" fails the
            // frame-rate check.
            when {
                host.isEmpty() -> toast("服务器地址不能为空")
                port == null || port !in 1..65535 -> toast("端口无效，请输入 1-65535")
                fps == null || fps !in 1..60 -> toast("帧率无效，请输入 1-60")
                else -> {
                    // The side-light port has no field in this dialog, so its stored value is
                    // passed back unchanged.
                    screenSyncManager.saveServerConfig(host, port, screenSyncManager.getSideLightPort(), fps)
                    screenSyncManager.saveShowFrame(b.rbFrameOn.isChecked)
                    screenSyncManager.saveHudFullBlack(b.rbHudFullBlack.isChecked)
                    screenSyncManager.saveGestureOscEnabled(b.rbGestureOscOn.isChecked)
                    toast("投屏设置已保存")
                    dialog.dismiss()
                }
            }
        }
    }

    // ==================== 侧灯文件 ====================

    private fun host() = screenSyncManager.getServerHost()

    /**
     * Like host(), this is read on every request, so settings saved in the dialog apply to the
     * next command without reopening anything.
     */
    private fun port() = screenSyncManager.getSideLightPort()

    private fun showFileListDialog(side: String) {
        val b = DialogFileListBinding.inflate(layoutInflater)
        // Any side other than "left" gets the right-light title; the same side string goes to the
        // play command.
        b.tvDialogTitle.text = if (side == "left") "左侧灯文件" else "右侧灯文件"
        val dialog = showDialog(b.root)
        b.btnClose.setOnClickListener { dialog.dismiss() }
        // Items are Strings because loadFileList builds the adapter from the returned file names.
        b.lvFiles.setOnItemClickListener { parent, _, position, _ ->
            val name = parent.getItemAtPosition(position) as String
            // The scope uses Dispatchers.Main, so the toast after the call runs on the UI thread.
            scope.launch {
                val ok = FileOperationHelper.sendPlayCommand(this@IndexActivity, host(), port(), side, name)
                toast(if (ok) "播放: $name" else "播放失败: $name")
            }
        }
        b.lvFiles.setOnItemLongClickListener { parent, _, position, _ ->
            val name = parent.getItemAtPosition(position) as String
            AlertDialog.Builder(this)
                .setTitle("删除文件")
                .setMessage("确定删除 $name 吗？")
                .setPositiveButton("删除") { _, _ ->
                    scope.launch {
                        val ok = PlayFileClient(this@IndexActivity, host(), port()).sendDeleteCommand(name)
                        toast(if (ok) "已删除: $name" else "删除失败: $name")
                        // The list is reloaded whatever the delete result, so the dialog shows the
                        // server's current files.
                        loadFileList(b)
                    }
                }
                .setNegativeButton("取消", null)
                .show()
            // Returning true consumes the long press, so no item click (play) follows it.
            true
        }
        loadFileList(b)
    }

    private fun loadFileList(b: DialogFileListBinding) {
        // Shows only the spinner while loading; after that, exactly one of the list or the message
        // view becomes visible.
        b.pbLoading.visibility = View.VISIBLE
        b.lvFiles.visibility = View.GONE
        b.tvEmpty.visibility = View.GONE
        scope.launch {
            try {
                val files = FileOperationHelper.getFileList(this@IndexActivity, host(), port())
                b.lvFiles.adapter = ArrayAdapter(this@IndexActivity, R.layout.item_file_list, android.R.id.text1, files)
                if (files.isEmpty()) {
                    b.tvEmpty.text = "暂无文件"
                    b.tvEmpty.visibility = View.VISIBLE
                } else {
                    b.lvFiles.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取文件列表失败: ${e.message}")
                b.tvEmpty.text = "加载失败: ${e.message}"
                b.tvEmpty.visibility = View.VISIBLE
            } finally {
                // Runs after success, an empty list or an exception alike, so the spinner never
                // stays up once the call ends.
                b.pbLoading.visibility = View.GONE
            }
        }
    }

    private fun sendTurnSignal(side: String) {
        // Any side other than "left" is labelled as a right turn in the toast.
        val label = if (side == "left") "左转" else "右转"
        scope.launch {
            val ok = FileOperationHelper.sendTurnSignal(this@IndexActivity, host(), port(), side)
            toast(if (ok) "${label}信号已发送" else "${label}信号发送失败")
        }
    }

    // ==================== 文件上传 ====================

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker or a missing URI does nothing.
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && uri != null) {
            showFileNameDialog(uri)
        }
    }

    /**
     * Uses the provider's DISPLAY_NAME column and falls back to the URI's last path segment. The
     * use block closes the cursor.
     */
    private fun displayName(uri: Uri): String {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
        return name ?: uri.lastPathSegment ?: ""
    }

    private fun showFileNameDialog(uri: Uri) {
        val b = DialogFileNameInputBinding.inflate(layoutInflater)
        b.etFileName.setText(displayName(uri))
        val dialog = showDialog(b.root)
        b.btnCancel.setOnClickListener { dialog.dismiss() }
        // A blank name shows a toast and keeps the dialog open; otherwise the upload starts with
        // the edited name.
        b.btnConfirm.setOnClickListener {
            val name = b.etFileName.text.toString().trim()
            if (name.isEmpty()) {
                toast("文件名不能为空")
            } else {
                dialog.dismiss()
                uploadFile(uri, name)
            }
        }
    }

    private fun uploadFile(uri: Uri, name: String) {
        val b = DialogProgressBinding.inflate(layoutInflater)
        b.progressMessage.text = "正在上传: $name"
        b.progressBar.max = 100
        val dialog = showDialog(b.root)
        // Cannot be dismissed by the user; it closes once the upload call returns, whether or not
        // it succeeded.
        dialog.setCancelable(false)
        scope.launch {
            val ok = FileOperationHelper.uploadFile(this@IndexActivity, host(), port(), uri, name) { uploaded, total ->
                runOnUiThread {
                    // Integer percentage and KB, both truncated: 512,000 of 2,048,000 bytes shows
                    // 25% and "500 KB / 2000 KB".
                    val percent = (uploaded * 100 / total).toInt()
                    b.progressBar.progress = percent
                    b.progressPercent.text = "$percent%"
                    b.progressCount.text = "${uploaded / 1024} KB / ${total / 1024} KB"
                }
            }
            dialog.dismiss()
            toast(if (ok) "上传成功: $name" else "上传失败: $name")
        }
    }
}
