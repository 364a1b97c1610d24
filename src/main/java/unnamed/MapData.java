/*
 * Holds a map's level, tile images and scale; constructing one releases the sound player.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapData {

    public int level;
    Image[] tiles;
    byte scale = 1;
    int tileOffset = 0;

    public MapData() {
        SoundPlayer.release();

    }
}
