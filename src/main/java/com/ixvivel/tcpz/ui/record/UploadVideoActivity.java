/*
 * Lets a user preview a recorded video, pick one of four cover frames and a category tag, upload
 * the video to Alibaba Cloud OSS with temporary STS credentials, and then post the title,
 * description, tag and cover image to the app server. onCreate builds the views, fires the tag and
 * token requests and extracts the cover frames. The upload button goes through a Wi-Fi check into
 * startUpload, and the submit button goes through validation into submitVideo. Both steps share
 * remoteFileName, uploadToken, categoryTag and thumbFilePath. UploadHandler runs on the main
 * thread, writing upload progress into the button text and polling the player's state to show or
 * hide the play icon.
 */
package com.ixvivel.tcpz.ui.record;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.MediaType;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.DateUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.bumptech.glide.Glide;
import com.ixvivel.http.helper.HttpHelper;
import com.ixvivel.http.params.RequestParams;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.FileUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.views.dialog.DialogListener;
import com.ixvivel.tcpz.BaseActivity;
import com.ixvivel.tcpz.R;
import com.ixvivel.tcpz.model.upload.UploadTokenInfo;
import com.ixvivel.tcpz.view.record.SnapGroupLayout;
import com.ixvivel.tcpz.view.record.SnapView;
import com.ixvivel.tcpz.view.record.TagGroupLayout;
import com.ixvivel.tcpz.view.record.TagView;
import com.yixia.weibo.sdk.VCamera;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * 上传视频
 */
public class UploadVideoActivity extends BaseActivity implements View.OnClickListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    private IjkVideoView videoView;
    private SnapGroupLayout snapLayout;
    private TagGroupLayout tagGroupLayout;
    private Button submitButton;
    private Button cancelButton;
    private ImageView playIcon;
    private EditText titleEdit;
    EditText descriptionEdit;
    private FrameLayout previewLayout;
    String videoPath;
    private String thumbPath;
    /**
     * Default output size string; the shown code never reads it.
     */
    private String videoSize = "640x360";
    /**
     * Computed once in initData and reused both as the OSS object key suffix and as the video_url
     * sent on submit, so the two stay identical.
     */
    private String remoteFileName;
    /**
     * Duration in milliseconds: captureThumbnails multiplies it by 1000 to get microseconds, and
     * submitVideo divides it by 1000 to get seconds.
     */
    private int videoDuration;
    /**
     * Filled with exactly four paths by captureThumbnails, in the same order as the thumb0..thumb3
     * files it saves.
     */
    private List<String> thumbPaths = new ArrayList<String>();

    TextView uploadView;
    /**
     * Gates the submit button, which refuses to post until this is true, and makes
     * checkNotUploaded reject a second upload.
     */
    boolean uploaded = false;// 是否上传完成

    private final int msgProgressTick = 100;
    final int msgUploadProgress = 200;
    /**
     * Created on the thread that builds the activity (the main thread), so its handleMessage may
     * touch views directly.
     */
    UploadHandler handler = new UploadHandler();

    /**
     * Set when an OSS upload starts; startUpload ignores further calls while it is true.
     */
    boolean uploading = false;
    private OSSAsyncTask uploadTask;// 上传任务
    UploadTokenInfo uploadToken;// 上传阿里云的凭证
    TextView textCountView;

    /**
     * Set by tapping a TagView; showDataView sets it for the first tag by simulating a click.
     */
    String categoryTag;// 分类的tag
    /**
     * Set by tapping a SnapView; captureThumbnails sets it for the first frame by simulating a
     * click.
     */
    String thumbFilePath;// 截图选中后的路径

    /**
     * The arguments are height then width, so the preview bitmap is 640 wide by 360 tall.
     */
    private Bitmap cropToPreview(Bitmap bitmap) {
        return scaleCenterCrop(bitmap, 360, 640);
    }

    /**
     * Scales by the larger of the two ratios so the target is fully covered, then centres the
     * result; the overflowing side is cut off by the destination bounds. Example: a 720x1280
     * portrait frame into 640x360 gives xScale 0.889 and yScale 0.281, so the scale is 0.889. The
     * scaled frame is 640x1138 with top = (360-1138)/2 ≈ -389, which keeps the vertical middle.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The destination keeps the source's pixel config, so the saved JPEG matches the frame's
        // colour format.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rect draws the whole bitmap, stretched into targetRect.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    @Override
    protected void initData() {
        // The "output" extra is the local video file path used for playback, frame extraction and
        // upload.
        videoPath = getIntent().getStringExtra("output");
        videoDuration = com.yixia.weibo.sdk.MediaUtil.getVideoDuration(videoPath, 0);
        LogUtil.e("VIDEO_DURATION" + videoDuration);
        thumbPath = videoPath + "/thumb";
        // Example: uid 42 at time 1700000000000 gives "42_1700000000000.mp4"; the timestamp makes
        // repeated uploads by the same user produce different keys.
        remoteFileName = app.userInfo.getUid() + "_" + System.currentTimeMillis()
                + ".mp4";
        LogUtil.e("FileName:" + remoteFileName);
    }

    @Override
    protected void onTitleClick(int vId) {
        switch (vId) {
        case R.id.title_iv_left:
            exitActivity();
            break;

        case R.id.fl_video_preview:
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            break;

        case R.id.tv_upload:
            // Does nothing once an upload has finished. On Wi-Fi it uploads at once; on any other
            // network type it first asks for confirmation, and only the right button starts the
            // upload.
            if (checkNotUploaded()) {
                if (NetworkUtil.getInstacne(this).getType() == ConnectivityManager.TYPE_WIFI) {
                    startUpload(uploadToken, videoPath);
                } else {
                    DialogUtil.showDialog(UploadVideoActivity.this, "提醒",
                            "您当前正在使用移动网络，上传视频将消耗流量", "确定", "取消", new DialogListener() {

                                @Override
                                public void refreshUIWithRightButtonClick(
                                        DialogInterface dialog) {
                                    startUpload(uploadToken, videoPath);
                                }

                                @Override
                                public void OnNegativeButtonClick(
                                        DialogInterface dialogInterface) {

                                }
                            }, false, false, false, false, null);
                }
            }
            break;

        case R.id.btn_cancel_submit:
            exitActivity();
            break;

        // Checks run in a fixed order and only the first failing one is reported. A missing
        // category re-requests the tag list instead of submitting.
        case R.id.btn_do_submit:
            if (!uploaded) {
                showToast("请先上传视频后再发布");
            } else if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                showToast("标题不可为空");
            } else if (TextUtils.isEmpty(descriptionEdit.getText().toString()
                    .trim())) {
                showToast("介绍不可为空");
            } else if (TextUtils.isEmpty(thumbFilePath)) {
                showToast("请等待截图完毕");
            } else if (TextUtils.isEmpty(categoryTag)) {
                showToast("正在重新获取分类");
                requestTags();
            } else {
                submitVideo();
            }
            break;
        }
    }

    @Override
    protected void showDataView(String result, int flag) {
        // Flag 0 is the request id that requestTags passes, so this case handles the category tag
        // list.
        super.showDataView(result, flag);
        switch (flag) {
        case 0:
            // Clears old tags first so a repeated tag request does not duplicate views.
            tagGroupLayout.removeAllViews();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    // The response is expected to be a JSON array of plain strings; a parse error
                    // is only printed, leaving the tags built so far in place.
                    addTagView(tagGroupLayout, array.getString(i));
                }
                if (tagGroupLayout.getChildCount() > 0) {
                    // Clicking the first tag selects it by default; an empty array leaves
                    // categoryTag unset, so submit will request the tags again.
                    tagGroupLayout.getChildAt(0).performClick();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            break;
        }
    }

    private TextWatcher textWatcher = new CommentTextWatcher(this);

    @Override
    protected void initTitle() {
        titleRightImage.setVisibility(View.GONE);
        titleText.setText("上传视频");
    }

    @Override
    protected void initView() {
        videoView = (IjkVideoView) findViewById(R.id.sv_preview);
        videoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Fixes the player height at 200 dp converted to pixels; the width is left as the layout
        // sets it.
        lp.height = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 200);

        videoView.setVideoPath(videoPath);
        videoView.setOnClickListener(this);

        snapLayout = (SnapGroupLayout) findView(R.id.sgl_snaps);
        playIcon = (ImageView) findView(R.id.iv_play);
        tagGroupLayout = (TagGroupLayout) findView(R.id.tgl_tag);

        descriptionEdit = (EditText) findView(R.id.et_description);

        textCountView = (TextView) findView(R.id.tv_text_count);
        descriptionEdit.addTextChangedListener(textWatcher);

        uploadView = (TextView) findView(R.id.tv_upload);
        uploadView.setOnClickListener(this);

        titleEdit = (EditText) findView(R.id.et_video_title);
        submitButton = (Button) findView(R.id.btn_do_submit);
        cancelButton = (Button) findView(R.id.btn_cancel_submit);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        previewLayout = (FrameLayout) findView(R.id.fl_video_preview);
        previewLayout.setOnClickListener(this);
    }

    private SnapView addSnapView(SnapGroupLayout group, String tag) {
        // Index -1 means append at the end of the group.
        return addSnapView(group, tag, -1);
    }

    private SnapView addSnapView(SnapGroupLayout group, String tag, int index) {
        SnapView snap = new SnapView(this, tag);
        snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks every child of snapLayout, not of the group argument, so single
                // selection holds only for snaps added to snapLayout.
                for (int i = 0; i < snapLayout.getChildCount(); i++) {
                    ((SnapView) snapLayout.getChildAt(i)).setChecked(false);
                }
                ((SnapView) v).setChecked(true);

                // The tag holds the thumbnail file path, and that path is the file later sent as
                // the cover image.
                thumbFilePath = v.getTag().toString();

                Glide.with(UploadVideoActivity.this)
                        .load(thumbFilePath)
                        .into((ImageView) v.findViewById(R.id.iv));
            }
        });
        snap.setTag(tag);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 8);
        lp.topMargin = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 4);
        lp.bottomMargin = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 4);
        if (index == -1) {
            group.addView(snap, lp);
        } else {
            group.addView(snap, index, lp);
        }

        return snap;
    }

    private TagView addTagView(TagGroupLayout group, String tag) {
        return addTagView(group, tag, -1);
    }

    /**
     * Tags give no visual checked state here; a click only records the tag's text as the chosen
     * category.
     */
    private TagView addTagView(TagGroupLayout group, String tag, int index) {
        TagView view = new TagView(this, tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryTag = v.getTag().toString();
            }
        });
        view.setTag(tag);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 8);
        lp.topMargin = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 4);
        lp.bottomMargin = com.yixia.weibo.sdk.util.DeviceUtil.dipToPX(this, 4);
        if (index == -1) {
            group.addView(view, lp);
        } else {
            group.addView(view, index, lp);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentLayout(R.layout.act_upload_video_layout);
        // Keeps the screen on while the user previews, edits and waits for the upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();

        // Runs after initView because the tag, token and thumbnail results are written into views
        // created there. captureThumbnails also needs videoPath and videoDuration, which are
        // already set by this point.
        requestTags();
        requestUploadToken();
        captureThumbnails();
    }

    private void captureThumbnails() {
        // A timestamp directory keeps each session's thumbnails apart from earlier ones in the
        // shared video cache path.
        String uniqueDir = String.valueOf(System.currentTimeMillis());
        String thumbDir = VCamera.getVideoCachePath() + uniqueDir + "/";
        for (int i = 0; i < 4; i++) {
            thumbPaths.add(thumbDir + "thumb" + i + ".jpg");
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Frame extraction runs synchronously on the calling thread.
        mmr.setDataSource(videoPath);
        FileUtil.saveFile(this, thumbDir, "thumb0.jpg",
                cropToPreview(mmr.getFrameAtTime(1l)));
        FileUtil.saveFile(this, thumbDir, "thumb1.jpg",
                cropToPreview(mmr.getFrameAtTime(videoDuration * 1000 * 2 / 4)));
        FileUtil.saveFile(this, thumbDir, "thumb2.jpg",
                cropToPreview(mmr.getFrameAtTime(videoDuration * 1000 * 3 / 4)));
        FileUtil.saveFile(this, thumbDir, "thumb3.jpg", cropToPreview(mmr
                .getFrameAtTime(videoDuration * 1000 - 1000000)));
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        snapLayout.removeAllViews();
        for (int i = 0; i < 4; i++) {
            addSnapView(snapLayout, thumbPaths.get(i));
        }

        // The simulated click on the first snap sets thumbFilePath, so a default cover exists
        // without user action.
        snapLayout.getChildAt(0).performClick();
    }

    private void startUpload(UploadTokenInfo tokenInfo, String filePath) {
        if (!uploading) {
            // Without a token this call only requests one and uploads nothing; the user has to
            // start the upload again.
            if (uploadToken == null) {
                requestUploadToken();
            } else {
                uploadView.setText("正在上传");
                // The flag is set before the async task starts, so a second tap during setup is
                // ignored.
                uploading = true;

                // The temporary key id, secret and security token all come from the server-issued
                // token.
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                        tokenInfo.getAccessKeyId(),
                        tokenInfo.getAccessKeySecret(),
                        tokenInfo.getSecurityToken());

                OSS oss = new OSSClient(
                        getApplicationContext(), tokenInfo.getHost(),
                        credentialProvider);
                ResumableUploadRequest resumableUpload = new ResumableUploadRequest(
                        tokenInfo.getBucket(),
                        tokenInfo.getDir() + remoteFileName,
                        filePath);
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentType("application/octet-stream");
                // If the expiration string is not ISO 8601, the error is printed and the upload
                // proceeds without an expiration time.
                try {
                    metadata.setExpirationTime(DateUtil
                            .parseIso8601Date(tokenInfo.getExpiration()));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                resumableUpload.setMetadata(metadata);

                resumableUpload.setCallbackParam(new UploadCallbackParams(this,
                        tokenInfo));

                resumableUpload.setCallbackVars(new UploadCallbackVars(this));

                resumableUpload.setProgressCallback(new UploadProgressListener(this));

                // The task is kept so onDestroy can cancel an upload that is still running.
                uploadTask = oss.asyncResumableUpload(resumableUpload,
                        new UploadCompletedListener(this));
            }
        }
    }

    private void submitVideo() {
        // Slot 2 of requestFlags guards the submit request, just as slots 1 and 0 guard the token
        // and tag requests; a set flag skips the call.
        if (!requestFlags[2]) {
            showLoading();
            requestFlags[2] = true;
            RequestParams nowParams = new RequestParams();
            // The uc_token value is the xn uid prefixed with "xht_".
            nowParams.put("uc_token", "xht_" + app.userInfo.getXn().getUid());
            nowParams.put("video_url", uploadToken.getDir() + remoteFileName);
            // Sent in whole seconds; integer division drops the rest, so 15300 ms becomes "15".
            nowParams.put("video_duration", videoDuration / 1000 + "");
            nowParams.put("tag", categoryTag);
            // Only uc_token, video_url, video_duration and tag pass through
            // customSignRequestParamsTCPZ. Content, title and the image are added to its result
            // afterwards.
            RequestParams params = HttpHelper
                    .customSignRequestParamsTCPZ(nowParams);
            params.put("content", descriptionEdit.getText().toString().trim());
            params.put("title", titleEdit.getText().toString().trim());
            // Uploads the selected thumbnail file under the name thumb.jpg with an image/jpeg
            // type.
            params.put("img", new File(thumbFilePath), "thumb.jpg",
                    MediaType.parse("image/jpeg"));
            LogUtil.e(params.toString());
            HttpHelper.postCustomFixedParams(app.dataCache.getSubmitVideo(),
                    params, 2, new SubmitVideoListener(this));
        }
    }

    private void requestUploadToken() {
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            // An empty parameter set still goes through customSignRequestParamsTCPZ before
            // posting, with request id 1.
            RequestParams params = HttpHelper
                    .customSignRequestParamsTCPZ(new RequestParams());
            HttpHelper.postCustomFixedParams(
                    app.dataCache.getUploadSTSToken(),
                    params, 1, new UploadTokenListener(this));
        }
    }

    private void requestTags() {
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            RequestParams params = HttpHelper
                    .customSignRequestParamsTCPZ(new RequestParams());
            // Passing this as the listener with id 0 routes the response to showDataView case 0.
            HttpHelper.postCustomFixedParams(
                    app.dataCache.getUploadVideoTag(),
                    params, 0, this);
        }
    }

    private boolean checkNotUploaded() {
        boolean allow = true;
        if (uploaded) {
            allow = false;
            showToast("已经上传了");
        }
        return allow;
    }

    class UploadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 is the amount done and arg2 the total, turned into a whole percent for the
            // upload button. Example: 512 of 2048 gives 25.0, shown as "25%".
            case msgUploadProgress:
                float progress = (float) msg.arg1 / (float) msg.arg2 * 100;
                uploadView.setText(((int) progress) + "%");
                break;

            // Polls the player every 500 ms and shows the play icon whenever it is not playing.
            // Each tick schedules the next, so the loop runs until onDestroy removes the message.
            case msgProgressTick:
                if (videoView.isPlaying()) {
                    playIcon.setVisibility(View.GONE);
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                }
                sendEmptyMessageDelayed(msgProgressTick, 500);
                break;

            default:
                break;
            }
        }

    }

    /**
     * Deletes depth first: a directory's children are removed before the directory itself, because
     * only an empty directory can be deleted.
     */
    public void deleteTemp(File tempFile) {
        if (tempFile.isDirectory()) {
            File[] files = tempFile.listFiles();
            for (File f : files) {
                deleteTemp(f);
            }
        }
        tempFile.delete();
    }

    @Override
    protected void exitActivity() {
        // Leaves only after the user confirms; the negative button keeps the activity open.
        DialogUtil.showDialog(this, "是否要取消发布?", "确认", "取消",
                new DialogListener() {
                    @Override
                    public void refreshUIWithRightButtonClick(DialogInterface dialog) {
                        finish();
                    }

                    @Override
                    public void OnNegativeButtonClick(DialogInterface dialog) {
                    }
                });
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Playback stops at the end, so the icon shows right away instead of waiting for the next
        // tick.
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending handler messages are removed after the player is released, so no queued tick
        // calls isPlaying on it later.
        videoView.stopPlayback();
        videoView.release(true);
        handler.removeMessages(msgUploadProgress);
        handler.removeMessages(msgProgressTick);
        // The task is null when no upload was ever started.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Shows the play icon so the user can tap to retry playback.
        playIcon.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
        // Playback is held during buffering and resumed when buffering ends, unless the activity
        // is already finishing.
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
            if (!isFinishing())
                videoView.pause();
            break;

        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
            if (!isFinishing())
                videoView.start();
            break;

        default:
            break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Paused before the superclass call so playback stops as soon as the activity leaves the
        // foreground.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        videoView.start();
        // Starts the 500 ms tick loop that keeps the play icon in sync with the player.
        handler.sendEmptyMessage(msgProgressTick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback when the activity returns to the foreground.
        videoView.start();
    }

}
