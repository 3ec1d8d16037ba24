/*
 * Runs a full-screen page that sends front-camera frames to a gesture recognizer and turns its
 * callbacks into on-screen feedback and network commands. onCreate restores the saved per-hand
 * file indices and reads the server settings. It then starts a 200 ms countdown loop on the main
 * handler, fetches the file list asynchronously and starts the camera once permission is held. On
 * the camera executor, each frame goes YUV to JPEG to Bitmap, is mirrored and is handed to
 * GestureRecognizer, whose listener callbacks post UI work to the main thread. onHandMoving is the
 * exception: it does not post and sends OSC directly. The main thread owns the shared state: the
 * file list, the left/right indices and active flags, the debounce fields and the last time a hand
 * was seen.
 */
package com.obbefen.amapnavi.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.gesture.GestureRecognizer;
import com.obbefen.amapnavi.gesture.HandOverlayView;
import com.obbefen.amapnavi.network.OscClient;
import com.obbefen.amapnavi.network.PlayFileClientHelper;
import com.obbefen.amapnavi.util.ScreenSyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 手势感知控制页面
 * 
 * 功能：
 * - 使用CameraX捕获前置摄像头画面
 * - 进行手势识别
 * - 显示手部骨骼叠加
 * - 左手/右手分别控制轮播图
 * - 摊开手显示轮播图，握拳关闭
 * - 左右滑动切换文件，并发送播放命令到服务器
 */
public class GestureControlActivity extends AppCompatActivity 
        implements GestureRecognizer.GestureListener {
    
    private static final String TAG = "GestureControl";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult starts the camera only
     * when this code comes back granted.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Port handed to PlayFileClientHelper for both the file-list request and the play commands.
     */
    private static final int SERVER_PORT = 2346;  // 文件命令端口
    /**
     * Preference file holding each hand's last selected carousel index, so the selection survives
     * a restart of this page.
     */
    private static final String PREFS_NAME = "gesture_control_prefs";
    private static final String KEY_LEFT_INDEX = "left_file_index";
    private static final String KEY_RIGHT_INDEX = "right_file_index";
    
    // 10秒无手势后退出
    private static final long NO_HAND_TIMEOUT = 10 * 1000;  // 10秒
    // 最后5秒显示倒计时
    private static final long COUNTDOWN_START = 5 * 1000;  // 5秒
    
    // 轮播图显示防抖参数
    private static final long HAND_STABLE_DURATION = 500;    // 新手需要稳定500ms才响应
    /**
     * Once a hand is confirmed, switching the confirmation to the other hand waits until this many
     * milliseconds have passed since the last switch.
     */
    private static final long HAND_SWITCH_COOLDOWN = 1000;   // 手切换后冷却1秒才能再切换
    
    // UI组件
    private PreviewView previewView;
    /**
     * Receives the full detected hand list on every recognizer callback, whatever the debounce
     * decides.
     */
    private HandOverlayView handOverlay;
    private View handPanel;
    private View carouselContainer;  // 轮播图容器
    private TextView tvHandLabel;    // 左手/右手标签
    private TextView tvHandStatus;   // 手势状态
    private TextView tvCarouselTitle; // 轮播图标题（左灯/右灯）
    private HorizontalScrollView hsvCarousel;  // 横向滚动视图
    /**
     * Holds one card per file; child i corresponds to fileList entry i, which
     * highlightCarouselItem and scrollCarouselToCenter rely on.
     */
    private LinearLayout llCarousel;  // 轮播图卡片容器
    private TextView tvCarouselIndex;
    private TextView tvCountdown;     // 倒计时显示
    private ImageView btnClose;
    
    // 倒计时
    private long lastHandDetectedTime = 0;
    /**
     * Bound to the main looper so callbacks arriving from the camera executor can safely touch
     * views.
     */
    private android.os.Handler mainHandler;
    /**
     * Kept so onDestroy can remove the self-reposting countdown loop.
     */
    private Runnable countdownRunnable;
    
    // 手势识别
    private GestureRecognizer gestureRecognizer;
    
    // OSC 客户端（由配置开关控制）
    private OscClient oscClient;
    /**
     * Read once in onCreate; when false, oscClient is never created and onHandMoving returns
     * immediately.
     */
    private boolean gestureOscEnabled = false;
    /**
     * Used only to limit the "not initialized" warning in onHandMoving to about one per second.
     */
    private long lastOscSendTime = 0;
    /**
     * Together with oscStartTime, counts messages over a window of at least 5 s to log the send
     * rate, then both reset.
     */
    private int oscMessageCount = 0;  // OSC消息计数
    private long oscStartTime = System.currentTimeMillis();  // OSC统计起始时间
    
    // 文件命令客户端（用于发送播放命令）
    private PlayFileClientHelper playFileClient;
    /**
     * Supplies the server host and the OSC switch; both are read only in onCreate.
     */
    private ScreenSyncManager screenSyncManager;
    
    // 相机
    private ExecutorService cameraExecutor;
    
    // 文件列表
    private List<String> fileList = new ArrayList<>();
    private SharedPreferences prefs;
    
    // 左手状态（只跟踪轮播图显示，不影响位置）
    private boolean isLeftActive = false;
    /**
     * Zero-based position in fileList; restored from preferences, so it may exceed a shorter list
     * until loadFileList resets it.
     */
    private int leftFileIndex = 0;
    
    // 右手状态（只跟踪轮播图显示，不影响位置）
    private boolean isRightActive = false;
    private int rightFileIndex = 0;
    
    // 防抖状态（用于轮播图显示控制和面板扩展）
    private Boolean pendingHand = null;
    /**
     * Hand whose panel is shown; null until the first hand passes the 500 ms stability check, and
     * not cleared when hands disappear, so the same hand returning counts as no switch.
     */
    private Boolean confirmedHand = null;
    /**
     * Time of the last change of confirmedHand, compared with HAND_SWITCH_COOLDOWN.
     */
    private long lastHandSwitchTime = 0;
    /**
     * Start of the current stability timer; reset when the pending hand changes and again when a
     * switch is confirmed, so the panel's extra 1 s wait counts from the switch.
     */
    private long handFirstDetectedTime = 0;
    /**
     * Prevents showHandPanel from being called again on every frame once the panel is up.
     */
    private boolean isPanelShown = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_control);
        
        // 初始化SharedPreferences
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        // 初始化UI组件
        initViews();
        
        // 加载保存的索引
        leftFileIndex = prefs.getInt(KEY_LEFT_INDEX, 0);
        // Restored before the file list exists; loadFileList resets any index that falls outside
        // the list it receives.
        rightFileIndex = prefs.getInt(KEY_RIGHT_INDEX, 0);
        
        // 关闭按钮
        btnClose.setOnClickListener(v -> finish());
        
        // 初始化CameraX执行器
        cameraExecutor = Executors.newSingleThreadExecutor();
        // Created before the countdown checker and the callbacks start, because all of them post
        // to it.
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        
        // 初始化ScreenSyncManager获取服务器地址和配置
        screenSyncManager = new ScreenSyncManager(this);
        // The same host is used for the play-command client and the OSC client.
        String serverHost = screenSyncManager.getServerHost();
        gestureOscEnabled = screenSyncManager.getGestureOscEnabled();
        
        // 初始化手势识别器
        gestureRecognizer = new GestureRecognizer(this, this);
        
        // 初始化文件命令客户端
        playFileClient = new PlayFileClientHelper(this, serverHost, SERVER_PORT);
        
        // 初始化 OSC 客户端（如果启用）
        if (gestureOscEnabled) {
            // Stays null when OSC is disabled; onHandMoving checks the flag before touching it.
            oscClient = new OscClient(serverHost);
            Log.d(TAG, "手势感知OSC已启用，目标: " + serverHost + ":7000");
        } else {
            Log.d(TAG, "手势感知OSC已关闭");
        }
        
        // 初始化倒计时相关
        lastHandDetectedTime = System.currentTimeMillis();
        // Setting the timestamp to now first gives a full 10 s window; with its initial 0 the
        // first check would find remaining far below zero and close the page at once.
        startCountdownChecker();
        
        // 获取文件列表
        loadFileList();
        
        // 请求相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) 
                == PackageManager.PERMISSION_GRANTED) {
            // The camera starts here only if permission is already held; otherwise it starts from
            // onRequestPermissionsResult after the user grants it.
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, 
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
    
    /**
     * 启动倒计时检查器
     */
    private void startCountdownChecker() {
        // Runs every 200 ms on the main thread and stops reposting only by finishing the page.
        // Example: 6.3 s with no hand leaves remaining = 3700 ms, which is within the 5 s window,
        // so ceil(3.7) = 4 and the label reads "4秒后退出".
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                long noHandDuration = System.currentTimeMillis() - lastHandDetectedTime;
                long remaining = NO_HAND_TIMEOUT - noHandDuration;
                
                if (remaining <= 0) {
                    // 10秒无手势，关闭页面
                    finish();
                    return;
                }
                
                if (remaining <= COUNTDOWN_START) {
                    // 最后5秒，显示倒计时
                    int seconds = (int) Math.ceil(remaining / 1000.0);
                    if (tvCountdown != null) {
                        tvCountdown.setVisibility(View.VISIBLE);
                        tvCountdown.setText(seconds + "秒后退出");
                    }
                } else {
                    // 隐藏倒计时
                    if (tvCountdown != null) {
                        tvCountdown.setVisibility(View.GONE);
                    }
                }
                
                // 每200ms检查一次
                mainHandler.postDelayed(this, 200);
            }
        };
        // The first check runs right away; later checks come from the runnable reposting itself.
        mainHandler.post(countdownRunnable);
    }
    
    /**
     * Looks up every view and hides the panel, the carousel and the countdown until a hand or the
     * timer shows them; only tvCountdown is null-checked here and in the countdown loop.
     */
    private void initViews() {
        previewView = findViewById(R.id.preview_view);
        handOverlay = findViewById(R.id.hand_overlay);
        handPanel = findViewById(R.id.hand_panel);
        carouselContainer = findViewById(R.id.carousel_container);
        tvHandLabel = findViewById(R.id.tv_hand_label);
        tvHandStatus = findViewById(R.id.tv_hand_status);
        tvCarouselTitle = findViewById(R.id.tv_carousel_title);
        tvCarouselIndex = findViewById(R.id.tv_carousel_index);
        tvCountdown = findViewById(R.id.tv_countdown);
        hsvCarousel = findViewById(R.id.hsv_carousel);
        llCarousel = findViewById(R.id.ll_carousel);
        btnClose = findViewById(R.id.btn_close);
        
        // 初始隐藏面板和轮播图
        handPanel.setVisibility(View.GONE);
        carouselContainer.setVisibility(View.GONE);
        if (tvCountdown != null) {
            tvCountdown.setVisibility(View.GONE);
        }
    }
    
    private void loadFileList() {
        // The request is asynchronous. On error the failure is only logged, fileList stays empty
        // and every swipe handler returns early.
        playFileClient.getFileList(new PlayFileClientHelper.FileListCallback() {
            @Override
            public void onSuccess(List<String> files) {
                // Copies the received list into a fresh list. An index at or beyond the new size
                // resets to 0: for example, a saved 7 with 5 files becomes 0, and an empty list
                // resets both indices.
                fileList = new ArrayList<>(files);
                // 确保索引有效
                if (leftFileIndex >= fileList.size()) {
                    leftFileIndex = 0;
                }
                if (rightFileIndex >= fileList.size()) {
                    rightFileIndex = 0;
                }
                // 构建轮播图
                mainHandler.post(() -> buildCarousel());
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "获取文件列表失败: " + error);
            }
        });
    }
    
    // Carousel 视觉参数
    private static final int CARD_WIDTH = 100;
    private static final int CARD_HEIGHT = 80;
    private static final int CARD_MARGIN = 6;
    
    /**
     * 构建轮播图卡片
     */
    private void buildCarousel() {
        // Clears earlier cards so a rebuild does not append duplicates and shift the
        // index-to-child mapping.
        llCarousel.removeAllViews();
        
        // Sizes are in dp and converted to pixels; at density 2.0 a card is 200×160 px with 12 px
        // side margins.
        float density = getResources().getDisplayMetrics().density;
        int cardWidth = (int) (CARD_WIDTH * density);
        int cardHeight = (int) (CARD_HEIGHT * density);
        int margin = (int) (CARD_MARGIN * density);
        
        for (int i = 0; i < fileList.size(); i++) {
            String filename = fileList.get(i);
            
            // 提取文件名和后缀
            int dotIndex = filename.lastIndexOf('.');
            String nameWithoutExt;
            String extension;
            // Requiring dotIndex > 0 keeps a name that starts with its only dot whole. "clip.mp4"
            // splits into "clip" and ".mp4"; a name without a dot gets an empty extension.
            if (dotIndex > 0) {
                nameWithoutExt = filename.substring(0, dotIndex);
                extension = filename.substring(dotIndex);
            } else {
                nameWithoutExt = filename;
                extension = "";
            }
            
            // 创建卡片容器
            LinearLayout card = new LinearLayout(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    cardWidth, cardHeight);
            cardParams.setMargins(margin, 0, margin, 0);
            card.setLayoutParams(cardParams);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(android.view.Gravity.CENTER);
            
            // 设置背景
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setCornerRadius(8 * density);
            bg.setColor(0xFF333333);  // 默认深灰色
            card.setBackground(bg);
            
            // 文件名 TextView
            TextView tvName = new TextView(this);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
            nameParams.setMargins(margin, margin, margin, (int) (2 * density));
            tvName.setLayoutParams(nameParams);
            tvName.setText(nameWithoutExt);
            tvName.setTextColor(0xFFFFFFFF);
            tvName.setTextSize(12f);
            tvName.setMaxLines(3);
            tvName.setGravity(android.view.Gravity.CENTER);
            tvName.setTag("name_" + i);
            card.addView(tvName);
            
            // 后缀 TextView
            TextView tvExt = new TextView(this);
            LinearLayout.LayoutParams extParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            extParams.setMargins((int) (4 * density), 0, (int) (4 * density), (int) (4 * density));
            tvExt.setLayoutParams(extParams);
            tvExt.setText(extension);
            tvExt.setTextColor(0xFF888888);
            tvExt.setTextSize(10f);
            tvExt.setMaxLines(1);
            tvExt.setGravity(android.view.Gravity.CENTER);
            card.addView(tvExt);
            
            llCarousel.addView(card);
        }
    }
    
    /**
     * 高亮轮播图指定项
     */
    private void highlightCarouselItem(int index, int color) {
        // Rebuilds every card's background. The card at index gets a lighter fill, a 3 dp stroke
        // in the hand's color and 1.1 scale, and all others are reset, so at most one card looks
        // selected. An out-of-range index resets them all.
        float density = getResources().getDisplayMetrics().density;
        
        for (int i = 0; i < llCarousel.getChildCount(); i++) {
            View child = llCarousel.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout card = (LinearLayout) child;
                android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                bg.setCornerRadius(8 * density);
                
                if (i == index) {
                    bg.setColor(0xFF444444);
                    bg.setStroke((int) (3 * density), color);
                    card.setScaleX(1.1f);
                    card.setScaleY(1.1f);
                } else {
                    bg.setColor(0xFF333333);
                    bg.setStroke(0, 0);
                    card.setScaleX(1.0f);
                    card.setScaleY(1.0f);
                }
                card.setBackground(bg);
            }
        }
    }
    
    /**
     * 滚动轮播图到指定位置
     */
    private void scrollCarouselToCenter(int index) {
        // Returns when the carousel is empty or not yet built for the current list, so a restored
        // index cannot reach a missing child.
        if (index < 0 || index >= llCarousel.getChildCount()) {
            return;
        }
        
        View child = llCarousel.getChildAt(index);
        // Centers the card. Example: view width 600, card left 900 and card width 200 give 900 −
        // 300 + 100 = 700; for early cards the result is negative and Math.max clamps it to 0.
        int scrollX = child.getLeft() - hsvCarousel.getWidth() / 2 + child.getWidth() / 2;
        hsvCarousel.smoothScrollTo(Math.max(0, scrollX), 0);
    }
    
    /**
     * 更新轮播图显示
     */
    private void updateCarouselForHand(boolean isLeft) {
        // Green marks the left hand and cyan the right, matching the panel label and status
        // colors.
        int color = isLeft ? 0xFF00FF00 : 0xFF00FFFF;
        int index = isLeft ? leftFileIndex : rightFileIndex;
        String title = isLeft ? "左灯" : "右灯";
        
        tvCarouselTitle.setText(title);
        tvCarouselTitle.setTextColor(color);
        tvCarouselIndex.setTextColor(color);
        // Shows the position as 1-based over the list size, e.g. index 2 of 5 files shows "3/5".
        tvCarouselIndex.setText((index + 1) + "/" + fileList.size());
        
        // 高亮当前项并居中滚动
        highlightCarouselItem(index, color);
        scrollCarouselToCenter(index);
    }
    
    /**
     * 保存文件索引到SharedPreferences
     */
    private void saveFileIndex(boolean isLeft, int index) {
        // apply() writes asynchronously, so a swipe does not block the main thread on disk.
        SharedPreferences.Editor editor = prefs.edit();
        if (isLeft) {
            editor.putInt(KEY_LEFT_INDEX, index);
        } else {
            editor.putInt(KEY_RIGHT_INDEX, index);
        }
        editor.apply();
    }
    
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = 
                ProcessCameraProvider.getInstance(this);
        
        // The listener runs on the main executor, where the provider future is already complete,
        // so get() does not block.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                
                // 预览用例
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                
                // 图像分析用例（用于手势识别）
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setTargetResolution(new android.util.Size(640, 480))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                
                // The analyzer runs on the single-thread cameraExecutor. With KEEP_ONLY_LATEST,
                // frames arriving while one is processed are dropped, and closing the proxy
                // afterwards is what lets CameraX deliver the next frame.
                imageAnalysis.setAnalyzer(cameraExecutor, imageProxy -> {
                    Bitmap bitmap = imageProxyToBitmap(imageProxy);
                    if (bitmap != null) {
                        gestureRecognizer.processFrame(bitmap);
                    }
                    imageProxy.close();
                });
                
                // 选择前置摄像头
                CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                
                // 绑定生命周期
                cameraProvider.unbindAll();
                // unbindAll clears earlier bindings before binding preview and analysis to this
                // activity's lifecycle, so the camera stops and starts with the page.
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
                
            } catch (Exception e) {
                Log.e(TAG, "相机启动失败", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }
    
    /**
     * 将ImageProxy转换为Bitmap
     */
    @OptIn(markerClass = ExperimentalGetImage.class)
    private Bitmap imageProxyToBitmap(ImageProxy imageProxy) {
        try {
            android.media.Image image = imageProxy.getImage();
            if (image == null) return null;
            
            // YUV转Bitmap
            android.media.Image.Plane[] planes = image.getPlanes();
            java.nio.ByteBuffer yBuffer = planes[0].getBuffer();
            java.nio.ByteBuffer uBuffer = planes[1].getBuffer();
            java.nio.ByteBuffer vBuffer = planes[2].getBuffer();
            
            int ySize = yBuffer.remaining();
            int uSize = uBuffer.remaining();
            int vSize = vBuffer.remaining();
            
            byte[] nv21 = new byte[ySize + uSize + vSize];
            yBuffer.get(nv21, 0, ySize);
            vBuffer.get(nv21, ySize, vSize);
            uBuffer.get(nv21, ySize + vSize, uSize);
            
            android.graphics.YuvImage yuvImage = new android.graphics.YuvImage(
                    nv21, android.graphics.ImageFormat.NV21,
                    image.getWidth(), image.getHeight(), null);
            
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            yuvImage.compressToJpeg(new android.graphics.Rect(0, 0, image.getWidth(), image.getHeight()), 80, out);
            byte[] jpegBytes = out.toByteArray();
            
            Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
            
            // 水平翻转（前置摄像头镜像）
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // A scale of −1 on x mirrors the frame horizontally before recognition, so the
            // recognizer sees the same left/right orientation as the user.
            matrix.preScale(-1, 1);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            
        } catch (Exception e) {
            Log.e(TAG, "图像转换失败", e);
            return null;
        }
    }
    
    // ==================== GestureListener 回调实现 ====================
    
    @Override
    public void onHandsDetected(List<HandOverlayView.HandData> hands) {
        // All debounce and panel state is read and written only inside this posted block, on the
        // main thread, alongside the countdown loop.
        mainHandler.post(() -> {
            handOverlay.setHands(hands);
            
            long now = System.currentTimeMillis();
            
            // 检测当前是否有手
            Boolean currentHand = null;
            String gestureDesc = "";
            
            // Only the first hand in the list drives the panel; any other hands are only drawn by
            // the overlay.
            if (!hands.isEmpty()) {
                HandOverlayView.HandData hand = hands.get(0);
                currentHand = hand.isLeftHand;
                gestureDesc = hand.gesture;
                
                // 更新最后检测时间
                lastHandDetectedTime = now;
            }
            
            // ============ 手部检测和面板扩展防抖 ============
            if (currentHand != null) {
                // 检查是否是新检测到的手
                if (pendingHand == null || !pendingHand.equals(currentHand)) {
                    // 新手出现，重置时间
                    pendingHand = currentHand;
                    // A different hand, or one returning after an empty frame, restarts the 500 ms
                    // stability timer.
                    handFirstDetectedTime = now;
                }
                
                // 检查新手是否稳定（500ms）
                boolean handStable = (now - handFirstDetectedTime >= HAND_STABLE_DURATION);
                
                // Trace for a fresh right hand at t = 0: at t = 500 it becomes confirmed and the
                // timer restarts, and at t = 1500 the panel appears. A confirmed hand that returns
                // is no switch, so its panel appears 1 s after it reappears.
                if (handStable) {
                    // 检查冷却时间（1秒内不能再切换）
                    boolean cooldownPassed = (confirmedHand == null) || 
                            (!confirmedHand.equals(currentHand) && (now - lastHandSwitchTime >= HAND_SWITCH_COOLDOWN)) ||
                            confirmedHand.equals(currentHand);
                    
                    // Passes when nothing is confirmed yet, when the same hand is confirmed, or
                    // when the other hand is confirmed and its last switch was at least 1 s ago.
                    if (cooldownPassed) {
                        // 只有切换到不同的手时才记录切换时间
                        boolean isHandSwitch = (confirmedHand == null || !confirmedHand.equals(currentHand));
                        // A switch hides nothing by itself; the visible panel keeps its old label
                        // until showHandPanel runs 1 s later.
                        if (isHandSwitch) {
                            confirmedHand = currentHand;
                            lastHandSwitchTime = now;
                            // 重置面板显示状态，需要重新稳定一段时间后才显示
                            isPanelShown = false;
                            handFirstDetectedTime = now;  // 重置稳定计时
                        }
                    }
                    
                    // 新手稳定一段时间后才显示面板
                    if (!isPanelShown && confirmedHand != null) {
                        long timeSinceFirstDetected = now - handFirstDetectedTime;
                        if (timeSinceFirstDetected >= 1000) {  // 再等待1秒后显示
                            isPanelShown = true;
                            showHandPanel(confirmedHand);
                        }
                    }
                }
                
                // 更新手势显示文本
                if (isPanelShown && confirmedHand != null) {
                    // The status shows the first hand's current gesture, colored by the confirmed
                    // hand; an empty gesture reads "检测中...".
                    tvHandStatus.setText(gestureDesc.isEmpty() ? "检测中..." : gestureDesc);
                    int color = confirmedHand ? 0xFF00FF00 : 0xFF00FFFF;
                    tvHandStatus.setTextColor(color);
                }
            } else {
                // 没有检测到手，重置防抖状态并隐藏面板
                pendingHand = null;
                // Only the pending state is cleared, so the next frame with a hand starts a fresh
                // timer while confirmedHand is kept.
                handFirstDetectedTime = 0;
                isPanelShown = false;
                handPanel.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * 显示手势面板（使用确认的手状态）
     */
    private void showHandPanel(boolean isLeft) {
        // Sets the label and color for the confirmed hand. The carousel is shown only if that hand
        // has been opened; otherwise its visibility is left as it was.
        int color = isLeft ? 0xFF00FF00 : 0xFF00FFFF;
        String label = isLeft ? "左手" : "右手";
        
        tvHandLabel.setText(label);
        tvHandLabel.setTextColor(color);
        handPanel.setVisibility(View.VISIBLE);
        
        // 如果该手的轮播图已激活，显示轮播图
        boolean carouselActive = isLeft ? isLeftActive : isRightActive;
        if (carouselActive) {
            carouselContainer.setVisibility(View.VISIBLE);
            updateCarouselForHand(isLeft);
        }
    }
    
    @Override
    public void onLeftHandOpen() {
        // 左手摊开，显示轮播图
        mainHandler.post(() -> {
            // Sets the left hand active and shows the shared carousel in the left hand's
            // selection, whichever hand the panel currently shows.
            isLeftActive = true;
            tvHandStatus.setText("已激活");
            tvHandStatus.setTextColor(0xFF00FF00);
            // 显示轮播图
            carouselContainer.setVisibility(View.VISIBLE);
            updateCarouselForHand(true);  // 更新左手轮播图
        });
    }
    
    @Override
    public void onRightHandOpen() {
        // 右手摊开，显示轮播图
        mainHandler.post(() -> {
            isRightActive = true;
            tvHandStatus.setText("已激活");
            tvHandStatus.setTextColor(0xFF00FFFF);
            // 显示轮播图
            carouselContainer.setVisibility(View.VISIBLE);
            updateCarouselForHand(false);  // 更新右手轮播图
        });
    }
    
    @Override
    public void onLeftHandSwipeLeft() {
        // 左手向左滑动，切换到上一个并发送播放命令
        mainHandler.post(() -> {
            // 只有在左手轮播图激活时才响应滑动
            if (!isLeftActive || fileList.isEmpty()) {
                return;
            }
            // Adding the size before taking the modulo keeps the result non-negative, since Java's
            // % keeps the dividend's sign: with 5 files, index 0 becomes (0 − 1 + 5) % 5 = 4.
            leftFileIndex = (leftFileIndex - 1 + fileList.size()) % fileList.size();
            // The new index is saved and highlighted before the command is sent, so the screen and
            // preferences update even if the send fails.
            saveFileIndex(true, leftFileIndex);
            updateCarouselForHand(true);
            
            // 发送播放命令到服务器（type=left）
            String filename = fileList.get(leftFileIndex);
            sendPlayCommand(true, filename);
            
            // 反馈显示
            tvHandStatus.setText("← " + (leftFileIndex + 1));
        });
    }
    
    @Override
    public void onLeftHandSwipeRight() {
        // 左手向右滑动，切换到下一个并发送播放命令
        mainHandler.post(() -> {
            // 只有在左手轮播图激活时才响应滑动
            if (!isLeftActive || fileList.isEmpty()) {
                return;
            }
            // Wraps forward: with 5 files, index 4 becomes 0.
            leftFileIndex = (leftFileIndex + 1) % fileList.size();
            saveFileIndex(true, leftFileIndex);
            updateCarouselForHand(true);
            
            // 发送播放命令到服务器（type=left）
            String filename = fileList.get(leftFileIndex);
            sendPlayCommand(true, filename);
            
            // 反馈显示
            tvHandStatus.setText("→ " + (leftFileIndex + 1));
        });
    }
    
    @Override
    public void onRightHandSwipeLeft() {
        // 右手向左滑动，切换到上一个并发送播放命令
        mainHandler.post(() -> {
            // 只有在右手轮播图激活时才响应滑动
            if (!isRightActive || fileList.isEmpty()) {
                return;
            }
            // Same wrap rule as the left hand, applied to the right index, with a command of type
            // "right".
            rightFileIndex = (rightFileIndex - 1 + fileList.size()) % fileList.size();
            saveFileIndex(false, rightFileIndex);
            updateCarouselForHand(false);
            
            // 发送播放命令到服务器（type=right）
            String filename = fileList.get(rightFileIndex);
            sendPlayCommand(false, filename);
            
            // 反馈显示
            tvHandStatus.setText("← " + (rightFileIndex + 1));
        });
    }
    
    @Override
    public void onRightHandSwipeRight() {
        // 右手向右滑动，切换到下一个并发送播放命令
        mainHandler.post(() -> {
            // 只有在右手轮播图激活时才响应滑动
            if (!isRightActive || fileList.isEmpty()) {
                return;
            }
            // Forward wrap for the right hand; for example, index 4 of 5 becomes 0.
            rightFileIndex = (rightFileIndex + 1) % fileList.size();
            saveFileIndex(false, rightFileIndex);
            updateCarouselForHand(false);
            
            // 发送播放命令到服务器（type=right）
            String filename = fileList.get(rightFileIndex);
            sendPlayCommand(false, filename);
            
            // 反馈显示
            tvHandStatus.setText("→ " + (rightFileIndex + 1));
        });
    }
    
    @Override
    public void onLeftHandFist() {
        // 左手握拳，关闭轮播图
        mainHandler.post(() -> {
            // Clears only the left flag but hides the shared carousel, even when the right hand is
            // still active.
            isLeftActive = false;
            tvHandStatus.setText("已停用");
            tvHandStatus.setTextColor(0xFFAAAAAA);
            // 隐藏轮播图
            carouselContainer.setVisibility(View.GONE);
        });
    }
    
    @Override
    public void onRightHandFist() {
        // 右手握拳，关闭轮播图
        mainHandler.post(() -> {
            // Clears only the right flag and hides the shared carousel, as the left-hand fist
            // does.
            isRightActive = false;
            tvHandStatus.setText("已停用");
            tvHandStatus.setTextColor(0xFFAAAAAA);
            // 隐藏轮播图
            carouselContainer.setVisibility(View.GONE);
        });
    }
    
    @Override
    public void onHandMoving(boolean isLeft, float x, float y) {
        // 检查是否启用了 OSC
        if (!gestureOscEnabled) {
            // Not posted to the main handler, so this runs on the recognizer's calling thread and
            // touches only OSC fields.
            return;  // OSC 未启用，直接返回
        }
        
        // 检查 OSC 客户端是否可用
        if (oscClient == null || !oscClient.isInitialized()) {
            // OSC客户端未初始化，记录警告（每秒最多一次）
            long now = System.currentTimeMillis();
            // Limits the warning to one log per second while the client is missing or
            // uninitialized.
            if (now - lastOscSendTime > 1000) {
                Log.w(TAG, "OSC客户端未初始化或未连接");
                lastOscSendTime = now;
            }
            return;
        }
        
        // 左手半径8，右手半径12
        float radius = isLeft ? 8.0f : 12.0f;
        
        // 使用OSC发送手的位置坐标
        oscClient.sendWave(x, y, radius);
        
        // 统计OSC消息发送频率
        oscMessageCount++;
        // Example: 150 messages over 5000 ms gives 150 / 5.0 = 30.0 msg/s. The logged hand is that
        // of the message that closed the window.
        long elapsed = System.currentTimeMillis() - oscStartTime;
        if (elapsed >= 5000) {
            float frequency = oscMessageCount / (elapsed / 1000.0f);
            String hand = isLeft ? "左" : "右";
            Log.d(TAG, String.format("OSC 发送频率: %.1f msg/s, 手: %s", frequency, hand));
            oscMessageCount = 0;
            oscStartTime = System.currentTimeMillis();
        }
    }
    
    /**
     * 发送播放命令到服务器
     * @param isLeft 是否是左手
     * @param filename 文件名
     */
    private void sendPlayCommand(boolean isLeft, String filename) {
        // The side is sent as "left" or "right" with the file name; the callback only logs, and
        // nothing is retried.
        String type = isLeft ? "left" : "right";
        playFileClient.sendPlayCommand(type, filename, new PlayFileClientHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "播放命令发送成功");
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "播放命令发送失败: " + error);
            }
        });
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other outcome closes the page with a toast: a denial, an empty result from a
        // cancelled request, or a different request code.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, "需要相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Stops the countdown loop so it cannot call finish or touch views afterwards. It also
        // releases the recognizer, closes the OSC client and shuts the analyzer executor down; the
        // camera itself unbinds with the lifecycle.
        super.onDestroy();
        if (countdownRunnable != null) {
            mainHandler.removeCallbacks(countdownRunnable);
        }
        if (gestureRecognizer != null) {
            gestureRecognizer.release();
        }
        if (oscClient != null) {
            oscClient.close();
        }
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
    }
}
