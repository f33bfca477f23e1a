package media;

import android.media.MediaPlayer;

/** Holds the player of the sound being played, so the host can stop and release it. */
public class MediaHelper {

    private static MediaPlayer player;

    /** Makes the given player the current one, releasing the one before it. */
    public static void setPlayer(MediaPlayer mediaPlayer) {
        // Passing the current player again leaves it unreleased.
        if (player != null && player != mediaPlayer)
            release();
        player = mediaPlayer;
    }

    public static void stopPlayback() {
        if (player != null && player.isPlaying())
            player.stop();
    }

    public static void release() {
        // Cleared after release, so a second call does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
