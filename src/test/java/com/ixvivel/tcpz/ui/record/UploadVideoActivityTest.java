/*
 * Covers the screen that follows recording. setUp records about 3.5 s through RecordActivityTest
 * and waits for the upload token, so every test begins on an UploadVideoActivity holding a
 * finished video. Tests tap the preview, pick snapshots and category tags, upload over mobile or
 * wifi with the object store and upload stubs checking what arrived, and publish once each of the
 * screen's checks passes. Activity fields such as uploadToken, thumbFilePath, categoryTag and
 * uploading are read, and some are set directly to steer the screen.
 */
package com.ixvivel.tcpz.ui.record;

import static com.ixvivel.tcpz.TestHost.await;
import static com.ixvivel.tcpz.TestHost.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.Backend;
import stubs.ObjectStore;
import stubs.UploadApi;
import stubs.VideoApi;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    UploadVideoActivity u;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.login();
        RecordActivityTest.device(true, true);
        u = RecordActivityTest.recordAndGoOn();
        // The token arrives asynchronously and uploads use its host and directory, so every test
        // waits for it.
        await(() -> u.uploadToken != null);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    void click(int id) {
        // Idling after the click lets posted work such as dialogs and toasts run before the
        // assertions.
        u.findViewById(id).performClick();
        TestHost.idle();
    }

    /** A finger's tap on the preview's video, through its frame. */
    void tapVideo() {
        View video = u.findViewById(R.id.sv_preview);
        // getX and getY are in the parent's coordinates, so the video's centre is computed there
        // and the touch goes to the parent, as a real tap would.
        float x = video.getX() + video.getWidth() / 2f, y = video.getY() + video.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) video.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        TestHost.idle();
    }

    void uploadOnWifi() throws Exception {
        // Marking wifi as the active network skips the mobile-data prompt the upload button
        // otherwise shows.
        shadowOf(u.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.tv_upload);
        // No dialog is left open; the method then waits until the upload ends, whether it
        // succeeded or failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(() -> !u.uploading);
    }

    @Test
    public void previewThumbnailsTagsAndCounter() throws Exception {
        View play = u.findViewById(R.id.iv_play);
        // Playback starts on its own, so after 600 ms the play icon is gone; each tap on the video
        // toggles it.
        idleFor(600);
        assertEquals(View.GONE, play.getVisibility());
        tapVideo();
        idleFor(600);
        assertEquals(View.VISIBLE, play.getVisibility());
        tapVideo();
        idleFor(600);
        assertEquals(View.GONE, play.getVisibility());

        ViewGroup snaps = u.findViewById(R.id.sgl_snaps);
        // Four snapshot views match the four frames RecordActivityTest.media registers; the first
        // is selected and its file is the thumbnail until another is picked.
        assertEquals(4, snaps.getChildCount());
        assertTrue(snaps.getChildAt(0).isSelected() && u.thumbFilePath.endsWith("thumb0.jpg"));
        snaps.getChildAt(2).performClick();
        // The picked snapshot's image loads asynchronously; then only it is selected and the
        // thumbnail path follows its index.
        await(() -> ((ImageView) snaps.getChildAt(2).findViewById(R.id.iv)).getDrawable() != null);
        assertTrue(snaps.getChildAt(2).isSelected() && !snaps.getChildAt(0).isSelected());
        assertTrue(u.thumbFilePath.endsWith("thumb2.jpg"));

        ViewGroup tags = u.findViewById(R.id.tgl_tag);
        // The first of four tags is selected and is the category by default; choosing another
        // moves both.
        assertEquals(4, tags.getChildCount());
        assertTrue(text(tags.getChildAt(0)).equals("搞笑") && tags.getChildAt(0).isSelected());
        tags.getChildAt(3).performClick();
        assertEquals("萌宠", u.categoryTag);
        assertTrue(tags.getChildAt(3).isSelected() && !tags.getChildAt(0).isSelected());

        ((EditText) u.findViewById(R.id.et_description)).setText("好看的视频");
        // The counter shows the description's length in characters, 5 for this text.
        assertEquals("5", text(u.findViewById(R.id.tv_text_count)));
    }

    @Test
    public void uploadsOnMobileAfterConfirmWithProgressOnce() throws Exception {
        TextView upload = u.findViewById(R.id.tv_upload);
        List<String> shown = new ArrayList<>();
        // The watcher records each label the upload button shows, so the order of progress texts
        // can be checked.
        upload.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        click(R.id.tv_upload);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您当前正在使用移动网络，上传视频将消耗流量", text(dialog.findViewById(R.id.dialog_prompt_tv_msg)));
        // Before the mobile-data prompt is confirmed nothing has been written to the button, so no
        // upload started.
        assertTrue(shown.isEmpty());
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        await(() -> u.uploaded);
        assertEquals("正在上传", shown.get(0));
        assertTrue(shown.toString(), shown.contains("100%") && text(upload).equals("上传成功"));

        // The object key starts with the token's directory and the logged-in user's id, and the
        // stored bytes must equal the local video file.
        String key = UploadApi.uploads().get(0);
        assertTrue(key.startsWith(u.uploadToken.getDir() + "10001_"));
        assertArrayEquals(Files.readAllBytes(new File(u.videoPath).toPath()), ObjectStore.object(key));
        // A second tap only toasts that the video is already uploaded; the upload count stays at
        // one.
        click(R.id.tv_upload);
        assertEquals("已经上传了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UploadApi.uploads().size());
    }

    @Test
    public void failedUploadCanBeRetried() throws Exception {
        String host = u.uploadToken.getHost();
        // An unreachable host makes the first upload fail; the button then offers a retry and a
        // toast reports the failure.
        u.uploadToken.setHost("http://oss.unreachable.example");
        uploadOnWifi();
        assertEquals("重新上传", text(u.findViewById(R.id.tv_upload)));
        assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast());
        // With the host restored the retry succeeds and exactly one upload is recorded, so the
        // failed attempt stored nothing.
        u.uploadToken.setHost(host);
        uploadOnWifi();
        assertTrue(u.uploaded && UploadApi.uploads().size() == 1);
    }

    @Test
    public void publishChecksEachRuleThenSubmits() throws Exception {
        String[] rules = {"请先上传视频后再发布", "标题不可为空", "介绍不可为空", "请等待截图完毕", "正在重新获取分类"};
        String thumb = u.thumbFilePath;
        // Each pass clears the condition the previous submit reported and expects the next one, in
        // this order: upload, title, description, thumbnail, category. Pass 3 removes the
        // thumbnail and pass 4 restores it while clearing the category.
        for (int rule = 0; rule < rules.length; rule++) {
            if (rule == 1) {
                uploadOnWifi();
            } else if (rule == 2) {
                ((EditText) u.findViewById(R.id.et_video_title)).setText("我的视频");
            } else if (rule == 3) {
                ((EditText) u.findViewById(R.id.et_description)).setText("好看的视频");
                u.thumbFilePath = null;
            } else if (rule == 4) {
                u.thumbFilePath = thumb;
                u.categoryTag = null;
            }
            click(R.id.btn_do_submit);
            assertEquals(rules[rule], ShadowToast.getTextOfLatestToast());
        }
        // A missing category makes the screen fetch tags again, so tags are requested twice and
        // the first tag comes back as the category.
        await(() -> "搞笑".equals(u.categoryTag));
        assertEquals(2, Backend.REQUESTS.stream().filter(r -> r.contains("/v1/upload/tags")).count());

        // With uid xn404 publishing ends in a login toast, and the screen stays open with no
        // dialog showing.
        u.app.userInfo.getXn().setUid("xn404");
        click(R.id.btn_do_submit);
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(u.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        u.app.userInfo.getXn().setUid("xn10001");
        click(R.id.btn_do_submit);
        await(u::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The published record carries category id 1, the typed title and description, and 3 as
        // the duration of the roughly 3500 ms recording; its video URL ends with the uploaded key.
        JSONObject video = VideoApi.videos().get(0);
        assertEquals("1 我的视频 好看的视频 3", video.getString("cid") + " " + video.getString("title") + " "
                + video.getString("content") + " " + video.getString("video_duration"));
        assertTrue(video.getString("video_url").endsWith("/" + UploadApi.uploads().get(0)));
        assertEquals(List.of(video), UploadApi.submitted());
        // The thumbnail file is deleted once publishing succeeds.
        assertFalse(new File(thumb).exists());
    }

    @Test
    public void cancelAndTitleBackAsk() throws Exception {
        // Cancel is answered with cancel and keeps the screen; the title's back button is answered
        // with ok and finishes it, so it comes last.
        for (int id : new int[] {R.id.btn_cancel_submit, R.id.title_layout_left}) {
            click(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("是否要取消发布?", text(dialog.findViewById(R.id.dialog_prompt_tv_msg)));
            dialog.findViewById(id == R.id.title_layout_left ? R.id.dialog_prompt_btn_ok : R.id.dialog_prompt_btn_cancel).performClick();
            assertEquals(id == R.id.title_layout_left, u.isFinishing());
        }
    }
}
