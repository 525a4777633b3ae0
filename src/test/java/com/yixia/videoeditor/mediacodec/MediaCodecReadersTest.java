/*
 * Tests the MediaCodec video and audio readers against Robolectric's fake extractor and codec.
 * Each test registers two 256-byte tracks: a 320x240 AVC clip of 2 s and an AAC voice file.
 * TimedExtractor turns each 64-byte sample into a 0.5 s frame, so samples sit at 0, 0.5, 1 and 1.5
 * s. NativeEngine replaces the reader's native notifications and records them as strings for the
 * assertions. The fake video decoder fires the output surface's frame-available event for each
 * buffer, and engine() runs blocking reader calls off the main thread while it pumps the main
 * looper.
 */
package com.yixia.videoeditor.mediacodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.yixia.videoeditor.mediacodec",
        shadows = {MediaCodecReadersTest.NativeEngine.class, MediaCodecReadersTest.TimedExtractor.class})
public class MediaCodecReadersTest {

    static final String VIDEO = "/sdcard/clip.mp4";
    static final String AUDIO = "/sdcard/voice.m4a";

    /** Robolectric's extractor, with sample times and seeking: each 64-byte sample is a sync frame 0.5 s long. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * These are the shadow's read offsets, one per selected track, read by reflection; index 0
         * is the only track, since each fake file has one.
         */
        int[] positions() {
            return ReflectionHelpers.getField(this, "trackSampleReadPositions");
        }

        @Implementation
        protected long getSampleTime() {
            // Integer division turns an offset into a sample index: offset 128 is sample 2, so 2 *
            // 500000 = 1000000 us.
            return positions()[0] / 64 * 500_000L;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // SEEK_TO_NEXT_SYNC rounds up to the next 0.5 s boundary and other modes round down.
            // For example, 400000 us with next-sync gives 899999 / 500000 = 1, which is offset 64
            // and 0.5 s; with previous-sync it gives 0.
            positions()[0] = (int) ((timeUs + (mode == MediaExtractor.SEEK_TO_NEXT_SYNC ? 499_999 : 0)) / 500_000) * 64;
        }
    }

    /** The native engine's side of the video reader: what the reader tells it. */
    @Implements(AndroidMediaCodecVideoReader.class)
    public static class NativeEngine {
        /**
         * The lists are copy-on-write because the reader's threads append to them while the test
         * thread reads and clears them.
         */
        static final List<String> infos = new CopyOnWriteArrayList<>();
        static final List<String> frames = new CopyOnWriteArrayList<>();

        @Implementation
        protected void notifyVideoInfo(int readerId, int sessionId, int textureId, int width, int height) {
            // The record reads "readerId sessionId WxH", for example "7 9 320x240"; the texture id
            // is not kept.
            infos.add(readerId + " " + sessionId + " " + width + "x" + height);
        }

        @Implementation
        protected void notifyVideoFrame(int readerId, int sessionId, long pts, int width, int height) {
            frames.add(readerId + " " + sessionId + " " + pts);
        }
    }

    @Before
    public void setUp() {
        NativeEngine.infos.clear();
        NativeEngine.frames.clear();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // 2 s holds the four 0.5 s samples that 256 bytes of 64-byte samples make.
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VIDEO), video, new byte[256]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AUDIO), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[256]);
        // each decoded buffer reaches the surface: a frame is posted to its SurfaceTexture
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            // The surface is kept from onConfigured because process gets only the buffers.
            Surface surface;

            @Override
            public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                this.surface = surface;
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
                // postEventFromNative is SurfaceTexture's hook for a new frame from the native
                // side; with a weak reference to the surface's texture, it delivers
                // onFrameAvailable through the main looper.
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative", ClassParameter.from(
                        WeakReference.class, new WeakReference<>(shadowOf(surface).getSurfaceTexture())));
            }
        }));
    }

    /** Runs a call as the engine does, on its own thread, while the main looper delivers the frame events. */
    static int engine(Callable<Integer> call) throws Exception {
        FutureTask<Integer> task = new FutureTask<>(call);
        new Thread(task).start();
        // While the call blocks on its own thread, its frame events wait in the main looper queue;
        // idling every 2 ms delivers them so the call can finish.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // An exception from the call is rethrown here inside an ExecutionException.
        return task.get();
    }

    @Test
    public void videoReaderOpensPreparesAndSeeks() throws Exception {
        AndroidMediaCodecVideoReader reader = new AndroidMediaCodecVideoReader(7, 9);
        assertTrue(reader.openFile(VIDEO));
        assertEquals(Arrays.asList("7 9 320x240"), NativeEngine.infos);

        assertEquals(0, engine(() -> reader.preparePlayback(0)));
        assertEquals(0, reader.getNextFrame());
        assertEquals(0L, reader.lastRenderedPts);
        // A seek to 2 s, past the last sample at 1.5 s, returns 1. The seek to 50000 us returns 0
        // even when called on the test thread with no looper pumping.
        assertEquals(1, reader.seekFrame(2_000_000L));
        assertEquals(0, reader.seekFrame(50_000L));
        assertEquals(0, engine(() -> reader.seekFrame(1_000_000L)));
        assertEquals(1_000_000L, reader.lastRenderedPts);
        assertEquals(0, engine(reader::getNextFrame));
        assertEquals(1_500_000L, reader.lastRenderedPts);
        // 400000 us is not a sample time, and playback starts at the next one, 500000 us, as in
        // TimedExtractor's rounding.
        assertEquals(0, engine(() -> reader.preparePlayback(400_000L)));
        assertEquals(500_000L, reader.lastRenderedPts);
    }

    /** Sends the engine's messages to a newly opened reader, then the release, and waits for its thread to end. */
    static AndroidMediaCodecVideoReader sendThenRelease(boolean paused, int... messages) throws Exception {
        AndroidMediaCodecVideoReader reader = new AndroidMediaCodecVideoReader(7, 9);
        reader.openFile(VIDEO);
        if (paused) {
            reader.pauseDecoing();
        }
        // The arguments come in pairs of message and argument.
        for (int i = 0; i < messages.length; i += 2) {
            reader.sendMessage(messages[i], messages[i + 1]);
        }
        // The release goes last so the reader's thread can end, and join runs inside engine() so
        // frame events are delivered while it waits.
        reader.sendMessage(DecoderHandler.MSG_RELEASE, 0);
        engine(() -> {
            reader.join(10_000);
            return 0;
        });
        assertFalse(reader.isAlive());
        return reader;
    }

    @Test
    public void videoReaderServesTheEngineMessagesOnItsThread() throws Exception {
        AndroidMediaCodecVideoReader reader = sendThenRelease(false, DecoderHandler.MSG_NEXT_FRAME, 0, DecoderHandler.MSG_SEEK, 1500);
        // The seek argument 1500 reaches the engine as a pts of 1500000, scaled by 1000.
        assertEquals(Arrays.asList("7 9 0", "7 9 1500000"), NativeEngine.frames);
        // Once released, the reader has nothing to play and returns 2.
        assertEquals(2, reader.preparePlayback(0));

        NativeEngine.frames.clear();
        sendThenRelease(true, DecoderHandler.MSG_NEXT_FRAME, 0);
        // When paused, the queued next-frame message produces no frame for the engine.
        assertTrue(NativeEngine.frames.isEmpty());
    }

    @Test
    public void audioReaderPreparesAtTheFirstFrameFromTheTarget() {
        // The audio decoder copies each input buffer through unchanged.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        AndroidMediaCodecAudioReader reader = new AndroidMediaCodecAudioReader(44100, 2, AUDIO);
        assertEquals(0, reader.preparePlayback(0));
        assertEquals(0, reader.preparePlayback(900_000L));
        // The first sample at or after 900000 us is sample 2, at 1000000 us.
        assertEquals(1_000_000L, (long) ReflectionHelpers.getField(reader, "lastPresentationTime"));
    }

    @Test
    public void readersOpenTheirTrackOrHaveNothingToPlay() throws Exception {
        assertEquals(0, new AndroidMediaCodecAudioReader(44100, 2, AUDIO).preparePlayback(1_000_000L));
        // The result is 2 for a file without an audio track and for a path with no registered data
        // at all.
        assertEquals(2, new AndroidMediaCodecAudioReader(44100, 2, VIDEO).preparePlayback(0));
        assertEquals(2, new AndroidMediaCodecAudioReader(44100, 2, "/sdcard/none.m4a").preparePlayback(0));

        AndroidMediaCodecVideoReader reader = new AndroidMediaCodecVideoReader(1, 1);
        // Opening a file with no video track still returns true but sends no video info, and
        // playback then reports 2 and the next frame 1.
        assertTrue(reader.openFile(AUDIO));
        assertTrue(NativeEngine.infos.isEmpty());
        assertEquals(2, reader.preparePlayback(0));
        assertEquals(1, reader.getNextFrame());
    }
}
