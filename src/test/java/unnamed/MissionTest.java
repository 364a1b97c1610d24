/*
 * Plays missions through the real engine with the live loop stopped. The first test checks the
 * panel drawn before any mission, and the second follows the opening mission through to its reward
 * and the use of bag items. Each later test loads a handmade record of one mission type through
 * activateTask and drives play until the state turns 1, done, or 2, failed. Methods run in name
 * order, so the letter prefixes fix the sequence; every test after the first starts its own new
 * game.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J6 and J7: missions joined to play, the panel, rewards and the bag; one test a mission kind. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest {

    @BeforeClass
    public static void start() throws Exception {
        Device.start();
        Device.stopLoop();
    }

    private static MissionTask task() {
        return MissionTask.getInstance();
    }

    /** A mission record of this type and payload, rewarding item 3, loaded through the script command. */
    private static void activate(String name, int type, int[] payload, int bonus) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(1);
        d.writeUTF("T" + type);
        d.writeUTF("D");
        d.writeByte(type);
        d.writeUTF("npc_cc");
        d.write(new byte[] {0, 0, 0});
        for (int i = 0; i < payload.length; i++) {
            d.writeByte(payload[i]);
        }
        d.write(new byte[] {1, 3, (byte) bonus, 0, 3});
        Device.write(name + ".m", bytes.toByteArray());
        assertTrue(Device.engine.activateTask(name));
        assertEquals(type, task().type);
    }

    /**
     * The monster is left with one hp, and skill 0 is cast at its position, so the engine's own
     * damage path finishes it.
     */
    private static void kill(AnimatedSprite m) {
        m.stats[GameEngine.hpIndex] = 1;
        Device.engine.castSkillAt(m.posX, m.posY, (byte) 0);
    }

    @Test
    public void a_panelBeforeAnyMission() {
        // The panel is drawn on a fresh image, and Device.screen is pointed at it because count
        // reads that field.
        Image image = Image.createImage(240, 320);
        MissionTask.drawPanel(image.getGraphics());
        Device.screen = image;
        // the red 尚未领取任务 above the panel's black title bar
        assertTrue(Device.count(0xff0000, 20, 30, 200, 26) > 0);
    }

    @Test
    public void b_missionPanelCompletionRewardAndItems() {
        // The opening script sets this mission, and its state starts at 0.
        Device.newGame();
        assertEquals("击退敌兵", Device.engine.missionTitle);
        assertEquals(0, task().state);
        // Key bit 1 opens the mission panel, whose blue fill is counted; key bit 0x100 closes it
        // and returns to play.
        Device.frame(1);
        assertEquals(GameEngine.STATE_MISSION, Device.engine.stateId);
        assertTrue(Device.count(0x4459df, 0, 0, 240, 320) > 1000);
        Device.frame(0x100);
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        // Fights the first listed monster each step until the monster group is empty, for at most
        // 600 steps. Killing both monsters completes the mission, raises stage to 1, puts kinds 0
        // and 1 in the bag and sets rewardPending, with yellow drawn in the play area.
        for (int i = 0; i < 600 && EntityGrid.slots[GameEngine.GROUP_MONSTER].length > 0; i++) {
            Device.fight(EntityGrid.slots[GameEngine.GROUP_MONSTER][0]);
        }
        assertEquals(1, task().state);
        assertEquals(1, Device.engine.stage);
        assertArrayEquals(new int[] {0, 1}, Device.engine.bag.toArray());
        assertTrue(Device.engine.rewardPending);
        assertTrue(Device.count(0xffff00, 0, 0, 240, 270) > 0);
        // After 45 frames the pending reward has been shown and cleared.
        Device.frames(0, 45);
        assertTrue(!Device.engine.rewardPending);
        // '*' uses the first kind (草药, heals 10), '#' the second; an empty slot does nothing
        GameEngine.player.stats[GameEngine.hpIndex] = 100;
        // 100 hp plus the herb's 10 gives 110, and the bag keeps only kind 1.
        Device.frame(0x800);
        assertEquals(110, GameEngine.player.stats[GameEngine.hpIndex]);
        assertArrayEquals(new int[] {1}, Device.engine.bag.toArray());
        // '#' changes nothing here: hp stays at 110.
        Device.frame(0x400);
        assertEquals(110, GameEngine.player.stats[GameEngine.hpIndex]);
        GameEngine.player.stats[GameEngine.hpIndex] = 195;
        // The remaining item is used: from 195, hp ends at 200 and the bag is empty.
        Device.frame(0x800);
        assertEquals(200, GameEngine.player.stats[GameEngine.hpIndex]);
        assertEquals(0, Device.engine.bag.size());
    }

    @Test
    public void c_deliverCompletesAfterTheTalkWithItsNpc() throws Exception {
        // Payload 12 does not match the NPC beside (92, 144), so talking leaves the mission open.
        // With payload 11, the same talk completes it and adds 1 to score.
        Device.newGame();
        activate("deliver", 1, new int[] {12}, 0);
        GameEngine.player.setPosition(92, 144);
        talk();
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        assertEquals(0, task().state);
        activate("deliver", 1, new int[] {11}, 0);
        talk();
        assertEquals(1, task().state);
        assertEquals(1, Device.engine.score);
        // without a bonus the mission panel opens
        assertEquals(GameEngine.STATE_MISSION, Device.engine.stateId);
    }

    /** FIRE next to the NPC, then FIRE through its words. */
    private static void talk() {
        // The mission must still be open when the talk begins. Each FIRE is followed by an empty
        // frame, for up to 20 pages.
        Device.frame(0x40000);
        assertEquals(GameEngine.STATE_TALK, Device.engine.stateId);
        assertEquals(0, task().state);
        for (int i = 0; i < 20 && Device.engine.stateId == GameEngine.STATE_TALK; i++) {
            Device.frame(0x40000);
            Device.frame(0);
        }
    }

    @Test
    public void d_killNeedsEveryListedKind() throws Exception {
        // Killing one monster does not finish the mission. Only after a second monster, set to
        // kind 7, also falls does it complete, and reward item 3 is then the only thing in the
        // bag.
        Device.newGame();
        activate("kill", 2, new int[] {2, 2, 1, 7, 1}, 0);
        AnimatedSprite[] monsters = EntityGrid.slots[GameEngine.GROUP_MONSTER];
        kill(monsters[0]);
        assertEquals(0, task().state);
        monsters[1].kind = 7;
        kill(monsters[1]);
        assertEquals(1, task().state);
        assertArrayEquals(new int[] {3}, Device.engine.bag.toArray());
    }

    @Test
    public void e_roomClearedWhenTheLevelsLastMonsterFalls() throws Exception {
        // The level has two monsters, and the state turns 1 only after both have fallen.
        Device.newGame();
        activate("room", 3, new int[] {0}, 0);
        AnimatedSprite[] monsters = EntityGrid.slots[GameEngine.GROUP_MONSTER];
        kill(monsters[0]);
        assertEquals(0, task().state);
        kill(monsters[1]);
        assertEquals(1, task().state);
    }

    @Test
    public void f_escortWhenATeamMemberReachesTheLoadPoint() throws Exception {
        // Once joinTeam has added npc_cc, 70 frames with the player at x 200 leave the mission
        // open. With the player at x 72 on row 176, the same 70 frames complete it.
        Device.newGame();
        activate("escort", 4, new int[] {11, 176}, 0);
        Device.engine.joinTeam("npc_cc");
        GameEngine.player.setPosition(200, 176);
        Device.frames(0, 70);
        assertEquals(0, task().state);
        GameEngine.player.setPosition(72, 176);
        Device.frames(0, 70);
        assertEquals(1, task().state);
        assertEquals(2, Device.engine.score);
    }

    @Test
    public void g_surviveCountsOnlyWhileTheNpcStands() throws Exception {
        // With the mission's NPC removed from the grid, forcing the timer to 10 does not complete
        // the mission. After a fresh game with the NPC present, one frame is enough.
        Device.newGame();
        activate("survive", 5, new int[] {11, 1}, 0);
        Device.engine.grid.removeEntity(EntityGrid.slots[GameEngine.GROUP_NPC][0]);
        task().timer = 10;
        Device.frames(0, 3);
        assertEquals(0, task().state);
        Device.newGame();
        activate("survive", 5, new int[] {11, 1}, 0);
        task().timer = 10;
        Device.frame(0);
        assertEquals(1, task().state);
    }

    @Test
    public void h_timeLimitFailsLateAndCompletesOnArrival() throws Exception {
        // Payload 0, 1 runs out within 12 frames and sets state 2. Payload 0, -1 is completed
        // instead by walking left and then down until x is at most 48 and y is at least 176.
        Device.newGame();
        activate("late", 6, new int[] {0, 1}, 0);
        Device.frames(0, 12);
        assertEquals(2, task().state);
        activate("open", 6, new int[] {0, -1}, 0);
        for (int i = 0; i < 100 && task().state == 0; i++) {
            Device.frame(GameEngine.player.posX > 48 ? 0x4000 : GameEngine.player.posY < 176 ? 0x2000 : 0);
        }
        assertEquals(1, task().state);
    }

    @Test
    public void i_conditionsWaitForEveryCounter() throws Exception {
        // Raising only the first counter leaves the mission open. After the second counter is
        // raised, the next frame completes it.
        Device.newGame();
        activate("counters", 7, new int[] {2, 3, 2, 4, 1}, 0);
        Device.engine.addAttributePoint((byte) 3, (byte) 2);
        Device.frame(0);
        assertEquals(0, task().state);
        Device.engine.addAttributePoint((byte) 4, (byte) 1);
        Device.frame(0);
        assertEquals(1, task().state);
    }
}
