/*
 * Records a short video in segments through the yixia SDK recorder and hands the finished file to
 * UploadVideoActivity. Button and checkbox taps are dispatched by view id in onTitleClick: the
 * record checkbox starts and stops segments against a 10000 ms limit, and the next button starts
 * encoding once at least 3000 ms exist. onResume creates the recorder on the first pass and
 * re-prepares it on later passes, while onPause stops recording and releases the recorder. The
 * encode listener callbacks close the flow: onEncodeComplete launches the upload screen and
 * finishes this activity.
 */
package com.ixvivel.tcpz.ui.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.view.record.ProgressView;
import com.ixvivel.tcpz.view.record.ScrollerLinearLayout;
import com.ixvivel.tcpz.view.record.VideoRecorder;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.VCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements View.OnClickListener, com.yixia.weibo.sdk.OnErrorListener,
        com.yixia.weibo.sdk.OnEncodeListener {

    /**
     * False while onCreate is still running setContentLayout and initView, and true once the views
     * are wired.
     */
    boolean created;
    /**
     * 摄像头预览的SurfaceView
     */
    private SurfaceView previewSurface;
    /**
     * 录制视频的最大锁定时间 毫秒
     */
    public int maxDuration = 10000;
    /**
     * 时间进度条控件
     */
    ProgressView progressView;
    /**
     * 时间滚动条控件
     */
    ScrollerLinearLayout timeScroller;
    /**
     * 录制按钮
     */
    private CheckBox recordCheckBox;
    /**
     * 下一步按钮
     */
    ImageView nextButton;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 闪光灯多选框
     */
    private CheckBox flashCheckBox;
    /**
     * 摄像头切换按钮
     */
    private ImageView changeCameraButton;
    /**
     * 底部的布局
     */
    private LinearLayout bottomLayout;
    /**
     * 是否正在录制
     */
    volatile boolean recording;
    /**
     * 按住拍摄控制录制状态
     */
    private Handler handler = new RecordHandler(this);
    /**
     * 视频录制editor
     */
    com.yixia.weibo.sdk.MediaRecorderBase recorder;
    /**
     * 数据实体
     */
    com.yixia.weibo.sdk.model.MediaObject mediaObject;
    /**
     * 聚焦图像view
     */
    private ImageView focusingView;
    /**
     * 删除按钮
     */
    private ImageView deleteButton;
    /**
     * 预览区域下方黑边的view
     */
    private View blackBarView;
    /**
     * Visible only while nothing is recorded: startRecording hides it, and refreshDuration shows
     * it again when the total duration is back to 0.
     */
    ImageView redDot;
    /**
     * 重新录制标志
     */
    private boolean rebuild;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        previewSurface = (SurfaceView) findViewById(R.id.sv_preview);

        recordCheckBox = (CheckBox) findViewById(R.id.cb_record);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        flashCheckBox = (CheckBox) findViewById(R.id.cb_flashlight);
        changeCameraButton = (ImageView) findViewById(R.id.iv_change_camera);
        progressView = (ProgressView) findViewById(R.id.pv_record_progress);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom_layout);
        focusingView = (ImageView) findViewById(R.id.iv_record_focusing);
        deleteButton = (ImageView) findViewById(R.id.iv_record_delete);
        blackBarView = findViewById(R.id.act_record_view1);

        timeScroller = (ScrollerLinearLayout) findViewById(R.id.sll_record_time);
        timeScroller.setOnItemSelectedListener(new RecordTimeSelectedListener(this));
        redDot = (ImageView) findViewById(R.id.iv_red_dot);

        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The touch-to-focus listener is attached only on ICS and later, matching the API level
        // that manualFocusAt is annotated for.
        if (com.yixia.weibo.sdk.util.DeviceUtil.hasICS()) {
            previewSurface.setOnTouchListener(touchListener);
        }
        recordCheckBox.setOnClickListener(this);
        // Without a front camera the switch button is hidden instead of wired, so the
        // iv_change_camera case never runs on such devices.
        if (com.yixia.weibo.sdk.MediaRecorderBase.isSupportFrontCamera()) {
            changeCameraButton.setOnClickListener(this);
        } else {
            changeCameraButton.setVisibility(View.GONE);
        }
        if (com.yixia.weibo.sdk.util.DeviceUtil.isSupportCameraLedFlash(getPackageManager())) {
            flashCheckBox.setOnClickListener(this);
        } else {
            flashCheckBox.setVisibility(View.GONE);
        }
        // The progress bar and the handler delay in startRecording share this same maxDuration
        // limit.
        progressView.setMaxDuration(maxDuration);
        layoutPreview();
    }

    /**
     * 按屏幕宽度设置预览区域、黑边和底部布局的尺寸
     */
    private void layoutPreview() {
        // 比例转换
        int width = com.yixia.weibo.sdk.util.DeviceUtil.getScreenWidth(this);
        // Integer division runs before the float division, and the cast truncates. For a width of
        // 480 this gives (480 - 270) / 2 = 105, so the bottom layout's top margin is 375. For a
        // width of 1080, 270*1080/480 = 607, then (1080 - 607) / 2 = 236.
        int blackBarHeight = (int) ((width - 270 * width / 480) / 2.0f);
        ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).topMargin = width - blackBarHeight;
        // The preview is sized to a 3:4 portrait frame, so a width of 480 gives a height of 640.
        int previewHeight = width * 4 / 3;
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) previewSurface.getLayoutParams();
        layout.width = width;
        layout.height = previewHeight;
        previewSurface.setLayoutParams(layout);
        RelativeLayout.LayoutParams blackBarParams = (RelativeLayout.LayoutParams) blackBarView.getLayoutParams();
        blackBarParams.width = width;
        blackBarParams.height = blackBarHeight;
        blackBarView.setLayoutParams(blackBarParams);
    }

    @Override
    protected void onTitleClick(int id) {
        super.onTitleClick(id);
        switch (id) {
            case R.id.cb_flashlight: // 闪光灯
                if (recorder != null && !recorder.isFrontCamera()) {
                    recorder.toggleFlashMode();
                }
                break;
            case R.id.iv_change_camera: // 摄像头切换 前置，后置
                // Flash is turned off and unchecked before the switch, so a lit flash does not
                // carry over to the other camera.
                if (flashCheckBox.isChecked()) {
                    if (recorder != null) {
                        recorder.toggleFlashMode();
                    }
                    flashCheckBox.setChecked(false);
                }
                if (recorder != null) {
                    recorder.switchCamera();
                }
                // The flash checkbox is enabled only when the active camera is the rear one,
                // matching the front-camera guard in the flash case.
                if (recorder.isFrontCamera()) {
                    flashCheckBox.setEnabled(false);
                } else {
                    flashCheckBox.setEnabled(true);
                }
                break;
            case R.id.cb_record: // 录制 按住拍摄
                if (recorder != null) {
                    if (recordCheckBox.isChecked()) {
                        // The press does nothing when the limit is already reached. If the last
                        // segment was marked for deletion, the press only clears that mark and
                        // does not start a new segment.
                        if (mediaObject.getDuration() >= maxDuration || cancelDeleteMark()) {
                            return;
                        }
                        startRecording();
                    } else if (recording) {
                        stopRecording();
                        // When the limit is reached, the stop is followed by a click on next,
                        // which starts encoding without a separate tap.
                        if (mediaObject.getDuration() >= maxDuration) {
                            // 已达到最大时长，自动跳转到下一步
                            nextButton.performClick();
                        }
                    }
                }
                break;
            case R.id.iv_next: // 下一步，停止录制并开始转码
                // Below 3000 ms of footage the user is only warned. Otherwise recording stops and
                // encoding begins, and the result arrives through onEncodeStart, onEncodeComplete
                // or onEncodeError.
                if (mediaObject.getDuration() < 3 * 1000) {
                    showToast("请至少录制3秒");
                    return;
                }
                recordCheckBox.setChecked(false);
                recorder.stopRecord();
                recorder.startEncoding();
                break;
            case R.id.iv_close:
            case R.id.iv_record_delete:
                exitActivity();
                break;
        }
    }


    /**
     * Delegates preview touches to PreviewTouchListener, which receives this activity so it can
     * reach manualFocusAt.
     */
    private View.OnTouchListener touchListener = new PreviewTouchListener(this);

    /**
     * 聚焦
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    boolean manualFocusAt(MotionEvent event) {
        // Builds a rectangle centred on the touch point, sized by the touch ellipse's major and
        // minor axes. A touch at (300, 400) with axes 40 and 30 gives the rectangle (280, 385,
        // 320, 415).
        float touchMajor = event.getTouchMajor(), touchMinor = event.getTouchMinor();
        Rect touchRect = new Rect((int) (event.getX() - touchMajor / 2),
                (int) (event.getY() - touchMinor / 2), (int) (event.getX() + touchMajor / 2),
                (int) (event.getY() + touchMinor / 2));
        // Each edge is clamped into 0..1000. A touch at x = 1100 with a major axis of 40 gives
        // left 1080 and right 1000, so the check below fails and the method returns false.
        if (touchRect.right > 1000)
            touchRect.right = 1000;
        if (touchRect.bottom > 1000)
            touchRect.bottom = 1000;
        if (touchRect.left < 0)
            touchRect.left = 0;
        if (touchRect.top < 0)
            touchRect.top = 0;
        if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // A single focus area with weight 1000; FocusCallback receives this activity for the
            // focus result.
            focusAreas.add(new Camera.Area(touchRect, 1000));

            recorder.manualFocus(new FocusCallback(this), focusAreas);
            return true;
        }
        return false;
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        if (recorder != null) {
            // A null result from startRecord means the segment did not start, so none of the state
            // below changes and the UI stays idle.
            boolean result = recorder.startRecord() != null;
            if (!result)
                return;
            // Camera switching is hidden for the MediaRecorderSystem recorder as soon as a segment
            // starts.
            if (recorder instanceof com.yixia.weibo.sdk.MediaRecorderSystem) {
                changeCameraButton.setVisibility(View.GONE);
            }
            progressView.setData(mediaObject);
        }
        rebuild = true;
        recording = true;
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
            handler.removeMessages(1);
            // Message 0 is posted right away, and message 1 is delayed by the time left. With 4000
            // ms already recorded, it fires after 6000 ms. Removing earlier copies first keeps
            // only one of each pending.
            handler.sendEmptyMessageDelayed(1, maxDuration - mediaObject.getDuration());
        }
        redDot.setVisibility(View.INVISIBLE);
        timeScroller.setVisibility(View.INVISIBLE);
        changeCameraButton.setEnabled(false);
        flashCheckBox.setEnabled(false);
    }

    /**
     * 暂停录制
     */
    final void stopRecording() {
        // onPause also calls this method even when no segment is active, so every step here has to
        // be harmless in the idle state.
        recording = false;
        if (recorder != null) {
            recorder.stopRecord();
        }
        changeCameraButton.setEnabled(true);
        flashCheckBox.setEnabled(true);
        // Dropping message 1 keeps the pending time-limit message from firing after a manual stop.
        handler.removeMessages(1);
        refreshDuration();
    }

    /**
     * 刷新录制时间，尚未录制时恢复摄像头切换、红点和时间滚动条
     */
    private int refreshDuration() {
        int duration = 0;
        if (!isFinishing() && mediaObject != null) {
            duration = mediaObject.getDuration();
            // The first test is implied by the second, so the controls come back only when the
            // total duration is exactly 0.
            if (duration < 3 * 1000 && duration == 0) {
                changeCameraButton.setVisibility(View.VISIBLE);
                redDot.setVisibility(View.VISIBLE);
                timeScroller.setVisibility(View.VISIBLE);
            }
        }
        return duration;
    }

    /**
     * 取消最后一段视频的删除标记
     */
    private boolean cancelDeleteMark() {
        boolean result = false;
        if (mediaObject != null) {
            com.yixia.weibo.sdk.model.MediaPart part = mediaObject.getCurrentPart();
            // A part flagged with remove is pending deletion. Clearing the flag and redrawing
            // restores it in the progress bar, and the true result tells the record case to skip
            // starting.
            if (part != null && part.remove) {
                part.remove = false;
                if (progressView != null) {
                    progressView.invalidate();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 初始化视频录制对象
     */
    private void initRecorder() {
        // Setting rebuild here marks the recording as new, and onEncodeComplete passes that flag
        // on.
        recorder = new VideoRecorder();
        rebuild = true;
        // 设置录制错误监听器
        recorder.setOnErrorListener(this);
        // 设置转码监听器，监听转码进度和结束信号。
        recorder.setOnEncodeListener(this);
        // 设置视频输出目录
        File tempDir = new File(VCamera.getVideoCachePath());
        if (!com.yixia.weibo.sdk.util.FileUtil.checkFile(tempDir)) {
            tempDir.mkdirs();
        }
        // The current time in milliseconds names both the media key and its folder under the video
        // cache path, so each new recorder writes to its own directory.
        String key = String.valueOf(System.currentTimeMillis());
        mediaObject = recorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
        recorder.setSurfaceHolder(previewSurface.getHolder());
        // 初始化recorder
        recorder.prepare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // created is cleared before setup and set only after initView, so it is true only once the
        // views exist.
        created = false;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_record_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        created = true;
    }

    @Override
    public void onVideoError(int what, int extra) {

    }

    @Override
    public void onAudioError(int what, String message) {

    }

    @Override
    public void onEncodeStart() {
        showLoading();
    }

    @Override
    public void onEncodeProgress(int progress) {

    }

    @Override
    public void onEncodeComplete() {
        hideLoading();
        // The upload screen receives the total duration, the encoded temp path and the rebuild
        // flag. rebuild is then cleared and this activity finishes.
        Intent intent = new Intent(this, UploadVideoActivity.class);
        intent.putExtra("duration", mediaObject.getDuration());
        intent.putExtra("output", mediaObject.getOutputTempVideoPath());
        intent.putExtra("Rebuild", rebuild);
        startActivity(intent);
        rebuild = false;
        DialogUtil.cancelDialog();
        finish();
    }

    @Override
    public void onEncodeError() {
        hideLoading();
        showToast("视频转码失败");
    }

    /**
     * When set, the next onPause skips releasing the recorder. It is reset on every pause, so it
     * covers only one pause.
     */
    private volatile boolean keepRecorder;

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
        UtilityAdapter.freeFilterParser();
        // After release the recorder field is still non-null, so the next onResume takes the
        // prepare branch instead of creating a new recorder.
        if (!keepRecorder && recorder != null) {
            recorder.release();
        }
        keepRecorder = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        // The first resume builds the recorder and its media object. Later resumes re-prepare the
        // same recorder, uncheck flash and redraw progress from the existing segments.
        if (recorder == null) {
            initRecorder();
        } else {
            flashCheckBox.setChecked(false);
            recorder.prepare();
            progressView.setData(mediaObject);
        }
    }

    @Override
    protected void exitActivity() {
        LogUtil.e("is_mediaObject " + (mediaObject == null));
        // The exit is confirmed only when footage exists. In the dialog callback, state 0 is the
        // choice that finishes with the slide-out animation.
        if (mediaObject.getDuration() > 0) {
            DialogUtil.showDialog(this, "是否取消此次录制?", "确认", "取消",
                    new com.ixvivel.libs.utils.DialogUtil.ConfirmButtonInterface() {

                        @Override
                        public void buttonClick(int state) {
                            if (state == 0) {
                                finish();
                                AnimUtil.pushRightInAndOut(RecordActivity.this);
                            }
                        }
                    });
        } else {
            finish();
            AnimUtil.pushRightInAndOut(this);
        }
    }
}
