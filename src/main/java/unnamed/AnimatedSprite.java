package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A positioned animation instance. Per-set graphics and timing live in static tables filled by
 * loadSpriteData, so a set must be loaded before any sprite of it is built or drawn.
 */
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

    public byte flipMark;

    private int[] frames;

    private int frameStart;

    public int[] stats;

    public byte[] tileData;

    public boolean[] flags;

    public byte[][] grid;

    public int speed = 0;

    private short[] bounds;

    private static short[][] regionData;

    private static short[][][] frameData;

    private static byte[][] alphaData;

    private static int[][][] animData;

    private static short[][] frameCounts;

    public int velX;

    public int velY;

    /** Set on the player while a hit cannot hurt it. */
    public boolean hasShield;

    /**
     * Reads "/" + resourceNames[index] + ".bin" into the tables for that set. Any failure is
     * printed and swallowed, and the tables keep whatever was read before it.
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
     * Starts on sequence 0, since frameStart is still 0 here, at frame 0. frames must be filled
     * before updateBounds, which reads frames[frameIndex].
     */
    public AnimatedSprite(int i, int x, int y, byte b) {
        this.bounds = new short[8];
        this.frames = new int[frameCounts[i][0]];
        fillFrameIndices(i, this.frameStart, this.frames);
        this.playing = true;
        this.visible = true;
        this.setIndex = i;
        this.direction = b;
        setPosition(x, y);
        updateBounds(this.setIndex, this.flipped, this.flippedY);
    }

    /**
     * Swaps in place; the returned array is the one passed in.
     */
    private static short[] swapShorts(short[] sArr, int i, int i2) {
        short s = sArr[i];
        sArr[i] = sArr[i2];
        sArr[i2] = s;
        return sArr;
    }

    /**
     * bounds holds two boxes, entries 0-3 and 4-7, each as left, top, right, bottom offsets from
     * the sprite position. 1 selects the first box and any other value the second.
     */
    public final int getLeft(int i) {
        return this.bounds[i == 1 ? 0 : 4];
    }

    public final int getWidth(int i) {
        return Math.abs(
                this.bounds[i == 1 ? 2 : 6] - this.bounds[i == 1 ? 0 : 4]);
    }

    public final int getTop(int i) {
        return this.bounds[i == 1 ? 1 : 5];
    }

    public final int getHeight(int i) {
        return Math.abs(
                this.bounds[i == 1 ? 3 : 7] - this.bounds[i == 1 ? 1 : 5]);
    }

    /**
     * Always fills from index 0 for i2 values. Returns i2, or -1 if a read throws; values read
     * before the failure stay in place.
     */
    private static int readShorts(DataInputStream dataInputStream, short[] sArr, int i, int i2) {
        int i3 = -1;
        try {
            for (int i4 = 0; i4 < i2; i4++) {
                sArr[i4 + 0] = dataInputStream.readShort();
            }
            i3 = i2;
        } catch (Exception e) {
        }
        return i3;
    }

    /**
     * Reads exactly eight bytes into bArr from offset i. Returns 8, or -1 if a read throws.
     */
    private static int readBytes(DataInputStream dataInputStream, byte[] bArr, int i, int i2) {
        int i3 = -1;
        try {
            for (int i4 = 0; i4 < 8; i4++) {
                bArr[i + i4] = dataInputStream.readByte();
            }
            i3 = 8;
        } catch (Exception e) {
        }
        return i3;
    }

    private static int readInts(DataInputStream dataInputStream, int[] iArr, int i, int i2) {
        int i3 = -1;
        try {
            for (int i4 = 0; i4 < i2; i4++) {
                iArr[i4 + 0] = dataInputStream.readInt();
            }
            i3 = i2;
        } catch (Exception e) {
        }
        return i3;
    }

    /**
     * Copies the current frame's two boxes from alphaData[i], eight entries per frame id. A
     * horizontal flip negates the x entries and swaps left with right so each box keeps left <=
     * right: x from -5 to 10 becomes -10 to 5. A vertical flip does the same to y.
     */
    private final void updateBounds(int i, boolean z, boolean z2) {
        int i2 = 0;
        while (i2 < 8) {
            short[] sArr = this.bounds;
            byte[][] bArr = alphaData;
            int[] iArr = this.frames;
            sArr[i2] = (short) bArr[i][(iArr[this.frameIndex] * 8) + i2];
            i2++;
        }
        int i3;
        short[] sArr2;
        if (z) {
            for (i3 = 0; i3 < 8; i3 += 2) {
                short[] sArr3 = this.bounds;
                sArr3[i3] = (short) (-sArr3[i3]);
            }
            sArr2 = this.bounds;
            this.bounds = swapShorts(sArr2, 0, 2);
            sArr2 = this.bounds;
            this.bounds = swapShorts(sArr2, 4, 6);
        }
        if (z2) {
            for (i3 = 1; i3 < 8; i3 += 2) {
                sArr2 = this.bounds;
                sArr2[i3] = (short) (-sArr2[i3]);
            }
            sArr2 = this.bounds;
            this.bounds = swapShorts(sArr2, 1, 3);
            sArr2 = this.bounds;
            this.bounds = swapShorts(sArr2, 5, 7);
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

    public final void move(int i, int i2) {
        this.posX += i;
        this.posY += i2;
    }

    public final void applyVelocity() {
        this.posX += this.velX;
        this.posY += this.velY;
    }

    /**
     * The argument is not used. Bounds follow the new flip only at the next updateBounds call.
     */
    public final void toggleFlip(int i) {
        this.flipped = !this.flipped;
        this.flipMark = !this.flipped ? (byte) 0 : 1;
    }

    public final void draw(Graphics g) {
        if (this.visible) {
            int i;
            int i2, i3;
            try {
                int posX, posY;

                // Each frame is a run of parts, four shorts each: region index, transform flag, x
                // offset, y offset. Each region is four shorts: x, y, width and height in the
                // set's image.
                short[] sArr = frameData[this.setIndex][this.frames[this.frameIndex]];
                Image image = GameScreen.images[this.setIndex];
                for (int i5 = 0; i5 < sArr.length; i5 += 4) {
                    i = sArr[i5] * 4;
                    i2 = sArr[i5 + 1];
                    int i6 = regionData[this.setIndex][i];
                    int i7 = regionData[this.setIndex][i + 1];
                    int i8 = regionData[this.setIndex][i + 2];
                    int i9 = regionData[this.setIndex][i + 3];
                    int i10 = this.posX - TileMap.cameraX;
                    int i11 = this.posY - TileMap.cameraY;
                    int i12 = i8;
                    int i13 = i9;
                    if (this.flipped) {
                        // Mirroring the frame negates the part's x offset and toggles bit 0 of its
                        // flag, the horizontal mirror.
                        posX = i10 - sArr[i5 + 2];
                        posY = i11 + sArr[i5 + 3];
                        i2 ^= 1;
                    } else {
                        posX = i10 + sArr[i5 + 2];
                        posY = i11 + sArr[i5 + 3];
                    }
                    // shift the anchor so the transformed region stays in place
                    switch (i2) {
                        case 0:
                            break;
                        case 1:
                            posX -= i12;
                            break;
                        case 2:
                            posY -= i13;
                            break;
                        case 3:
                            posX -= i12;
                            posY -= i13;
                            break;
                        // Flags 4 to 7 rotate the region, so width and height trade places in the
                        // shifts. Flag 5 gets no shift, and flag 6 falls through to shift y as
                        // well.
                        case 4:
                            posX -= i9;
                            break;
                        case 6:
                            posX -= i9;
                        case 7:
                            posY -= i8;
                            break;
                    }
                    // map the stored flag to a drawRegion transform
                    switch (i2) {
                        // Bit 0 of the flag maps to a horizontal mirror and bit 1 to a vertical
                        // one, so flag 3 becomes a 180-degree turn. Flags above 7 pass through
                        // unchanged.
                        case 0:
                            i3 = 0;
                            break;
                        case 1:
                            i3 = 2;
                            break;
                        case 2:
                            i3 = 1;
                            break;
                        case 3:
                            i3 = 3;
                            break;
                        case 4:
                            i3 = 5;
                            break;
                        case 5:
                            i3 = 4;
                            break;
                        case 6:
                            i3 = 7;
                            break;
                        case 7:
                            i3 = 6;
                            break;
                        default:
                            i3 = i2;
                            break;
                    }
                    // Anchor 20 is TOP | LEFT, so posX and posY are the region's top-left corner
                    // on screen.
                    g.drawRegion(image, i6, i7, i12, i13, i3, posX, posY, 20);
                }
            } catch (Exception exception) {
                // A failing part ends drawing for this frame; the error is printed, not thrown.
                Exception e = exception;
                e.printStackTrace();
            }
        }
    }

    /**
     * The bar is 20 pixels wide, centred on posX, with fill width hp*20/maxHp: 30 of 120 gives 5
     * pixels. A maxHp of zero throws ArithmeticException, and the fill is not clamped to the
     * outline.
     */
    public final void drawHealthBar(Graphics g) {
        int i = (this.posX - TileMap.cameraX) - 10;
        int i2 = this.posY - TileMap.cameraY;
        g.setColor(65280);

        g.fillRect(i, i2, (this.stats[GameEngine.hpIndex] * 20) / this.stats[GameEngine.maxHpIndex], 6);
        g.setColor(0);
        g.drawRect(i, i2, 20, 6);
    }

    /**
     * The timer drops by 5 per call and the number rises as it does: timer 30 draws 70 pixels
     * above the sprite, the next call 75.
     */
    public final void drawDamageNumber(Graphics g) {
        if (this.stats[GameEngine.damageTimerIndex] > 0) {
            int i = this.stats[GameEngine.damageXIndex];
            int i2 = (this.posY - TileMap.cameraY) - 100 + this.stats[GameEngine.damageTimerIndex];
            this.stats[GameEngine.damageTimerIndex] -= 5;
            // Checked after the decrement, so the last step, with the timer below 6, uses
            // damageImage and earlier steps use damageFadeImage.
            if (this.stats[GameEngine.damageTimerIndex] < 6) {
                Transition.drawDigits(g, GameEngine.damageImage, this.stats[GameEngine.damageValueIndex], i + 8, i2);
            } else {
                Transition.drawDigits(g, GameEngine.damageFadeImage, this.stats[GameEngine.damageValueIndex], i + 8, i2);
            }
        }
        // Stored on every call, even with no number showing, so the number is drawn at the screen
        // x of the previous call.
        this.stats[GameEngine.damageXIndex] = this.posX - TileMap.cameraX;
    }

    /**
     * True on every (i+1)th call. A delay of 2 passes on the third call and restarts the count.
     */
    private boolean frameTimerElapsed(int i) {
        this.frameTimer++;
        if (this.frameTimer <= i) {
            return false;
        }
        this.frameTimer = 0;
        return true;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * i picks the sequence and i2 the frame to start on. An out-of-range sequence throws before
     * any field changes, and the error is printed.
     */
    public final void setSequence(int i, int i2) {
        try {
            this.frames = new int[frameCounts[this.setIndex][i]];
            fillFrameIndices(this.setIndex, i, this.frames);
            this.frameStart = i2;
            this.sequenceIndex = i;
            this.frameIndex = i2;
            updateBounds(this.setIndex, this.flipped, this.flippedY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sequence entries alternate frame id and delay, so out gets the even entries.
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
     * Plays once: holds the last frame and returns true on each elapsed tick there. When paused,
     * the bounds refresh is skipped too.
     */
    public final boolean updateAnimation() {
        if (this.paused) {
            return false;
        }
        boolean z = false;
        if (this.playing && frameTimerElapsed(getFrameDelay(this.sequenceIndex, this.frameIndex))) {
            if (this.frameIndex >= this.frames.length - 1) {
                this.frameIndex = this.frames.length - 1;
                z = true;
            } else {
                this.frameIndex++;
                z = false;
            }
        }
        updateBounds(this.setIndex, this.flipped, this.flippedY);
        return z;
    }

    /**
     * Looping counterpart of updateAnimation: wraps to frame 0 after the last frame.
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
     * The delay is the odd entry after each frame id, counted in calls of frameTimerElapsed.
     */
    private int getFrameDelay(int sequence, int frame) {
        return animData[this.setIndex][sequence][(frame * 2) + 1];
    }

    static {
        // Room for 51 sets, matching the image array that createSprite allocates.
        regionData = new short[51][];
        frameData = new short[51][][];
        alphaData = new byte[51][];
        animData = new int[51][][];
        frameCounts = new short[51][];
    }

    /**
     * Layout: a short region count, then four shorts per region; a short frame count, then per
     * frame a byte part count, four shorts per part and eight box bytes; a short sequence count,
     * then per sequence a byte frame count and two ints per frame. Counts read as bytes are
     * signed, so values above 127 turn negative.
     */
    private static void readSpriteData(DataInputStream dataInputStream, int setIndex) {
        Exception e;
        try {
            int i;
            int i2 = dataInputStream.readShort();
            regionData[setIndex] = new short[i2 * 4];
            readShorts(dataInputStream, regionData[setIndex], 0, i2 * 4);
            int readShort = dataInputStream.readShort();
            alphaData[setIndex] = new byte[readShort * 8];
            frameData[setIndex] = new short[readShort][];
            for (i = 0; i < readShort; i = i + 1) {
                try {
                    int readByte = dataInputStream.readByte();
                    frameData[setIndex][i] = new short[(readByte * 4)];
                    readShorts(
                            dataInputStream, frameData[setIndex][i], 0, readByte * 4);
                    readBytes(dataInputStream, alphaData[setIndex], i * 8, 8);
                } catch (Exception exception) {
                    // a broken frame entry is skipped
                }
            }
            int readShort2 = dataInputStream.readShort();
            animData[setIndex] = new int[readShort2][];
            frameCounts[setIndex] = new short[readShort2];
            i = 0;
            while (i < readShort2) {
                int readByte2 = dataInputStream.readByte();
                new StringBuffer().append(readByte2).append("").toString();
                i2 = readByte2 * 2;
                frameCounts[setIndex][i] = (short) readByte2;
                animData[setIndex][i] = new int[i2];
                readInts(
                        dataInputStream, animData[setIndex][i], 0, i2);
                i++;
            }
        } catch (Exception exception2) {
            e = exception2;
            e.printStackTrace();
        }
    }

    /**
     * Inserts i2 empty slots at i when i2 is positive, otherwise removes -i2 entries starting at
     * i. Length 5, i=2, i2=1 gives length 6 with slot 2 null; i2=-2 gives length 3 holding old
     * entries 0, 1 and 4.
     */
    public static final AnimatedSprite[] resizeSpriteArray(
            AnimatedSprite[] animatedSpriteArr, int i, int i2) {
        int length = animatedSpriteArr.length;
        AnimatedSprite[] animatedSpriteArr2 = animatedSpriteArr;
        AnimatedSprite[] obj = new AnimatedSprite[(length + i2)];
        System.arraycopy(animatedSpriteArr2, 0, obj, 0, i);
        if (i2 > 0) {
            System.arraycopy(animatedSpriteArr2, i, obj,
                    i + i2, length - i);
        } else {
            System.arraycopy(animatedSpriteArr2, i - i2,
                    obj, i, (length + i2) - i);
        }
        return obj;
    }

    public static final AnimatedSprite createSprite(
            int setIndex, int x, int y, byte direction) {
        AnimatedSprite animatedSprite;
        // The image array is created on first use, sized for the same 51 sets.
        if (GameScreen.images == null) {
            GameScreen.images = new Image[51];
        }
        GameEngine.loadSprites(setIndex);
        System.gc();
        return animatedSprite = new AnimatedSprite(setIndex, x, y, direction);
    }
}
