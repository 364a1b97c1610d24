/*
 * Holds one animated, drawable game object and the static animation tables it draws from.
 * readSpriteData fills the per-set tables for one of 51 sets: image regions, the part list of each
 * frame, two hit boxes per frame, and sequences of frame id and delay pairs. A set's tables must
 * be filled before a sprite of that set is built, since the constructor reads that set's
 * frameCounts. Each instance keeps the frame ids of its current sequence in frames.
 * updateAnimation or advanceFrame steps frameIndex on a call-count timer and recomputes the hit
 * boxes, and draw renders the current frame's parts relative to TileMap's camera.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite implements GameConfig {

    public byte kind = 0;

    public byte team = 0;

    byte layer = 0;

    public byte state;

    public byte direction;

    public int posX;

    public int posY;

    public boolean playing;

    public boolean paused;

    public boolean visible;

    public int setIndex;

    public int sequenceIndex;

    public int frameIndex;

    private int frameTimer;

    private boolean flipped;

    private boolean flippedY;

    /**
     * Mirrors flipped as 1 or 0, and toggleFlip keeps the two in step.
     */
    public byte flipMark;

    /**
     * Frame ids of the current sequence, copied from the even entries of its animData row;
     * frameIndex indexes this array.
     */
    private int[] frames;

    private int frameStart;

    /**
     * Indexed by GameEngine's index constants, such as hpIndex and maxHpIndex.
     */
    public int[] stats;

    public byte[] tileData;

    public boolean[] flags;

    public byte[][] grid;

    public int speed = 0;

    /**
     * Two hit boxes, each stored as x1, y1, x2, y2: entries 0 to 3 for box 1 and 4 to 7 for the
     * other; updateBounds rebuilds them.
     */
    private short[] bounds;

    /**
     * Per set, four shorts per image region: x, y, width and height within the set's image.
     */
    private static short[][] regionData;

    /**
     * Per set and frame id, four shorts per part: region number, transform flag, x offset and y
     * offset.
     */
    private static short[][][] frameData;

    /**
     * Per set, eight values per frame id that give that frame's two boxes.
     */
    private static byte[][] alphaData;

    /**
     * Per set and sequence, pairs of frame id and delay, so a sequence of n frames has 2n entries.
     */
    private static int[][][] animData;

    /**
     * Per set, the frame count of each sequence.
     */
    private static short[][] frameCounts;

    /**
     * Added to posX and posY on each applyVelocity call.
     */
    public int velX;

    public int velY;

    /** Set on the player while a hit cannot hurt it. */
    public boolean hasShield;

    /**
     * Opens the resource named by resourceNames[index] with a .bin suffix and parses it into the
     * static tables at that index. Exceptions that reach this level are printed and not rethrown,
     * so a failed load can leave that set's tables partly or wholly unset.
     */
    public static void loadSpriteData(int index) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(
                    "/" + GameConfig.resourceNames[index] + ".bin"));
            readSpriteData(in, index);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sprite starts on sequence 0. frameStart and frameIndex are still 0 here, so frames is
     * filled from sequence 0 and the first boxes come from that sequence's first frame.
     */
    public AnimatedSprite(int setIndex, int x, int y, byte direction) {
        this.bounds = new short[8];
        this.frames = new int[frameCounts[setIndex][0]];
        fillFrameIndices(setIndex, this.frameStart, this.frames);
        this.playing = true;
        this.visible = true;
        this.setIndex = setIndex;
        this.direction = direction;
        setPosition(x, y);
        updateBounds(this.setIndex, this.flipped, this.flippedY);
    }

    /**
     * Swaps two entries in place and returns the same array.
     */
    private static short[] swapShorts(short[] values, int first, int second) {
        short s = values[first];
        values[first] = values[second];
        values[second] = s;
        return values;
    }

    /**
     * Box 1 reads entries 0 to 3 of bounds, and any other value reads entries 4 to 7. Width and
     * height are absolute differences, so they stay positive whatever order the entries are in.
     */
    public final int getLeft(int box) {
        return this.bounds[box == 1 ? 0 : 4];
    }

    public final int getWidth(int box) {
        return Math.abs(
                this.bounds[box == 1 ? 2 : 6] - this.bounds[box == 1 ? 0 : 4]);
    }

    public final int getTop(int box) {
        return this.bounds[box == 1 ? 1 : 5];
    }

    public final int getHeight(int box) {
        return Math.abs(
                this.bounds[box == 1 ? 3 : 7] - this.bounds[box == 1 ? 1 : 5]);
    }

    /**
     * Always fills from index 0 for count values. Returns count, or -1 if a read throws; values
     * read before the failure stay in place.
     */
    private static int readShorts(DataInputStream in, short[] out, int offset, int count) {
        int result = -1;
        try {
            for (int n = 0; n < count; n++) {
                out[n] = in.readShort();
            }
            result = count;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads exactly eight bytes into out from offset. Returns 8, or -1 if a read throws.
     */
    private static int readBytes(DataInputStream in, byte[] out, int offset, int count) {
        int result = -1;
        try {
            for (int n = 0; n < 8; n++) {
                out[offset + n] = in.readByte();
            }
            result = 8;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Like readShorts, this ignores offset and writes out[0] to out[count - 1]. It returns count,
     * or -1 when a read throws.
     */
    private static int readInts(DataInputStream in, int[] out, int offset, int count) {
        int result = -1;
        try {
            for (int n = 0; n < count; n++) {
                out[n] = in.readInt();
            }
            result = count;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Copies the current frame's two boxes from alphaData[setIndex], eight entries per frame id. A
     * horizontal flip negates the x entries and swaps left with right so each box keeps left <=
     * right: x from -5 to 10 becomes -10 to 5. A vertical flip does the same to y.
     */
    private final void updateBounds(int setIndex, boolean flipX, boolean flipY) {
        int n = 0;
        while (n < 8) {
            // Frame id f takes entries 8f to 8f + 7, so frame id 3 reads entries 24 to 31.
            this.bounds[n] = alphaData[setIndex][(this.frames[this.frameIndex] * 8) + n];
            n++;
        }
        if (flipX) {
            for (n = 0; n < 8; n += 2) {
                this.bounds[n] = (short) (-this.bounds[n]);
            }
            this.bounds = swapShorts(this.bounds, 0, 2);
            this.bounds = swapShorts(this.bounds, 4, 6);
        }
        if (flipY) {
            for (n = 1; n < 8; n += 2) {
                this.bounds[n] = (short) (-this.bounds[n]);
            }
            this.bounds = swapShorts(this.bounds, 1, 3);
            this.bounds = swapShorts(this.bounds, 5, 7);
        }
    }

    /** The player is dead once its hp stat is 0 or less. */
    public final boolean isDead() {
        return this.stats[GameEngine.hpIndex] <= 0;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final void applyVelocity() {
        this.posX += this.velX;
        this.posY += this.velY;
    }

    /**
     * Flips horizontally without touching bounds. The boxes pick up the new flip on the next
     * updateBounds, which updateAnimation, advanceFrame and setSequence run.
     */
    public final void toggleFlip(int unused) {
        this.flipped = !this.flipped;
        this.flipMark = !this.flipped ? (byte) 0 : 1;
    }

    /**
     * Draws every part of the current frame. Each part names a region of the set's image, a
     * transform flag and an offset from the sprite's screen position. An exception, such as one
     * from an unloaded set, is printed and stops the remaining parts from being drawn.
     */
    public final void draw(Graphics g) {
        if (this.visible) {
            int region;
            int flag, transform;
            try {
                int posX, posY;

                short[] parts = frameData[this.setIndex][this.frames[this.frameIndex]];
                Image image = GameScreen.images[this.setIndex];
                for (int part = 0; part < parts.length; part += 4) {
                    // Region numbers index groups of four entries, so region 2 starts at entry 8.
                    region = parts[part] * 4;
                    flag = parts[part + 1];
                    int regionX = regionData[this.setIndex][region];
                    int regionY = regionData[this.setIndex][region + 1];
                    int regionWidth = regionData[this.setIndex][region + 2];
                    int regionHeight = regionData[this.setIndex][region + 3];
                    int screenX = this.posX - TileMap.cameraX;
                    int screenY = this.posY - TileMap.cameraY;
                    // Flipping mirrors the x offset and toggles bit 0 of the flag, which the
                    // mapping below turns into a horizontal mirror: flag 0 becomes 1, and flag 3
                    // becomes 2.
                    if (this.flipped) {
                        posX = screenX - parts[part + 2];
                        posY = screenY + parts[part + 3];
                        flag ^= 1;
                    } else {
                        posX = screenX + parts[part + 2];
                        posY = screenY + parts[part + 3];
                    }
                    // shift the anchor so the transformed region stays in place
                    switch (flag) {
                        case 0:
                            break;
                        case 1:
                            posX -= regionWidth;
                            break;
                        case 2:
                            posY -= regionHeight;
                            break;
                        case 3:
                            posX -= regionWidth;
                            posY -= regionHeight;
                            break;
                        case 4:
                            // Flags 4 to 7 rotate the region, so on screen its width is
                            // regionHeight and its height is regionWidth.
                            posX -= regionHeight;
                            break;
                        case 6:
                            // Case 6 falls through into case 7, so it shifts both x and y.
                            posX -= regionHeight;
                        case 7:
                            posY -= regionWidth;
                            break;
                    }
                    // map the stored flag to a drawRegion transform
                    switch (flag) {
                        // The results are the MIDP Sprite transform constants. Flag 1 maps to a
                        // plain mirror, flag 2 to a mirror plus a 180-degree rotation (a vertical
                        // flip) and flag 3 to a 180-degree rotation, so bit 0 means horizontal and
                        // bit 1 vertical.
                        case 0:
                            transform = 0;
                            break;
                        case 1:
                            transform = 2;
                            break;
                        case 2:
                            transform = 1;
                            break;
                        case 3:
                            transform = 3;
                            break;
                        case 4:
                            transform = 5;
                            break;
                        case 5:
                            transform = 4;
                            break;
                        case 6:
                            transform = 7;
                            break;
                        case 7:
                            transform = 6;
                            break;
                        default:
                            transform = flag;
                            break;
                    }
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so posX, posY is the region's
                    // top-left corner on screen.
                    g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, transform, posX, posY, 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a 20 by 6 bar starting 10 pixels left of the sprite's screen x, filled in proportion
     * to hp: hp 30 of maxHp 60 fills 10 pixels. The maxHp stat must be nonzero.
     */
    public final void drawHealthBar(Graphics g) {
        int x = (this.posX - TileMap.cameraX) - 10;
        int y = this.posY - TileMap.cameraY;
        g.setColor(65280);

        g.fillRect(x, y, (this.stats[GameEngine.hpIndex] * 20) / this.stats[GameEngine.maxHpIndex], 6);
        g.setColor(0);
        g.drawRect(x, y, 20, 6);
    }

    /**
     * Each call moves a pending damage number up 5 pixels, because y adds the timer and the timer
     * drops by 5. With the timer at 20, y is 80 above the sprite's screen y and the timer falls to
     * 15; the number stops once the timer reaches 0 or less. The x it uses is the screen x stored
     * by the previous call.
     */
    public final void drawDamageNumber(Graphics g) {
        if (this.stats[GameEngine.damageTimerIndex] > 0) {
            int x = this.stats[GameEngine.damageXIndex];
            int y = (this.posY - TileMap.cameraY) - 100 + this.stats[GameEngine.damageTimerIndex];
            this.stats[GameEngine.damageTimerIndex] -= 5;
            // Picks the image by the timer after its decrement: below 6 uses damageImage,
            // otherwise damageFadeImage.
            if (this.stats[GameEngine.damageTimerIndex] < 6) {
                Transition.drawDigits(g, GameEngine.damageImage, this.stats[GameEngine.damageValueIndex], x + 8, y);
            } else {
                Transition.drawDigits(g, GameEngine.damageFadeImage, this.stats[GameEngine.damageValueIndex], x + 8, y);
            }
        }
        // Stored on every call, even with no number showing, so a new number starts at the
        // sprite's latest screen x.
        this.stats[GameEngine.damageXIndex] = this.posX - TileMap.cameraX;
    }

    /**
     * True on every (delay+1)th call. A delay of 2 passes on the third call and restarts the count.
     */
    private boolean frameTimerElapsed(int delay) {
        this.frameTimer++;
        if (this.frameTimer <= delay) {
            return false;
        }
        this.frameTimer = 0;
        return true;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * An out-of-range sequence throws before any field changes, and the error is printed.
     */
    public final void setSequence(int sequence, int frame) {
        try {
            // frame must be below the new sequence's length, or updateBounds throws after the
            // fields below are already set. frameTimer is not reset and carries over into the new
            // sequence.
            this.frames = new int[frameCounts[this.setIndex][sequence]];
            fillFrameIndices(this.setIndex, sequence, this.frames);
            this.frameStart = frame;
            this.sequenceIndex = sequence;
            this.frameIndex = frame;
            updateBounds(this.setIndex, this.flipped, this.flippedY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each pair's frame id, its even entry, into out: a row {4, 2, 5, 3} gives {4, 5}. out
     * must hold at least the sequence's frame count.
     */
    private void fillFrameIndices(int setIndex, int sequence, int[] out) {
        for (int frame = 0; frame < frameCounts[setIndex][sequence]; frame++) {
            boolean validSequence = sequence >= 0 && sequence < frameCounts[setIndex].length;
            int frameValue = -1;
            if (validSequence) {
                frameValue = frame >= 0 && frame < frameCounts[setIndex][sequence] ? animData[setIndex][sequence][frame * 2] : -1;
            }
            out[frame] = frameValue;
        }
    }

    /**
     * Plays the sequence once and holds frameIndex on the last frame. It returns true only on a
     * call whose timer step lands while frameIndex is already on the last frame: with three
     * frames, the step taken at frame 2 returns true and frameIndex stays 2. A paused sprite
     * returns false without refreshing its boxes.
     */
    public final boolean updateAnimation() {
        if (this.paused) {
            return false;
        }
        boolean atEnd = false;
        if (this.playing && frameTimerElapsed(getFrameDelay(this.sequenceIndex, this.frameIndex))) {
            if (this.frameIndex >= this.frames.length - 1) {
                this.frameIndex = this.frames.length - 1;
                atEnd = true;
            } else {
                this.frameIndex++;
                atEnd = false;
            }
        }
        updateBounds(this.setIndex, this.flipped, this.flippedY);
        return atEnd;
    }

    /**
     * Loops the sequence: the step after the last frame returns to frame 0. A paused sprite keeps
     * its boxes unchanged.
     */
    public final void advanceFrame() {
        if (!this.paused) {
            if (this.playing && frameTimerElapsed(getFrameDelay(this.sequenceIndex, this.frameIndex))) {
                this.frameIndex++;
                if (this.frameIndex >= this.frames.length) {
                    this.frameIndex = 0;
                }
            }
            updateBounds(this.setIndex, this.flipped, this.flippedY);
        }
    }

    /**
     * Reads the odd entry of the pair. With delay d, frameTimerElapsed lets the frame advance on
     * every (d + 1)th call.
     */
    private int getFrameDelay(int sequence, int frame) {
        return animData[this.setIndex][sequence][(frame * 2) + 1];
    }

    static {
        // Fifty-one set slots, matching the image array that createSprite allocates.
        regionData = new short[51][];
        frameData = new short[51][][];
        alphaData = new byte[51][];
        animData = new int[51][][];
        frameCounts = new short[51][];
    }

    /**
     * Stream layout: a short region count, then four shorts per region. Next comes a short frame
     * count, then for each frame a byte part count, four shorts per part and eight box bytes. Last
     * comes a short sequence count, then for each sequence a byte length and two ints per frame.
     * Counts read with readByte are signed, so each is at most 127.
     */
    private static void readSpriteData(DataInputStream in, int setIndex) {
        try {
            int i;
            int count = in.readShort();
            regionData[setIndex] = new short[count * 4];
            readShorts(in, regionData[setIndex], 0, count * 4);
            int frameCount = in.readShort();
            alphaData[setIndex] = new byte[frameCount * 8];
            frameData[setIndex] = new short[frameCount][];
            for (i = 0; i < frameCount; i++) {
                try {
                    int partCount = in.readByte();
                    frameData[setIndex][i] = new short[partCount * 4];
                    readShorts(in, frameData[setIndex][i], 0, partCount * 4);
                    readBytes(in, alphaData[setIndex], i * 8, 8);
                } catch (Exception exception) {
                    // a broken frame entry is skipped
                }
            }
            int sequenceCount = in.readShort();
            animData[setIndex] = new int[sequenceCount][];
            frameCounts[setIndex] = new short[sequenceCount];
            i = 0;
            while (i < sequenceCount) {
                int sequenceLength = in.readByte();
                count = sequenceLength * 2;
                frameCounts[setIndex][i] = (short) sequenceLength;
                animData[setIndex][i] = new int[count];
                readInts(in, animData[setIndex][i], 0, count);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts delta empty slots at index when delta is positive, otherwise removes -delta entries
     * starting at index. Length 5, index=2, delta=1 gives length 6 with slot 2 null; delta=-2 gives
     * length 3 holding old entries 0, 1 and 4.
     */
    public static final AnimatedSprite[] resizeSpriteArray(
            AnimatedSprite[] sprites, int index, int delta) {
        int length = sprites.length;
        // index must lie between 0 and the length, and when removing, index - delta must not pass
        // the length, or arraycopy throws.
        AnimatedSprite[] resized = new AnimatedSprite[(length + delta)];
        System.arraycopy(sprites, 0, resized, 0, index);
        if (delta > 0) {
            System.arraycopy(sprites, index, resized,
                    index + delta, length - index);
        } else {
            System.arraycopy(sprites, index - delta,
                    resized, index, (length + delta) - index);
        }
        return resized;
    }

    public static final AnimatedSprite createSprite(
            int setIndex, int x, int y, byte direction) {
        // The image array is created on first use and shared through GameScreen.
        // GameEngine.loadSprites runs for the set before the constructor, which reads that set's
        // frameCounts and alphaData.
        if (GameScreen.images == null) {
            GameScreen.images = new Image[51];
        }
        GameEngine.loadSprites(setIndex);
        System.gc();
        return new AnimatedSprite(setIndex, x, y, direction);
    }
}
