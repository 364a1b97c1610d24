/*
 * Checks play on the shipped first level with the live loop stopped. The play tests cover
 * movement, the camera, striking and removing monsters, monster hits, death and the fade to the
 * menu, leaving and continuing, level exits, walls and camera bounds. Later tests call the map
 * loader, sprite sequences, EntityGrid's groups and collisions, and sprite draw order directly.
 * Each test begins from a fresh new game, and the screen checks count the colours that the level
 * and its sprites paint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J5: a level in play, and the map, sprite and grid rules it rests on. */
public class PlayTest {

    /**
     * RED shows once the camera reaches the monsters, BLUE is painted at the start and by sprite
     * 0, and GREEN by sprite 11.
     */
    static final int RED = 0xd02020;
    static final int BLUE = 0x3060ff;
    static final int GREEN = 0x20a040;

    @BeforeClass
    public static void start() throws Exception {
        Device.start();
        Device.stopLoop();
    }

    @Before
    public void play() {
        Device.newGame();
    }

    private static AnimatedSprite player() {
        return GameEngine.player;
    }

    @Test
    public void newGameMovesStrikesAndRemovesAMonster() {
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        assertEquals(2, EntityGrid.slots[GameEngine.GROUP_MONSTER].length);
        assertTrue(Device.count(0x406030, 0, 0, 240, 270) > 1000);
        assertTrue(Device.count(BLUE, 0, 0, 240, 270) > 0);
        int x = player().posX;
        // Ten frames to the right move the player 40 pixels, 4 per frame. Sixty more scroll the
        // camera and bring red into view.
        Device.frames(0x8000, 10);
        assertEquals(x + 40, player().posX);
        Device.frames(0x8000, 60);
        assertTrue(TileMap.cameraX > 0);
        assertTrue(Device.count(RED, 0, 0, 240, 270) > 0);
        AnimatedSprite m = EntityGrid.slots[GameEngine.GROUP_MONSTER][0];
        // Fights until the first hit lands; that strike takes 20 from the monster's 60 hp.
        for (int i = 0; i < 100 && m.stats[GameEngine.hpIndex] == 60; i++) {
            Device.fight(m);
        }
        assertEquals(60 - (25 - 5), m.stats[GameEngine.hpIndex]);
        // its health bar and damage number show
        assertTrue(Device.count(0x00ff00, 0, 0, 240, 270) > 0);
        assertTrue(Device.count(0xffd080, 0, 0, 240, 270) > 0);
        // The fight goes on until hp reaches 0, and the dead monster is then removed, leaving one
        // monster in the group.
        for (int i = 0; i < 200 && m.stats[GameEngine.hpIndex] > 0; i++) {
            Device.fight(m);
        }
        assertEquals(1, EntityGrid.slots[GameEngine.GROUP_MONSTER].length);
    }

    @Test
    public void monstersStrikeBackAndDeathFadesToTheMenu() {
        // Baseline count of the hp bar's bright red in the 50-pixel bottom panel. Hud draws it 80
        // * hp / maxHp wide, so 200 of 200 hp is 80 pixels and 190 is 76.
        int bar = Device.count(0xff0000, 0, 270, 240, 50);
        AnimatedSprite m = EntityGrid.slots[GameEngine.GROUP_MONSTER][0];
        // With the monster 20 pixels to the player's right, it hits within 3 frames and takes hp
        // from 200 to 190.
        m.setPosition(player().posX + 20, player().posY);
        Device.frames(0, 3);
        assertEquals(200 - (30 - 20), player().stats[GameEngine.hpIndex]);
        assertTrue(Device.count(0xff0000, 0, 270, 240, 50) < bar);
        // the hit shields the player for a moment: no second hit at once
        Device.frames(0, 5);
        assertEquals(190, player().stats[GameEngine.hpIndex]);
        // At 5 hp the next hit kills. The death state then fades to the menu within 40 frames.
        player().stats[GameEngine.hpIndex] = 5;
        for (int i = 0; i < 40 && !player().isDead(); i++) {
            Device.frame(0);
        }
        assertEquals(GameEngine.STATE_DEATH, Device.engine.stateId);
        Device.frames(0, 40);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        // nothing to continue once the player is dead
        Device.engine.menuIndex = 2;
        GameEngine.menuLatch = 0;
        Device.frame(0x40000);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
    }

    @Test
    public void rightSoftLeavesAndContinueReturns() {
        // The right soft key leaves for the menu. Index 2 with FIRE resumes play with the player
        // still at its old x.
        int x = player().posX;
        Device.frame(0x20000);
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
        Device.engine.menuIndex = 2;
        Device.frame(0x40000);
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        assertEquals(x, player().posX);
    }

    @Test
    public void anExitLoadsItsLevelWhichFadesIn() {
        // From x 596, one step right reaches the exit. Level 1 loads with the player at x 48. Its
        // ground colour is absent in the first frame and back 40 frames later, once the fade has
        // ended.
        player().setPosition(596, 176);
        Device.frame(0x8000);
        assertEquals(1, Device.engine.level);
        assertEquals(48, player().posX);
        assertEquals(0, Device.count(0x406030, 0, 0, 240, 270));
        Device.frames(0, 40);
        assertTrue(Device.count(0x406030, 0, 0, 240, 270) > 1000);
    }

    @Test
    public void wallsStopTheMoveAndTheCameraStaysOnTheMap() {
        // Twenty frames left stop the player at x 32, and sixty up stop it at y 32.
        Device.frames(0x4000, 20);
        assertEquals(32, player().posX);
        Device.frames(0x1000, 60);
        assertEquals(32, player().posY);
        TileMap map = Device.engine.map;
        // a step of 5 with the wall 3 pixels on is cut to the free part
        player().setPosition(100, 316);
        player().velY = 5;
        map.resolveCollision(player());
        assertEquals(319, player().posY);
        // Chasing far-off targets clamps the camera at map size minus screen size: 640 - 240 = 400
        // across and 352 - 320 = 32 down, and at 0 in the other direction.
        for (int i = 0; i < 100; i++) {
            map.followTarget(10000, 10000, 0, 0);
        }
        assertEquals(640 - 240, TileMap.cameraX);
        assertEquals(352 - 320, TileMap.cameraY);
        for (int i = 0; i < 100; i++) {
            map.followTarget(-10000, -10000, 0, 0);
        }
        assertEquals(0, TileMap.cameraX);
        assertEquals(0, TileMap.cameraY);
    }

    @Test
    public void loadersReadTheShippedMapAndSprites() {
        // Level 0's map is 640 by 352 and lists five tiles. Entry 2 is an enemy_jb monster at x
        // 400 with 60 hp and 30 power, and only the low 8 bits of its y, 176, are compared.
        TileMap map = new TileMap(0);
        assertEquals(640, map.mapPixelWidth);
        assertEquals(352, map.mapPixelHeight);
        assertEquals(5, map.getTileCount());
        assertEquals("enemy_jb", map.getTileName(2));
        assertEquals(GameEngine.KIND_MONSTER, map.getTileKind(2));
        assertEquals(400, map.getTileX(2));
        assertEquals(176, map.getTileY(2) & 255);
        assertEquals(60, map.getTileHp(2));
        assertEquals(30, map.getTilePower(2));
        assertEquals(2, map.getTileFlags(2));
        assertEquals(1, map.getTileFlags(4));
        // Creating sprite 2 loads its image into GameScreen.images. Box 1 is 20 by 38, and box 2
        // has no width outside the strike sequence.
        AnimatedSprite s = AnimatedSprite.createSprite(2, 0, 0, (byte) 2);
        assertNotNull(GameScreen.images[2]);
        assertEquals(20, s.getWidth(1));
        assertEquals(38, s.getHeight(1));
        assertEquals(0, s.getWidth(2));
    }

    @Test
    public void sequencesPlayOnceOrLoopAndFlipTheStrikeBox() {
        // The strike box starts at the sprite's x and is 32 wide. The strike sequence plays once:
        // updateAnimation returns true on the sixth call, at frame 2. After toggleFlip the box
        // starts 32 to the left. Walk loops, so six advanceFrame calls bring it back to frame 0.
        AnimatedSprite s = AnimatedSprite.createSprite(0, 100, 100, (byte) 2);
        s.setSequence(GameEngine.SEQ_STRIKE, 0);
        assertEquals(0, s.getLeft(2));
        assertEquals(32, s.getWidth(2));
        int calls = 1;
        while (!s.updateAnimation()) {
            calls++;
        }
        // three frames, each held one extra tick
        assertEquals(6, calls);
        assertEquals(2, s.getFrameIndex());
        s.toggleFlip(0);
        s.setSequence(GameEngine.SEQ_STRIKE, 0);
        assertEquals(-32, s.getLeft(2));
        assertEquals(32, s.getWidth(2));
        s.setSequence(GameEngine.SEQ_WALK, 0);
        for (int i = 0; i < 6; i++) {
            s.advanceFrame();
        }
        assertEquals(0, s.getFrameIndex());
    }

    @Test
    public void gridGroupsAndHalfOpenCollisions() {
        // A newly constructed EntityGrid gives fresh groups, so group 9 holds just a and b, in the
        // order they were added.
        new EntityGrid();
        AnimatedSprite a = AnimatedSprite.createSprite(2, 100, 100, (byte) 2);
        AnimatedSprite b = AnimatedSprite.createSprite(2, 120, 100, (byte) 2);
        EntityGrid.addEntity(9, a);
        EntityGrid.addEntity(9, b);
        assertSame(b, EntityGrid.slots[9][1]);
        // bodies -10..10 around each: 20 apart they only touch, which is no hit
        assertFalse(EntityGrid.collides(a, 1, b, 1));
        b.setPosition(119, 100);
        assertTrue(EntityGrid.collides(a, 1, b, 1));
        // no strike box outside the strike sequence
        assertFalse(EntityGrid.collides(a, 2, b, 1));
        a.setSequence(GameEngine.SEQ_STRIKE, 0);
        assertTrue(EntityGrid.collides(a, 2, b, 1));
        // Removing a moves b to index 0 and shrinks the group to one.
        Device.engine.grid.removeEntity(a);
        assertEquals(1, EntityGrid.slots[9].length);
        assertSame(b, EntityGrid.slots[9][0]);
    }

    @Test
    public void lowerSpritesAndHigherLayersDrawOnTop() {
        new EntityGrid();
        // With green at y 110 and blue at y 100, green draws over blue at (100, 80). Moving blue
        // to y 120 puts blue on top at (100, 95). Setting green's direction to 4 brings green back
        // on top there, even though blue is still lower.
        AnimatedSprite green = AnimatedSprite.createSprite(11, 100, 110, (byte) 2);
        AnimatedSprite blue = AnimatedSprite.createSprite(0, 100, 100, (byte) 2);
        EntityGrid.addEntity(1, green);
        EntityGrid.addEntity(2, blue);
        Device.screen = Image.createImage(240, 320);
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
        Device.engine.map.renderSprites(Device.screen.getGraphics());
        assertEquals(GREEN, Device.pixel(100, 80));
        blue.setPosition(100, 120);
        Device.engine.map.renderSprites(Device.screen.getGraphics());
        assertEquals(BLUE, Device.pixel(100, 95));
        green.direction = 4;
        Device.engine.map.renderSprites(Device.screen.getGraphics());
        assertEquals(GREEN, Device.pixel(100, 95));
    }
}
