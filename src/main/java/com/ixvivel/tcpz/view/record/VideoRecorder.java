package com.ixvivel.tcpz.view.record;

/**
 * 应用的视频录制器：VCamera SDK的录制器（摄像头预览、分段录制、合成输出文件）
 */
public class VideoRecorder extends com.yixia.weibo.sdk.MediaRecorderBase {
}
