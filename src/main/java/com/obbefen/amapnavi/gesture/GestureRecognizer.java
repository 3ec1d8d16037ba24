/*
 * Runs a MediaPipe HandLandmarker in single-image mode on each bitmap, finds up to two hands, and
 * turns their landmarks into gestures and overlay data for a GestureListener. For each hand,
 * analyzeGesture computes open and fist flags and a palm center, then passes them to that side's
 * state machine. The state machine checks swipe first, then fist, then open, and fires at most one
 * gesture callback per hand per frame. Each side keeps its swipe start, open flag and last-gesture
 * time across frames, so two hands labelled the same side share one set of state.
 */
package com.obbefen.amapnavi.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarker;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势识别器 - 使用MediaPipe HandLandmarker
 * 检测左右手的手势（五指打开、握拳、左右滑动）和手的位置
 */
public class GestureRecognizer {
    private static final String TAG = "GestureRecognizer";
    private static final String MODEL_FILE = "hand_landmarker.task";
    
    /**
     * Used only to build the HandLandmarker, which loads its model asset through it.
     */
    private Context context;
    /**
     * Stays null if creation threw or after release, and processFrame then returns without doing
     * anything.
     */
    private HandLandmarker handLandmarker;
    private GestureListener listener;

    // 左手状态跟踪
    private boolean isLeftHandOpen = false;
    private PointF lastLeftPalmCenter = null;
    /**
     * Palm center that horizontal travel is measured from; null means the next frame with this
     * side's hand starts a new swipe from its current position.
     */
    private PointF leftSwipeStartCenter = null;
    /**
     * Time of the last left-side swipe, fist or open; one cooldown covers all three kinds.
     */
    private long lastLeftGestureTime = 0;

    // 右手状态跟踪
    private boolean isRightHandOpen = false;
    private PointF lastRightPalmCenter = null;
    private PointF rightSwipeStartCenter = null;
    private long lastRightGestureTime = 0;

    // 配置参数
    private static final float SWIPE_THRESHOLD = 0.3f;  // 总移动阈值（归一化坐标）
    private static final long GESTURE_COOLDOWN = 600;   // 手势触发后的冷却时间(ms)
    /**
     * In degrees, compared with the angle at the wrist between two neighbouring fingertips.
     */
    private static final float MIN_FINGER_ANGLE = 10.0f;
    
    /**
     * 手势监听接口
     */
    public interface GestureListener {
        // 左手手势
        void onLeftHandOpen();      // 左手五指打开
        void onLeftHandFist();      // 左手握拳
        void onLeftHandSwipeLeft(); // 左手向左滑动
        void onLeftHandSwipeRight(); // 左手向右滑动
        
        // 右手手势
        void onRightHandOpen();     // 右手五指打开
        void onRightHandFist();     // 右手握拳
        void onRightHandSwipeLeft(); // 右手向左滑动
        void onRightHandSwipeRight(); // 右手向右滑动
        
        // 手的位置
        void onHandMoving(boolean isLeft, float x, float y);
        
        // 每帧画面中检测到的手部数据（无手时为空列表）
        void onHandsDetected(List<HandOverlayView.HandData> hands);
    }
    
    public GestureRecognizer(Context context, GestureListener listener) {
        this.context = context;
        this.listener = listener;
        initHandLandmarker();
    }
    
    /**
     * Any exception is only logged, leaving handLandmarker null so later frames are ignored.
     */
    private void initHandLandmarker() {
        try {
            BaseOptions baseOptions = BaseOptions.builder()
                .setModelAssetPath(MODEL_FILE)
                .build();
            
            // IMAGE mode makes detect a synchronous call on one picture, so any continuity between
            // frames lives in this class's own fields.
            HandLandmarker.HandLandmarkerOptions options = HandLandmarker.HandLandmarkerOptions.builder()
                .setBaseOptions(baseOptions)
                .setRunningMode(RunningMode.IMAGE)
                .setNumHands(2)  // 检测两只手
                .setMinHandDetectionConfidence(0.5f)
                .setMinHandPresenceConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .build();
            
            handLandmarker = HandLandmarker.createFromOptions(context, options);
            Log.d(TAG, "HandLandmarker初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "HandLandmarker初始化失败", e);
        }
    }
    
    /**
     * 处理一帧图像
     */
    public void processFrame(Bitmap bitmap) {
        // No callback fires, not even an empty onHandsDetected, while the landmarker is
        // unavailable or the frame is null.
        if (handLandmarker == null || bitmap == null) return;
        
        try {
            MPImage mpImage = new BitmapImageBuilder(bitmap).build();
            HandLandmarkerResult result = handLandmarker.detect(mpImage);
            
            if (result == null || result.landmarks().isEmpty()) {
                // 没有检测到手，重置滑动状态
                leftSwipeStartCenter = null;
                rightSwipeStartCenter = null;
                
                // 通知没有手
                if (listener != null) {
                    listener.onHandsDetected(new ArrayList<>());
                }
                return;
            }
            
            // 分析手势
            analyzeGesture(result);
            
        } catch (Exception e) {
            // Exceptions from detection or from listener callbacks are logged and swallowed, and
            // that frame produces no onHandsDetected call.
            Log.e(TAG, "处理帧失败", e);
        }
    }
    
    private void analyzeGesture(HandLandmarkerResult result) {
        List<List<NormalizedLandmark>> allHands = result.landmarks();
        List<List<Category>> handedness = result.handedness();
        
        // 收集所有手的数据用于覆盖层绘制
        List<HandOverlayView.HandData> handDataList = new ArrayList<>();
        
        // Landmark and handedness lists are paired by index i.
        for (int i = 0; i < allHands.size(); i++) {
            List<NormalizedLandmark> landmarks = allHands.get(i);
            
            // 判断左右手 - handedness可能为空，默认视为左手
            boolean isLeftHand = true;
            // Guards against a handedness list shorter than the landmark list or an empty category
            // list; only the first category is read.
            if (i < handedness.size() && !handedness.get(i).isEmpty()) {
                String handType = handedness.get(i).get(0).categoryName();
                // MediaPipe 返回的 "Right" 在这里视为左手
                isLeftHand = handType.equals("Right");
            }
            
            // 收集手部关键点坐标
            List<PointF> linePoints = new ArrayList<>();
            for (NormalizedLandmark landmark : landmarks) {
                // Coordinates stay normalized to the image size; scaling them is left to the
                // overlay view.
                linePoints.add(new PointF(landmark.x(), landmark.y()));
            }
            
            // 识别手势（包括挥手识别）
            boolean isFiveOpen = checkFiveFingerOpen(landmarks);
            boolean isFist = checkFist(landmarks);
            PointF palmCenter = getPalmCenter(landmarks);
            PointF palmDirection = getPalmDirection(landmarks);
            // Wall-clock time, compared with each side's last gesture time for the cooldown.
            long currentTime = System.currentTimeMillis();
            
            String gestureLabel = "";
            
            if (isLeftHand) {
                // Two hands given the same side both run through that side's state, one after the
                // other, within this frame.
                gestureLabel = processLeftHand(isFiveOpen, isFist, palmCenter, palmDirection, currentTime);
            } else {
                gestureLabel = processRightHand(isFiveOpen, isFist, palmCenter, palmDirection, currentTime);
            }
            
            // 创建HandData
            HandOverlayView.HandData handData = new HandOverlayView.HandData(
                linePoints, isLeftHand, gestureLabel);
            handDataList.add(handData);
        }
        
        // 通知画面中的手部数据
        if (listener != null) {
            listener.onHandsDetected(handDataList);
        }
    }
    
    /**
     * 获取手掌中心点（综合多个关键点）
     */
    private PointF getPalmCenter(List<NormalizedLandmark> landmarks) {
        // 使用手腕、食指根部和小指根部的平均位置
        float x = (landmarks.get(0).x() + landmarks.get(5).x() + landmarks.get(17).x()) / 3;
        float y = (landmarks.get(0).y() + landmarks.get(5).y() + landmarks.get(17).y()) / 3;
        return new PointF(x, y);
    }
    
    /**
     * 获取手掌朝向方向
     * 返回归一化的方向向量
     */
    private PointF getPalmDirection(List<NormalizedLandmark> landmarks) {
        // 中指MCP(9) - 手腕(0)的方向
        float dx = landmarks.get(9).x() - landmarks.get(0).x();
        float dy = landmarks.get(9).y() - landmarks.get(0).y();
        
        // 归一化
        float magnitude = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length vector is returned as (0, 0) instead of being divided by zero.
        if (magnitude > 0) {
            dx /= magnitude;
            dy /= magnitude;
        }
        return new PointF(dx, dy);
    }
    
    /**
     * 计算水平移动距离（相对于起始位置）
     * 返回负数表示向左移动，正数表示向右
     */
    private float getHorizontalMovement(PointF start, PointF current) {
        // Only x is compared, so vertical movement never counts toward a swipe.
        return current.x - start.x;
    }
    
    /**
     * 处理左手手势
     */
    private String processLeftHand(boolean isFiveOpen, boolean isFist, PointF palmCenter, PointF palmDirection, long now) {
        // 检测左右滑动：记录起点，计算累积移动
        if (leftSwipeStartCenter == null) {
            // 首次检测到手，记录起点
            leftSwipeStartCenter = palmCenter;
        }
        
        // 通知手移动
        if (listener != null) {
            // Sent on every frame this side's hand is seen, before any gesture decision.
            listener.onHandMoving(true, palmCenter.x, palmCenter.y);
        }
        
        // 使用 palmCenter 相对于起点的移动来判断左右滑动
        float totalMovement = getHorizontalMovement(leftSwipeStartCenter, palmCenter);
        
        // Example: start x 0.70 and current x 0.35 give -0.35, below -0.3, so a left swipe fires
        // if more than 600 ms have passed since the last left-side gesture.
        if (totalMovement < -SWIPE_THRESHOLD) {
            // 向左滑动超过阈值
            if (now - lastLeftGestureTime > GESTURE_COOLDOWN) {
                // Restarting from here means a further swipe needs another 0.3 of travel. During
                // the cooldown the start is kept and travel keeps accumulating, so the swipe fires
                // on the first frame after the cooldown ends.
                leftSwipeStartCenter = palmCenter;  // 重置起点
                lastLeftGestureTime = now;
                Log.d(TAG, "左手向左滑动, totalMovement=" + totalMovement);
                if (listener != null) listener.onLeftHandSwipeLeft();
                // Returning here skips the fist and open checks, so a swipe never coincides with a
                // state change in the same frame.
                return "向左滑动";
            }
        } else if (totalMovement > SWIPE_THRESHOLD) {
            // 向右滑动超过阈值
            if (now - lastLeftGestureTime > GESTURE_COOLDOWN) {
                leftSwipeStartCenter = palmCenter;  // 重置起点
                lastLeftGestureTime = now;
                Log.d(TAG, "左手向右滑动, totalMovement=" + totalMovement);
                if (listener != null) listener.onLeftHandSwipeRight();
                return "向右滑动";
            }
        }
        lastLeftPalmCenter = palmCenter;
        
        // 检测握拳（只在五指打开状态下才能切换）
        if (isFist && isLeftHandOpen && now - lastLeftGestureTime > GESTURE_COOLDOWN) {
            isLeftHandOpen = false;
            lastLeftGestureTime = now;
            Log.d(TAG, "左手握拳");
            if (listener != null) listener.onLeftHandFist();
            return "握拳";
        }
        
        // 检测五指打开
        String fiveOpenResult = "";
        // Fires once per transition; a held open hand does not refire while the flag stays true.
        if (isFiveOpen && !isLeftHandOpen && now - lastLeftGestureTime > GESTURE_COOLDOWN) {
            isLeftHandOpen = true;
            lastLeftGestureTime = now;
            Log.d(TAG, "左手五指打开");
            if (listener != null) listener.onLeftHandOpen();
            fiveOpenResult = "五指打开";
        }
        
        // 正常状态显示
        if (!fiveOpenResult.isEmpty()) {
            return fiveOpenResult;
        }
        // The label keeps showing open until a fist clears the flag, even if the hand in this
        // frame is not fully open.
        if (isLeftHandOpen) {
            return "五指打开";
        }
        return "";
    }
    
    /**
     * 处理右手手势
     */
    private String processRightHand(boolean isFiveOpen, boolean isFist, PointF palmCenter, PointF palmDirection, long now) {
        // 检测左右滑动：记录起点，计算累积移动
        if (rightSwipeStartCenter == null) {
            // Mirrors processLeftHand step for step, using only the right-side fields and
            // callbacks.
            rightSwipeStartCenter = palmCenter;
        }
        
        // 通知手移动
        if (listener != null) {
            listener.onHandMoving(false, palmCenter.x, palmCenter.y);
        }
        
        // 使用 palmCenter 相对于起点的移动来判断左右滑动
        float totalMovement = getHorizontalMovement(rightSwipeStartCenter, palmCenter);
        
        // 右手：向右移动为增加，向左为减少
        if (totalMovement > SWIPE_THRESHOLD) {
            // 向右滑动超过阈值（右手视角）
            if (now - lastRightGestureTime > GESTURE_COOLDOWN) {
                rightSwipeStartCenter = palmCenter;
                lastRightGestureTime = now;
                Log.d(TAG, "右手向右滑动, totalMovement=" + totalMovement);
                if (listener != null) listener.onRightHandSwipeRight();
                return "向右滑动";
            }
        } else if (totalMovement < -SWIPE_THRESHOLD) {
            // 向左滑动超过阈值（右手视角）
            if (now - lastRightGestureTime > GESTURE_COOLDOWN) {
                rightSwipeStartCenter = palmCenter;
                lastRightGestureTime = now;
                Log.d(TAG, "右手向左滑动, totalMovement=" + totalMovement);
                if (listener != null) listener.onRightHandSwipeLeft();
                return "向左滑动";
            }
        }
        lastRightPalmCenter = palmCenter;
        
        // 检测握拳（只在五指打开状态下才能切换）
        if (isFist && isRightHandOpen && now - lastRightGestureTime > GESTURE_COOLDOWN) {
            isRightHandOpen = false;
            lastRightGestureTime = now;
            Log.d(TAG, "右手握拳");
            if (listener != null) listener.onRightHandFist();
            return "握拳";
        }
        
        // 检测五指打开
        String fiveOpenResult = "";
        if (isFiveOpen && !isRightHandOpen && now - lastRightGestureTime > GESTURE_COOLDOWN) {
            isRightHandOpen = true;
            lastRightGestureTime = now;
            Log.d(TAG, "右手五指打开");
            if (listener != null) listener.onRightHandOpen();
            fiveOpenResult = "五指打开";
        }
        
        // 正常状态显示
        if (!fiveOpenResult.isEmpty()) {
            return fiveOpenResult;
        }
        if (isRightHandOpen) {
            return "五指打开";
        }
        return "";
    }

    /**
     * A finger counts as extended when its tip is farther from the wrist than a joint nearer the
     * palm: thumb tip 4 against 3, the others against their middle joints 6, 10, 14 and 18.
     */
    private boolean checkFiveFingerOpen(List<NormalizedLandmark> landmarks) {
        NormalizedLandmark wrist = landmarks.get(0);
        
        // 检查每根手指的伸展状态
        int openCount = 0;
        float distThumb = dist(landmarks.get(4), wrist);
        float distThumbIP = dist(landmarks.get(3), wrist);
        if (distThumb > distThumbIP) openCount++;
        
        if (dist(landmarks.get(8), wrist) > dist(landmarks.get(6), wrist)) openCount++;
        if (dist(landmarks.get(12), wrist) > dist(landmarks.get(10), wrist)) openCount++;
        if (dist(landmarks.get(16), wrist) > dist(landmarks.get(14), wrist)) openCount++;
        if (dist(landmarks.get(20), wrist) > dist(landmarks.get(18), wrist)) openCount++;
        
        // At least four of the five must be extended before the spread test runs.
        if (openCount < 4) return false;
        
        // 检查相邻指尖之间的张开角度
        PointF wristPt = new PointF(wrist.x(), wrist.y());
        PointF thumbTip = new PointF(landmarks.get(4).x(), landmarks.get(4).y());
        PointF indexTip = new PointF(landmarks.get(8).x(), landmarks.get(8).y());
        PointF middleTip = new PointF(landmarks.get(12).x(), landmarks.get(12).y());
        PointF ringTip = new PointF(landmarks.get(16).x(), landmarks.get(16).y());
        PointF pinkyTip = new PointF(landmarks.get(20).x(), landmarks.get(20).y());
        
        // Each angle is taken at the wrist between two neighbouring fingertips, so straight
        // fingers held together still give small angles.
        float angle1 = calculateAngle(wristPt, thumbTip, indexTip);
        float angle2 = calculateAngle(wristPt, indexTip, middleTip);
        float angle3 = calculateAngle(wristPt, middleTip, ringTip);
        float angle4 = calculateAngle(wristPt, ringTip, pinkyTip);
        
        int extendedCount = 0;
        if (angle1 > MIN_FINGER_ANGLE) extendedCount++;
        if (angle2 > MIN_FINGER_ANGLE) extendedCount++;
        if (angle3 > MIN_FINGER_ANGLE) extendedCount++;
        if (angle4 > MIN_FINGER_ANGLE) extendedCount++;
        
        // Three of the four gaps must exceed MIN_FINGER_ANGLE; for example, gaps of 25, 12, 8 and
        // 15 degrees give three, which counts as open.
        return extendedCount >= 3;
    }
    
    /**
     * Returns the angle at p1 between the rays to p2 and p3, in degrees from 0 to 180.
     */
    private float calculateAngle(PointF p1, PointF p2, PointF p3) {
        float v1x = p2.x - p1.x;
        float v1y = p2.y - p1.y;
        float v2x = p3.x - p1.x;
        float v2y = p3.y - p1.y;
        float dotProduct = v1x * v2x + v1y * v2y;
        float mag1 = (float) Math.sqrt(v1x * v1x + v1y * v1y);
        float mag2 = (float) Math.sqrt(v2x * v2x + v2y * v2y);
        // A zero-length ray has no direction, so 0 is returned, which fails the spread test.
        if (mag1 == 0 || mag2 == 0) return 0;
        float cosAngle = dotProduct / (mag1 * mag2);
        // Rounding can push the cosine slightly past plus or minus 1, where acos would return NaN.
        cosAngle = Math.max(-1, Math.min(1, cosAngle));
        float angle = (float) Math.acos(cosAngle);
        return (float) Math.toDegrees(angle);
    }
    
    /**
     * Uses normalized x and y only; depth is ignored, and on a non-square image x and y units
     * differ.
     */
    private float dist(NormalizedLandmark a, NormalizedLandmark b) {
        float dx = a.x() - b.x();
        float dy = a.y() - b.y();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
    
    /**
     * A finger counts as curled when its tip is nearer the wrist than its base knuckle: thumb 4
     * against 2, the others against 5, 9, 13 and 17; four of the five are needed.
     */
    private boolean checkFist(List<NormalizedLandmark> landmarks) {
        NormalizedLandmark wrist = landmarks.get(0);
        int closedCount = 0;
        
        if (dist(landmarks.get(4), wrist) < dist(landmarks.get(2), wrist)) closedCount++;
        if (dist(landmarks.get(8), wrist) < dist(landmarks.get(5), wrist)) closedCount++;
        if (dist(landmarks.get(12), wrist) < dist(landmarks.get(9), wrist)) closedCount++;
        if (dist(landmarks.get(16), wrist) < dist(landmarks.get(13), wrist)) closedCount++;
        if (dist(landmarks.get(20), wrist) < dist(landmarks.get(17), wrist)) closedCount++;
        
        return closedCount >= 4;
    }
    
    /**
     * 释放资源
     */
    public void release() {
        if (handLandmarker != null) {
            // Nulling the reference makes a second release do nothing and turns later processFrame
            // calls into no-ops.
            handLandmarker.close();
            handLandmarker = null;
        }
    }
}
