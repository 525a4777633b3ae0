// Stand-in for ijkplayer's IMediaPlayer: the listener interfaces and info codes a player reports with.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/**
 * No player methods here, unlike ijkplayer's interface, which declares start, pause, seekTo and
 * more.
 */
public interface IMediaPlayer {

    int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
