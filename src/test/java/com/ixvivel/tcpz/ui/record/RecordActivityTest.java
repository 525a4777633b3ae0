/*
 * Exercises the recording screen on Robolectric's camera and media shadows. device() decides how
 * many cameras exist and whether flash is present, open() starts the screen through
 * ActivityNavigator, and record() feeds preview frames while advancing the looper clock so
 * recorded time grows. next() registers the encoded file's metadata with the media shadows before
 * tapping next, and the intent it returns carries the output path and duration to the upload
 * screen. recordAndGoOn() chains these steps and is also used by UploadVideoActivityTest to reach
 * the upload screen with a recording of about 3.5 s.
 */
package com.ixvivel.tcpz.ui.record;

import static com.ixvivel.tcpz.TestHost.await;
import static com.ixvivel.tcpz.TestHost.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;
import com.ixvivel.tcpz.ui.ActivityNavigator;
import com.ixvivel.tcpz.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Each preview callback hands this buffer to the recorder; the encoding test expects the
     * output to be the frames' bytes back to back, so seven frames give 7 × 115200 = 806400 bytes.
     */
    static final byte[] FRAME = new byte[115200];

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in on a device with two cameras and a flash; a test needing a
        // plain device calls device() again before opening another screen.
        TestHost.reset();
        TestHost.login();
        device(true, true);
    }

    static void device(boolean front, boolean flash) {
        // Clearing first keeps cameras from an earlier call from piling up. With front set, ids 0
        // and 1 get facing 0 and 1, the back and front values of Camera.CameraInfo; otherwise only
        // a back camera with id 0 exists.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < (front ? 2 : 1); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
        }
        shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    static RecordActivity open() {
        // The screen is started the way the app starts it, and the captured intent builds the
        // activity, so extras set by the navigator reach it.
        ActivityNavigator.toVideoRecord(TestHost.app());
        return TestHost.open(RecordActivity.class, shadowOf(TestHost.app()).getNextStartedActivity());
    }

    static Camera camera(RecordActivity a) throws Exception {
        // The camera sits in a private field of the recorder's base class, so reflection reads it
        // to reach its shadow.
        Field camera = com.yixia.weibo.sdk.MediaRecorderBase.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(a.recorder);
    }

    /** Tap to record, the camera sends a frame every 500 ms, tap to stop. */
    static void record(RecordActivity a, int frames) throws Exception {
        a.findViewById(R.id.cb_record).performClick();
        for (int i = 0; i < frames; i++) {
            shadowOf(camera(a)).invokePreviewCallback(FRAME);
            // Recorded time follows the looper clock, so the length is frames × 500 ms: 4 frames
            // add about 2000 ms.
            idleFor(500);
        }
        a.findViewById(R.id.cb_record).performClick();
    }

    /** The output as the media framework reads it. */
    static void media(String path, int duration) {
        // Metadata is keyed by path, so it is added once the output path is known and before
        // anything reads the file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        // Times are microseconds from a duration in milliseconds: for 3500 ms the four frames sit
        // at 1, 1750000, 2625000 and 2500000 µs.
        for (long us : new long[] {1, duration * 500L, duration * 750L, duration * 1000L - 1000000}) {
            ShadowMediaMetadataRetriever.addFrame(path, us, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // The player shadow gets the same duration, with a 100 ms preparation delay, so playback
        // of the output reports it too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 100));
    }

    static Intent next(RecordActivity a) throws Exception {
        media(a.mediaObject.getOutputTempVideoPath(), a.mediaObject.getDuration());
        a.findViewById(R.id.iv_next).performClick();
        // Encoding runs in the background; the screen finishes after starting the next activity,
        // whose intent is returned.
        await(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    static UploadVideoActivity recordAndGoOn() throws Exception {
        RecordActivity a = open();
        record(a, 7);
        return TestHost.open(UploadVideoActivity.class, next(a));
    }

    @Test
    public void recordsPartsThenEncodesAndOpensUpload() throws Exception {
        RecordActivity a = open();
        int width = a.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams preview = a.findViewById(R.id.sv_preview).getLayoutParams();
        // The preview takes the screen width and a 4:3 height, e.g. 480 px wide gives 640 px high.
        assertEquals(width + "x" + width * 4 / 3, preview.width + "x" + preview.height);
        ViewGroup times = a.findViewById(R.id.sll_record_time);
        // The second entry of the time selector sets a 30-second limit.
        times.getChildAt(1).performClick();
        assertEquals(30000, a.maxDuration);

        record(a, 4);
        // Once recording has begun the time selector is hidden.
        assertEquals(View.INVISIBLE, times.getVisibility());
        record(a, 3);
        // Two record() calls make two parts: 4 + 3 frames at 500 ms each add up to about 3500 ms,
        // checked within 100 ms.
        assertEquals(2, a.mediaObject.parts.size());
        assertEquals(3500, a.mediaObject.getDuration(), 100);
        String output = a.mediaObject.getOutputTempVideoPath();
        Intent upload = next(a);
        // The loading dialog was shown during encoding and is dismissed by the time the upload
        // screen starts.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && !d.isShowing()));
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(output, upload.getStringExtra("output"));
        assertEquals(a.mediaObject.getDuration(), upload.getIntExtra("duration", 0));
        assertEquals(7 * FRAME.length, new File(output).length());
    }

    @Test
    public void aFailedEncodingHidesTheLoadingAndSaysSo() throws Exception {
        RecordActivity a = open();
        record(a, 7);
        // A directory at the output path makes writing the encoded file there fail, which drives
        // the failure path.
        new File(a.mediaObject.getOutputTempVideoPath()).mkdirs();
        a.findViewById(R.id.iv_next).performClick();
        await(() -> "视频转码失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the loading dialog is hidden and the screen stays open.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && !d.isShowing()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void stopsAtTheMaximumAndGoesOn() throws Exception {
        RecordActivity a = open();
        a.findViewById(R.id.cb_record).performClick();
        // Only one frame is delivered; the 10 s idle alone carries the recording to the 10000 ms
        // limit, where it stops itself and moves on.
        shadowOf(camera(a)).invokePreviewCallback(FRAME);
        idleFor(10000);
        await(() -> !a.recording && a.isFinishing());
        assertEquals(10000, shadowOf(a).getNextStartedActivity().getIntExtra("duration", 0), 50);
    }

    @Test
    public void underThreeSecondsStays() throws Exception {
        RecordActivity a = open();
        // Five frames give about 2500 ms, below the 3000 ms minimum, so next only shows a toast
        // and nothing is started even after idling.
        record(a, 5);
        a.findViewById(R.id.iv_next).performClick();
        assertEquals("请至少录制3秒", ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        assertTrue(!a.isFinishing() && shadowOf(a).getNextStartedActivity() == null);
    }

    @Test
    public void flashSwitchAndFocusFollowTheDevice() throws Exception {
        RecordActivity a = open();
        CheckBox flash = a.findViewById(R.id.cb_flashlight);
        // Checking the flash box puts the back camera into torch mode.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(a).getParameters().getFlashMode());
        // Switching to camera id 1, the front one, unchecks and disables the flash; switching back
        // enables it.
        a.findViewById(R.id.iv_change_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(flash.isChecked() || flash.isEnabled());
        a.findViewById(R.id.iv_change_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(flash.isEnabled());

        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 200;
        at.y = 300;
        at.touchMajor = at.touchMinor = 40;
        // A single finger at (200, 300) with touch size 40 must request auto focus with a focus
        // area containing that point.
        a.findViewById(R.id.sv_preview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {finger}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        Camera camera = camera(a);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(camera.getParameters().getFocusAreas().get(0).rect.contains(200, 300));

        // With one camera and no flash, both the switch button and the flash box are gone.
        device(false, false);
        RecordActivity plain = open();
        assertEquals(View.GONE, plain.findViewById(R.id.iv_change_camera).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.cb_flashlight).getVisibility());
    }

    @Test
    public void closeAndDeleteAskOnceSomethingIsRecorded() throws Exception {
        // With nothing recorded, close finishes at once without a dialog.
        RecordActivity empty = open();
        empty.findViewById(R.id.iv_close).performClick();
        assertTrue(empty.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        RecordActivity a = open();
        record(a, 2);
        // Delete is answered with cancel and must keep the screen open; close is answered with ok
        // and finishes it, so close comes last.
        for (int id : new int[] {R.id.iv_record_delete, R.id.iv_close}) {
            a.findViewById(id).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("是否取消此次录制?", ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
            dialog.findViewById(id == R.id.iv_close ? R.id.dialog_prompt_btn_ok : R.id.dialog_prompt_btn_cancel).performClick();
            assertEquals(id == R.id.iv_close, a.isFinishing());
        }
    }
}
