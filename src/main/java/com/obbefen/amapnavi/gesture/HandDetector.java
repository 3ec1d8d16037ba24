/*
 * Runs a single-hand MediaPipe HandLandmarker on each bitmap and turns per-frame presence into a
 * small state machine for a HandDetectListener. The first frame with a hand fires onHandDetected
 * with its side and starts a timer. While the hand stays, onHandHeld fires each time 3000 ms have
 * passed since the timer last started, and the timer restarts. The first frame without a hand
 * fires onHandLost and stops timing. Only presence and the handedness label are used, never
 * landmark positions.
 */
package com.obbefen.amapnavi.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarker;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult;

import java.util.List;

/**
 * 手部检测器
 * 当检测到手部停留在摄像头前超过阈值时间时，触发回调
 */
public class HandDetector {
    private static final String TAG = "HandDetector";
    private static final String MODEL_FILE = "hand_landmarker.task";
    
    // 手部停留时间阈值（毫秒），超过此时间触发回调
    private static final long HAND_HOLD_DURATION = 3000;
    
    private Context context;
    private HandLandmarker handLandmarker;
    private HandDetectListener listener;
    
    // 状态跟踪
    private boolean isHandPresent = false;
    private long handDetectedStartTime = 0;

    // 手的左右类型（由handedness判断）
    private boolean lastIsLeftHand = false;

    /**
     * 手部检测监听接口
     */
    public interface HandDetectListener {
        void onHandDetected(boolean isLeft);  // 手进入画面
        void onHandLost();                     // 手离开画面
        void onHandHeld(boolean isLeft);       // 手停留时间超过阈值（无论左右手）
    }
    
    public HandDetector(Context context, HandDetectListener listener) {
        this.context = context;
        this.listener = listener;
        initHandLandmarker();
    }
    
    private void initHandLandmarker() {
        try {
            Log.d(TAG, "初始化HandLandmarker...");
            BaseOptions baseOptions = BaseOptions.builder()
                .setModelAssetPath(MODEL_FILE)
                .build();
            
            // With one hand allowed, index 0 is the only result read below.
            HandLandmarker.HandLandmarkerOptions options = HandLandmarker.HandLandmarkerOptions.builder()
                .setBaseOptions(baseOptions)
                .setRunningMode(RunningMode.IMAGE)
                .setNumHands(1)  // 只检测一只手
                .setMinHandDetectionConfidence(0.5f)
                .setMinHandPresenceConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .build();
            
            handLandmarker = HandLandmarker.createFromOptions(context, options);
            Log.d(TAG, "HandDetector初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "HandDetector初始化失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 处理一帧图像
     */
    public void processFrame(Bitmap bitmap) {
        // Stays a no-op if the landmarker failed to initialize or was released.
        if (handLandmarker == null) {
            return;
        }
        // 空检测 - 如果没有bitmap就直接返回
        if (bitmap == null) {
            return;
        }
        
        try {
            MPImage mpImage = new BitmapImageBuilder(bitmap).build();
            HandLandmarkerResult result = handLandmarker.detect(mpImage);
            
            boolean hasHand = result != null && !result.landmarks().isEmpty();
            
            if (hasHand) {
                // 检测到手，判断左右手
                boolean isLeftHand = false;
                List<List<Category>> handednessList = result.handedness();
                if (!handednessList.isEmpty() && !handednessList.get(0).isEmpty()) {
                    String handType = handednessList.get(0).get(0).categoryName();
                    // Unlike GestureRecognizer, the raw label Left is taken as the left hand here;
                    // a missing label leaves the default of right.
                    isLeftHand = handType.equals("Left");
                }

                if (!isHandPresent) {
                    // 新手进入画面
                    isHandPresent = true;
                    lastIsLeftHand = isLeftHand;
                    handDetectedStartTime = System.currentTimeMillis();
                    Log.d(TAG, "检测到手: " + (isLeftHand ? "左手" : "右手"));
                    if (listener != null) {
                        listener.onHandDetected(isLeftHand);
                    }
                } else {
                    // 手一直在画面中，检查是否坚持够了阈值时间
                    long holdTime = System.currentTimeMillis() - handDetectedStartTime;
                    // Measured from entry or from the last held event, whichever came later.
                    if (holdTime >= HAND_HOLD_DURATION) {
                        Log.d(TAG, "手停留超过3秒，触发回调");
                        handDetectedStartTime = System.currentTimeMillis();  // 重置计时
                        if (listener != null) {
                            listener.onHandHeld(lastIsLeftHand);
                        }
                    }
                }
            } else {
                // 没有检测到手
                if (isHandPresent) {
                    // 手离开了画面
                    isHandPresent = false;
                    handDetectedStartTime = 0;
                    Log.d(TAG, "手离开");
                    if (listener != null) {
                        listener.onHandLost();
                    }
                }
            }
            
        } catch (Exception e) {
            // The exception is swallowed and presence state is left unchanged.
            Log.e(TAG, "处理帧失败: " + e.getMessage());
        }
    }
    
    /**
     * 获取手部停留时间（毫秒）
     */
    public long getHandHoldDuration() {
        // Gives the time since entry or since the last onHandHeld, not the total stay, because the
        // timer restarts on each held event.
        if (isHandPresent && handDetectedStartTime > 0) {
            return System.currentTimeMillis() - handDetectedStartTime;
        }
        return 0;
    }
    
    /**
     * 释放资源
     */
    public void release() {
        if (handLandmarker != null) {
            handLandmarker.close();
            handLandmarker = null;
        }
    }
    
    /**
     * 重置状态
     */
    public void reset() {
        // No onHandLost is sent and lastIsLeftHand is kept; the next frame with a hand counts as a
        // new entry and fires onHandDetected.
        isHandPresent = false;
        handDetectedStartTime = 0;
    }
}
