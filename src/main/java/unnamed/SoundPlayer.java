/*
 * Plays a looping background clip through one shared MMAPI Player. Clip bytes are read into memory
 * at class load. play creates and realizes a player only when the requested index differs from the
 * one loaded, and otherwise restarts the existing player. release closes the player and forgets
 * the index, so the next play rebuilds it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private static Player player;
    private static InputStream soundData;
    /**
     * Each row holds the clip bytes, an index into mimeTypes and a loop count; here index 1
     * selects audio/midi, and -1 asks MMAPI to loop indefinitely.
     */
    private static Object[][] soundClips = {{readClip("/music.mid"), new Byte((byte) 1), new Byte((byte) -1)}};
    private static byte volume = 80;
    private static byte currentIndex = -1;
    private static final String[] mimeTypes = new String[]{"audio/x-wav", "audio/midi", "audio/x-tone-seq", "audio/amr"};

    public static final synchronized void play(int index) {
        // Nothing happens at zero volume or while the player is already started, so repeated calls
        // do not restart the clip.
        if (volume > 0 && !isPlaying()) {
            try {
                if (currentIndex != index) {
                    release();
                    soundData = new ByteArrayInputStream((byte[]) soundClips[index][0]);
                    player = Manager.createPlayer(soundData, mimeTypes[((Byte) soundClips[index][1]).byteValue()]);
                    player.realize();
                    player.setLoopCount(((Byte) soundClips[index][2]).byteValue());
                    currentIndex = (byte) index;
                }
                if (player != null) {
                    ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
                }
                // Any exception is swallowed; currentIndex is set only after a successful build,
                // so a failed creation leaves it at -1 and the next call tries again.
                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops without closing and keeps currentIndex, so a later play restarts the same player.
     */
    public static final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (MediaException e) {
        }
    }

    public static final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
        if (soundData != null) {
            try {
                soundData.close();
            } catch (IOException e) {
            }
            soundData = null;
        }
        // Resetting the index forces play to build a new player.
        currentIndex = -1;
    }

    /** A clip's bytes, read whole from its resource. */
    private static byte[] readClip(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A missing resource gives null, and reading it throws into the catch, so the result
            // is then an empty array.
            InputStream in = "".getClass().getResourceAsStream(name);
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Only STARTED counts; a realized or prefetched player that has stopped reports false.
     */
    public static final boolean isPlaying() {
        if (player != null && player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }
}
