package com.yixia.weibo.sdk;

// Stands in for the VCamera SDK's system-MediaRecorder variant of the recorder (its camera cannot switch mid-recording).
public class MediaRecorderSystem extends MediaRecorderBase {
}
