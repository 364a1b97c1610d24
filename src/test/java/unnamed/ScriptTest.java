/*
 * Runs level scripts end to end through the engine. Each test writes a binary script, stores it on
 * the device, then advances the game frame by frame until the cutscene ends or the frame budget
 * runs out, and checks where the player, NPCs, monsters and effects ended up. Device.stopLoop is
 * called once at start, after which the tests move the game with Device.frame calls, and every
 * test begins from Device.newGame. The first test follows the real opening from the menu into
 * play, and the last drives TextDialog directly to check talk paging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J8 and J11: the opening, the script commands run by the engine's frames, and talk paging. */
public class ScriptTest {

    /** A script file, built a command at a time as loadScript reads it. */
    static final class Script {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        /**
         * Counts op calls only, not operands. run writes this count as the file's leading int,
         * which is how loadScript knows how many commands to read.
         */
        int count;

        /**
         * Writes one command byte. The operands that follow must match what loadScript reads for
         * that code, or every later command is read from the wrong bytes.
         */
        Script op(int code) throws Exception {
            count++;
            out.writeByte(code);
            return this;
        }

        /**
         * Four bytes, big-endian, as DataOutputStream writes them.
         */
        Script i(int value) throws Exception {
            out.writeInt(value);
            return this;
        }

        Script b(int value) throws Exception {
            out.writeByte(value);
            return this;
        }

        /**
         * writeUTF writes a two-byte length followed by modified UTF-8.
         */
        Script s(String value) throws Exception {
            out.writeUTF(value);
            return this;
        }

        /** Hands the script to the engine as a level's script, and runs frames while it lasts. */
        void run(String name, int frames) throws Exception {
            // The file layout is the command count followed by the command bytes, stored under
            // name plus ".dat" so that loadScript(name) finds it.
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            new DataOutputStream(file).writeInt(count);
            file.write(bytes.toByteArray());
            Device.write(name + ".dat", file.toByteArray());
            // A fresh runner, so commands or waits left from an earlier script cannot carry over.
            Device.engine.script = new ScriptRunner();
            Device.engine.script.loadScript(name);
            GameEngine.cutsceneActive = true;
            for (int i = 0; i < frames && GameEngine.cutsceneActive; i++) {
                // During talk the 0x40000 bit is held each frame (the bit RulesTest maps key -5
                // to), so conversations page themselves and the script can go on.
                Device.frame(Device.engine.stateId == GameEngine.STATE_TALK ? 0x40000 : 0);
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Device.start();
        // From here only Device.frame moves the game, which keeps positions and counts exact.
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
    public void theOpeningWalksTalksGivesTheMissionAndHandsOverPlay() {
        Device.engine.menuIndex = 1;
        Device.engine.stateId = GameEngine.STATE_MENU;
        // With item 1 selected, the 0x40000 bit starts the opening cutscene.
        Device.frame(0x40000);
        assertTrue(GameEngine.cutsceneActive);
        int x = player().posX;
        // the player's keys do nothing meanwhile; the hero walks by itself
        Device.frames(0x4000, 5);
        assertTrue(player().posX > x);
        for (int i = 0; i < 100 && Device.engine.stateId != GameEngine.STATE_TALK; i++) {
            Device.frame(0);
        }
        assertEquals(GameEngine.STATE_TALK, Device.engine.stateId);
        // The mission state is still 0 while the opening talk runs.
        assertEquals(0, MissionTask.getInstance().state);
        // the level is still fading in; past the fade the words type out a glyph a frame
        Device.engine.fadingIn = false;
        Device.frame(0);
        // Counts pixels of the panel colour in the text area, and the count falls as glyphs are
        // typed over it.
        int panel = Device.count(0xb1bced, 15, 282, 190, 30);
        Device.frames(0, 5);
        assertTrue(Device.count(0xb1bced, 15, 282, 190, 30) < panel);
        for (int i = 0; i < 20 && Device.engine.stateId == GameEngine.STATE_TALK; i++) {
            Device.frame(0x40000);
        }
        // Two frames for the script to end once the last page is closed.
        Device.frames(0, 2);
        assertFalse(GameEngine.cutsceneActive);
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        // Bit 1, key '0', opens the mission screen during play, and 0x100, key '8', is pressed
        // next before the walk is measured.
        Device.frame(1);
        assertEquals(GameEngine.STATE_MISSION, Device.engine.stateId);
        Device.frame(0x100);
        x = player().posX;
        Device.frames(0x4000, 3);
        // The player walks left at 4 pixels a frame, 12 over 3 frames.
        assertEquals(x - 12, player().posX);
    }

    @Test
    public void walkingCommandsReachTheirGoals() throws Exception {
        // The player ends exactly on the goal (200, 176), and the last byte sets flipMark to 1.
        new Script().op(1).i(200).i(176).i(0).i(0).b(1).run("walk1", 200);
        assertEquals(200, player().posX);
        assertEquals(176, player().posY);
        assertEquals(1, player().flipMark);
        new Script().op(18).i(0).op(16).op(7).i(10).op(3).b(0).i(0).i(0).b(0).i(0).i(0).op(2).i(0).run("walk2", 200);
        assertEquals(0, player().flipMark);
        assertEquals(48, player().posX);
        new Script().op(10).i(11).op(7).i(60).run("walk3", 200);
        assertEquals(92, player().posX);
        assertEquals(144, player().posY);
        player().setPosition(300, 176);
        new Script().op(21).i(0).op(7).i(60).run("walk4", 200);
        assertEquals(132, player().posX);
        new Script().op(23).i(400).i(176).b(0).run("walk5", 200);
        // The goal x is 400, yet the player stops at 380, 20 short.
        assertEquals(380, player().posX);
        assertEquals(176, player().posY);
        new Script().op(20).i(600).i(176).i(1).run("walk6", 200);
        assertEquals(1, Device.engine.level);
    }

    @Test
    public void npcAndTeamCommands() throws Exception {
        new Script().op(11).s("npc_cc").op(15).op(24).s("npc_cc").op(1).i(300).i(176).i(0).i(0).b(0).op(29).b(40).b(10)
                .run("team1", 400);
        assertFalse(GameEngine.cutsceneActive);
        assertTrue(TextDialog.finished);
        AnimatedSprite npc = EntityGrid.slots[GameEngine.GROUP_NPC][0];
        // The NPC stops short of the goal x 300, within 40 pixels.
        assertTrue(npc.posX >= 260 && npc.posX < 300);
        assertEquals(176, npc.posY);
        npc.setPosition(150, 144);
        new Script().op(25).op(26).s("npc_cc").run("team2", 400);
        assertEquals(0, Device.engine.team.size());
        // The player is placed 24 pixels right of the NPC on the same row, and the team is empty.
        assertEquals(npc.posX + 24, player().posX);
        assertEquals(npc.posY, player().posY);
        new Script().op(5).s("npc_cc").b(0).b(50).run("team3", 400);
        // The last byte sets the NPC's hp to 50, and the NPC stays.
        assertEquals(50, npc.stats[GameEngine.hpIndex]);
        assertEquals(1, EntityGrid.slots[GameEngine.GROUP_NPC].length);
        new Script().op(5).s("npc_cc").b(0).b(0).run("team4", 400);
        // Setting hp to 0 removes the NPC from its group.
        assertEquals(0, EntityGrid.slots[GameEngine.GROUP_NPC].length);
    }

    @Test
    public void missionAndPointChecksWait() throws Exception {
        Script checks = new Script().op(9).s("m0").op(12).b(2).b(5).op(13).i(0).b(0).b(2).op(14).b(1).op(16);
        checks.run("check1", 20);
        // The two bytes after op 12 set counters[2] to 5.
        assertEquals(5, Device.engine.counters[2]);
        // no skill point yet: the script waits
        assertTrue(GameEngine.cutsceneActive);
        // After advanceStage, with the player at (200, 176), skills[1] becomes 1, but the script
        // still waits.
        Device.engine.advanceStage();
        player().setPosition(200, 176);
        Device.frames(0, 20);
        assertEquals(1, Device.engine.skills[1]);
        assertTrue(GameEngine.cutsceneActive);
        // Only this point ends the wait, within 3 frames.
        player().setPosition(50, 170);
        Device.frames(0, 3);
        assertFalse(GameEngine.cutsceneActive);
        new Script().op(13).i(5).b(0).b(2).run("check2", 30);
        // 30 frames pass and the script is still waiting.
        assertTrue(GameEngine.cutsceneActive);
        Device.engine.loadLevel(1);
        new Script().op(1).i(560).i(176).i(0).i(0).b(0).op(17).op(1).i(600).i(176).i(0).i(0).b(0).op(28).op(19).i(0)
                .run("check3", 400);
        assertEquals(0, Device.engine.level);
    }

    @Test
    public void theBossFightIsThePlayersAndTheScriptGoesOnOnceItFalls() throws Exception {
        Device.engine.loadLevel(1);
        new Script().op(4).i(1).op(6).i(300).i(144).i(2).b(0).op(8).i(200).i(176).b(0).op(27).run("boss1", 10);
        // The script sets up the fight in phase 1 with two monsters.
        assertEquals(1, GameEngine.phase);
        AnimatedSprite boss = Device.engine.boss;
        assertEquals(2, EntityGrid.slots[GameEngine.GROUP_MONSTER].length);
        // the player has the keys during the fight
        int x = player().posX;
        Device.frame(0x8000);
        // 0x8000, key -4, moves the player right by 4 in one frame, so play keys are live during
        // the fight.
        assertEquals(x + 4, player().posX);
        // With hp at 1, Device.fight can end the boss well within the 300-call bound.
        boss.stats[GameEngine.hpIndex] = 1;
        for (int i = 0; i < 300 && !GameEngine.bossDefeated; i++) {
            Device.fight(boss);
        }
        assertTrue(GameEngine.bossDefeated);
        assertEquals(2, GameEngine.phase);
        AnimatedSprite soldier = EntityGrid.slots[GameEngine.GROUP_MONSTER][0];
        soldier.setPosition(330, 144);
        // The soldier left after the boss, moved and given hp 60 before the frames run.
        soldier.stats[GameEngine.hpIndex] = 60;
        for (int i = 0; i < 400 && EntityGrid.slots[GameEngine.GROUP_EFFECT].length == 0; i++) {
            Device.frame(0);
        }
        // the hunt struck the soldier down, then the skill went off at (200, 176)
        assertEquals(0, EntityGrid.slots[GameEngine.GROUP_MONSTER].length);
        assertEquals(200, EntityGrid.slots[GameEngine.GROUP_EFFECT][0].posX);
        assertEquals(1, EntityGrid.slots[GameEngine.GROUP_EFFECT].length);
        Device.frames(0, 10);
        // The effect clears within 10 frames, leaving the player standing and the cutscene over.
        assertEquals(0, EntityGrid.slots[GameEngine.GROUP_EFFECT].length);
        assertEquals(GameEngine.DOING_STAND, player().state);
        assertFalse(GameEngine.cutsceneActive);
    }

    @Test
    public void forbidCloseKeepsThePlayScreenUntilTheHeroIsThere() throws Exception {
        // Only 2 frames are run, so the script is still going when 0x20000 (key -7) is pressed.
        new Script().op(18).i(0).op(22).i(48).i(176).run("close1", 2);
        Device.frame(0x20000);
        assertEquals(GameEngine.STATE_PLAY, Device.engine.stateId);
        Device.frames(0, 40);
        assertFalse(GameEngine.cutsceneActive);
        Device.frame(0x20000);
        // With the cutscene over, the same bit returns to the menu.
        assertEquals(GameEngine.STATE_MENU, Device.engine.stateId);
    }

    @Test
    public void talkPagesCompleteThenTurnThenFinish() {
        TextRenderer style = GameUtil.smallStyle;
        TextDialog dialog = new TextDialog(style);
        // charsPerLine glyphs a line; the bottom panel holds rows lines a page
        int perLine = (GameScreen.canvasWidth - 30) / (style.getCharWidth() + 1);
        int rows = (Hud.panelHeight - 10) / style.getLineHeight();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < perLine * rows + 3; i++) {
            text.append('字');
        }
        dialog.setText(text.toString());
        Image image = Image.createImage(240, 320);
        // The first draw starts typing page one.
        dialog.drawText(image.getGraphics());
        assertFalse(TextDialog.skipRequested);
        // Pressed while the page is still typing, advanceLine completes the page. The next press
        // turns to page two.
        dialog.advanceLine();
        dialog.drawText(image.getGraphics());
        dialog.advanceLine();
        assertFalse(TextDialog.skipRequested);
        assertFalse(TextDialog.finished);
        dialog.drawText(image.getGraphics());
        dialog.drawText(image.getGraphics());
        // These two presses complete page two and then finish the talk, with no skip requested at
        // any step.
        dialog.advanceLine();
        assertFalse(TextDialog.finished);
        dialog.advanceLine();
        assertTrue(TextDialog.finished);
    }
}
