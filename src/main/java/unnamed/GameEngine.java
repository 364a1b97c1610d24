package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one engine, built by GameScreen's constructor. GameScreen's loop calls update, then
 * handleInput, once a frame while GameUtil.menuState is 1, and paints through renderMenu. stateId
 * says which screen runs: the main menu, settings, help, play, the mission panel, an NPC talk or
 * the fade after the player's death.
 */
public final class GameEngine implements GameConfig {

    // Screens. GameScreen gives 14 and 17 slower frames and skips the pause band in 20 and 24.
    static final int STATE_PLAY = 1;
    static final int STATE_MISSION = 2;
    static final int STATE_DEATH = 3;
    static final int STATE_TALK = 14;
    static final int STATE_HELP = 17;
    static final int STATE_SETTINGS = 20;
    static final int STATE_MENU = 24;

    // Entries of a sprite's stats array.
    public static final int hpIndex = 0;
    public static final int maxHpIndex = 1;
    public static final int damageTimerIndex = 2;
    public static final int damageValueIndex = 3;
    public static final int damageXIndex = 4;
    static final int powerIndex = 5;
    static final int armourIndex = 6;
    static final int rangeIndex = 7;
    static final int timerIndex = 8;
    static final int cooldownIndex = 9;

    // Kinds of the map's object records: 0 monster, 1 NPC, 2 load point, 3 transfer point, 4 exit,
    // 5 boss; kindGroups gives the EntityGrid group each kind goes to.
    static final int KIND_MONSTER = 0;
    static final int KIND_NPC = 1;
    static final int KIND_BOSS = 5;
    static final int GROUP_NPC = 1;
    static final int GROUP_MONSTER = 2;
    static final int GROUP_HERO = 3;
    static final int GROUP_EFFECT = 4;
    static final int GROUP_LOAD = 5;
    static final int GROUP_TRANSFER = 6;
    static final int GROUP_EXIT = 7;
    private static final int[] kindGroups = {GROUP_MONSTER, GROUP_NPC, GROUP_LOAD, GROUP_TRANSFER, GROUP_EXIT, GROUP_MONSTER};

    // Sequences every character set holds, and what a sprite is doing (AnimatedSprite.state).
    static final int SEQ_STAND = 0;
    static final int SEQ_WALK = 1;
    static final int SEQ_STRIKE = 2;
    static final int SEQ_HURT = 3;
    static final byte DOING_STAND = 0;
    static final byte DOING_WALK = 1;
    static final byte DOING_STRIKE = 2;
    static final byte DOING_AIRBORNE = 3;

    static final int SET_PLAYER = 0;
    static final int SET_EFFECT = 14;
    static final int PLAYER_HP = 200;
    static final int PLAYER_SPEED = 4;
    static final int LEVEL_COUNT = 2;

    private static GameEngine instance;
    static AnimatedSprite player;

    /** While not 0 the main menu waits for a fresh key press; keyPressed clears it. */
    public static int menuLatch = 0;
    /** followTarget moves the target by this: half the panel up, to the middle of what the HUD leaves free. */
    public static int hudOffset = -(Hud.panelHeight >> 1);
    /** 0 before a boss fight, 1 while the boss is up, 2 once it is beaten. */
    public static int phase = 0;
    public static boolean bossDefeated = false;
    /** True while the level's script runs; the player's keys are ignored then, but for a boss fight. */
    public static boolean cutsceneActive = false;
    public static Image damageImage;
    public static Image damageFadeImage;

    public int stateId = STATE_MENU;
    /** The state the engine moves to at the end of this frame, or -1. */
    public int nextState = -1;
    public int score = 0;
    public int stage = 0;
    public int[] counters = new int[16];
    public String missionTitle;
    public String missionDescription;
    /** The mission record's extra text names the NPC that gives the mission. */
    public String missionExtra;
    public byte missionArg;
    public byte missionCount;
    public byte missionParam;
    public boolean rewardPending = false;

    TileMap map;
    MapData mapData;
    EntityGrid grid;
    ScriptRunner script;
    TextDialog dialog;
    AnimatedSprite talkNpc;
    AnimatedSprite boss;
    TextBox helpBox;
    CountedNodeSet bag = new CountedNodeSet();
    Vector team = new Vector();
    int level;
    int menuIndex = 1;
    boolean fadingIn;
    boolean closeForbidden;
    byte[] rewardItems = new byte[0];
    int rewardTimer;
    int skillPoints;
    int[] skills = new int[4];
    boolean heroGoal;
    int goalX;
    int goalY;

    public GameEngine() {
        instance = this;
        damageImage = loadImage("/hit.png");
        damageFadeImage = loadImage("/hit_fade.png");
        Hud.digits = loadImage("/num.png");
    }

    public static GameEngine getInstance() {
        return instance;
    }

    public static AnimatedSprite getPlayer() {
        return player;
    }

    /** A sprite is airborne while a hit has knocked it up. */
    public static boolean isAirborne(AnimatedSprite sprite) {
        return sprite.state == DOING_AIRBORNE;
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads a sprite set's tables and image once. */
    public static void loadSprites(int set) {
        if (GameScreen.images[set] == null) {
            AnimatedSprite.loadSpriteData(set);
            GameScreen.images[set] = loadImage("/" + resourceNames[set] + ".png");
        }
    }

    public void onPause() {
        SoundPlayer.stop();
    }

    // ---------------------------------------------------------------- frames

    public void update() {
        switch (stateId) {
            case STATE_PLAY:
                updatePlay();
                break;
            case STATE_TALK:
                runScript();
                if (TextDialog.finished) {
                    dialog = null;
                    stateId = STATE_PLAY;
                    // A delivery mission waits for the talk with its NPC.
                    MissionTask.getInstance().onDeliver(talkNpc.kind);
                    // A talk the player started is over at once; one a script started is over
                    // when clickNpc next looks.
                    if (!cutsceneActive) {
                        talkNpc = null;
                    }
                }
                break;
        }
    }

    public void handleInput() {
        switch (stateId) {
            case STATE_MENU:
                menuInput();
                break;
            case STATE_SETTINGS:
                if (GameScreen.isKeyPressed(0x40020)) {
                    GameUtil.musicOn = !GameUtil.musicOn;
                    if (!GameUtil.musicOn) {
                        SoundPlayer.stop();
                    }
                } else if (GameScreen.isKeyPressed(0x20000)) {
                    stateId = STATE_MENU;
                }
                break;
            case STATE_HELP:
                if (helpBox.update() || GameScreen.isKeyPressed(0x20000)) {
                    stateId = STATE_MENU;
                }
                break;
            case STATE_MISSION:
                if (GameScreen.keysThisFrame != 0) {
                    stateId = STATE_PLAY;
                }
                break;
            case STATE_TALK:
                if (GameScreen.isKeyPressed(0x40020)) {
                    dialog.advanceLine();
                }
                break;
            case STATE_PLAY:
                playInput();
                break;
        }
        if (nextState >= 0) {
            stateId = nextState;
            nextState = -1;
        }
    }

    public void renderMenu(Graphics g) {
        int w = GameScreen.canvasWidth;
        int h = GameScreen.canvasHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(GameUtil.baseFont);
        switch (stateId) {
            case STATE_MENU:
                for (int i = 1; i < GameText.menuItems.length; i++) {
                    int y = 60 + (i - 1) * 30;
                    if (i == menuIndex) {
                        g.setColor(0x4459df);
                        g.fillRect(50, y - 4, w - 100, 26);
                    }
                    g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
                    g.drawString(GameText.menuItems[i], w >> 1, y, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case STATE_SETTINGS:
                g.setColor(0x4459df);
                g.fillRect(50, (h >> 1) - 16, w - 100, 32);
                g.setColor(0xffffff);
                g.drawString(GameUtil.musicOn ? GameText.musicOnLabel : GameText.musicOffLabel, w >> 1, (h >> 1) - 8, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_HELP:
                helpBox.paint(g, 20, 60);
                break;
            case STATE_MISSION:
                MissionTask.drawPanel(g);
                break;
            default:
                drawPlay(g, w, h);
                break;
        }
    }

    private void drawPlay(Graphics g, int w, int h) {
        map.drawTiles(g, 0, 0);
        map.renderSprites(g);
        if (stateId == STATE_TALK) {
            Transition.drawBottomBar(g, Hud.panelHeight);
            dialog.drawText(g);
        } else {
            Hud.draw(g, player, score);
        }
        if (rewardPending) {
            // Names the items the last reward brought, for a while.
            g.setColor(0xffff00);
            for (int i = 0; i < rewardItems.length; i++) {
                g.drawString("+" + GameText.itemNames[rewardItems[i]], w >> 1, 40 + i * 16, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (fadingIn) {
            fadingIn = !Transition.fadeFromBlack(g, 0, 0, w, h);
        }
        if (stateId == STATE_DEATH && Transition.fadeToBlack(g, 0, 0, w, h, true)) {
            stateId = STATE_MENU;
            menuLatch = 1;
        }
    }

    // ---------------------------------------------------------------- menu

    private void menuInput() {
        if (menuLatch != 0) {
            return;
        }
        if (GameScreen.isKeyPressed(0x1004)) {
            menuIndex = menuIndex > 1 ? menuIndex - 1 : GameText.menuItems.length - 1;
        } else if (GameScreen.isKeyPressed(0x2100)) {
            menuIndex = menuIndex < GameText.menuItems.length - 1 ? menuIndex + 1 : 1;
        } else if (GameScreen.isKeyPressed(0x50020)) {
            switch (menuIndex) {
                case 1:
                    newGame();
                    break;
                case 2:
                    if (player != null && !player.isDead()) {
                        stateId = STATE_PLAY;
                    }
                    break;
                case 4:
                    stateId = STATE_SETTINGS;
                    break;
                case 5:
                    helpBox = new TextBox(0, GameScreen.canvasWidth - 40, 80, 0xffffffff, 0, 0, 0);
                    StringBuffer tips = new StringBuffer();
                    for (int i = 0; i < GameText.tipTexts.length; i++) {
                        tips.append(GameText.tipTexts[i]).append('\n');
                    }
                    helpBox.setText(tips.toString());
                    stateId = STATE_HELP;
                    break;
                case 7:
                    GameScreen.running = false;
                    break;
            }
        }
    }

    private void newGame() {
        for (int i = 0; i < LEVEL_COUNT; i++) {
            levelNames[i] = "level" + i;
        }
        score = 0;
        stage = 0;
        skillPoints = 0;
        counters = new int[counters.length];
        skills = new int[skills.length];
        bag = new CountedNodeSet();
        team.removeAllElements();
        rewardPending = false;
        player = AnimatedSprite.createSprite(SET_PLAYER, 0, 0, (byte) 2);
        player.stats = new int[10];
        player.stats[hpIndex] = player.stats[maxHpIndex] = PLAYER_HP;
        player.stats[powerIndex] = new UpgradeStats((byte) 1, (byte) 0).stats[3];
        player.stats[armourIndex] = new UpgradeStats((byte) 2, (byte) 0).stats[3];
        player.speed = PLAYER_SPEED;
        player.kind = -1;
        loadLevel(0);
    }

    /** Builds level n: its map and tiles, its objects, the player at its first load point, its script. */
    void loadLevel(int n) {
        level = n;
        GameUtil.currentLevel = (byte) n;
        mapData = new MapData();
        mapData.level = n;
        Image strip = loadImage("/tiles.png");
        mapData.tiles = new Image[strip.getWidth() / strip.getHeight()];
        for (int i = 0; i < mapData.tiles.length; i++) {
            mapData.tiles[i] = Image.createImage(strip, i * strip.getHeight(), 0, strip.getHeight(), strip.getHeight(), 0);
        }
        map = new TileMap(n);
        map.tileImages = mapData.tiles;
        map.setCamera(GameScreen.canvasWidth, GameScreen.canvasHeight);
        grid = new EntityGrid();
        phase = 0;
        bossDefeated = false;
        boss = null;
        heroGoal = false;
        closeForbidden = false;
        talkNpc = null;
        for (int i = 0; i < map.getTileCount(); i++) {
            if (map.getTileKind(i) != KIND_BOSS) {
                spawn(i);
            }
        }
        AnimatedSprite start = EntityGrid.slots[GROUP_LOAD][0];
        player.setPosition(start.posX, start.posY);
        stand(player);
        EntityGrid.addEntity(GROUP_HERO, player);
        // The team comes along, beside the player.
        for (int i = 0; i < team.size(); i++) {
            AnimatedSprite member = (AnimatedSprite) team.elementAt(i);
            member.setPosition(player.posX, player.posY);
            EntityGrid.addEntity(GROUP_NPC, member);
        }
        script = new ScriptRunner();
        script.loadScript(levelNames[n]);
        cutsceneActive = true;
        Transition.fadeColor = 0xff000000;
        fadingIn = true;
        stateId = STATE_PLAY;
    }

    /** Makes map record i a sprite in its group; load points, transfer points and exits are never drawn. */
    private AnimatedSprite spawn(int i) {
        int kind = map.getTileKind(i);
        int set = SET_EFFECT;
        for (int s = 0; s < resourceNames.length; s++) {
            if (resourceNames[s].equals(map.getTileName(i))) {
                set = s;
            }
        }
        // The record holds y in one unsigned byte.
        AnimatedSprite sprite = AnimatedSprite.createSprite(set, map.getTileX(i), map.getTileY(i) & 255, map.getTileLayer(i));
        sprite.kind = map.getTileFlags(i);
        sprite.stats = new int[10];
        sprite.stats[hpIndex] = sprite.stats[maxHpIndex] = map.getTileHp(i);
        sprite.stats[powerIndex] = map.getTilePower(i);
        sprite.stats[armourIndex] = map.getTileArmor(i);
        sprite.stats[rangeIndex] = map.getTileRange(i);
        sprite.speed = map.getTileSpeed(i);
        sprite.visible = kind <= KIND_NPC || kind == KIND_BOSS;
        EntityGrid.addEntity(kindGroups[kind], sprite);
        return sprite;
    }

    // ---------------------------------------------------------------- play

    private boolean heroControlled() {
        return !cutsceneActive || phase == 1;
    }

    private void runScript() {
        if (cutsceneActive) {
            ScriptRunner running = script;
            boolean more = running.processNext();
            // A command that changed level has already started the new level's script.
            if (running == script) {
                cutsceneActive = more;
            }
        }
    }

    private void playInput() {
        if (GameScreen.isKeyPressed(0x20000) && !closeForbidden) {
            SoundPlayer.stop();
            stateId = STATE_MENU;
            return;
        }
        if (GameScreen.isKeyPressed(1)) {
            nextState = STATE_MISSION;
        }
        if (!heroControlled() || player.isDead()) {
            return;
        }
        if (GameScreen.isKeyPressed(0x800)) {
            useItem(0);
        } else if (GameScreen.isKeyPressed(0x400)) {
            useItem(1);
        }
        if (player.state == DOING_STRIKE || player.state == DOING_AIRBORNE) {
            return;
        }
        if (GameScreen.isKeyPressed(0x40020)) {
            AnimatedSprite npc = near(player, GROUP_NPC, 32, 16);
            if (npc != null) {
                openTalk(npc);
            } else {
                strike(player, EntityGrid.slots[GROUP_MONSTER]);
            }
            return;
        }
        int vx = GameScreen.isKeyPressedOrHeld(0x4010) ? -player.speed : (GameScreen.isKeyPressedOrHeld(0x8040) ? player.speed : 0);
        int vy = GameScreen.isKeyPressedOrHeld(0x1004) ? -player.speed : (GameScreen.isKeyPressedOrHeld(0x2100) ? player.speed : 0);
        step(player, vx, vy);
    }

    private void updatePlay() {
        runScript();
        if (stateId != STATE_PLAY) {
            return;
        }
        if (heroGoal && (player.state == DOING_STAND || player.state == DOING_WALK)) {
            heroGoal = !walkTo(player, goalX, goalY, player.speed);
        }
        if (player.stats[cooldownIndex] > 0 && --player.stats[cooldownIndex] == 0) {
            player.hasShield = false;
        }
        // The player's walk and stand sequences run as it moves.
        if (player.state == DOING_STRIKE || player.state == DOING_AIRBORNE) {
            animate(player);
        }
        AnimatedSprite[] monsters = EntityGrid.slots[GROUP_MONSTER];
        for (int i = 0; i < monsters.length; i++) {
            updateMonster(monsters[i]);
        }
        AnimatedSprite[] npcs = EntityGrid.slots[GROUP_NPC];
        for (int i = 0; i < npcs.length; i++) {
            AnimatedSprite npc = npcs[i];
            if (team.contains(npc) && npc.state != DOING_AIRBORNE) {
                // Team members keep a step behind the player.
                int behind = player.flipMark == 1 ? 24 : -24;
                if (Math.abs(player.posX + behind - npc.posX) > 8 || Math.abs(player.posY - npc.posY) > 8) {
                    walkTo(npc, player.posX + behind, player.posY, npc.speed > 0 ? npc.speed : PLAYER_SPEED);
                } else {
                    stand(npc);
                }
                AnimatedSprite goal = pointAt(npc, GROUP_LOAD);
                if (goal != null) {
                    MissionTask.getInstance().onEscort(npc.kind, (byte) goal.posY);
                }
            } else {
                animate(npc);
            }
            MissionTask.getInstance().onSurvive(npc.kind);
        }
        AnimatedSprite[] effects = EntityGrid.slots[GROUP_EFFECT];
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].updateAnimation()) {
                grid.removeEntity(effects[i]);
            }
        }
        AnimatedSprite exit = pointAt(player, GROUP_EXIT);
        AnimatedSprite point = pointAt(player, GROUP_LOAD);
        if (point == null) {
            point = pointAt(player, GROUP_TRANSFER);
        }
        if (point == null) {
            point = exit;
        }
        MissionTask.getInstance().onTimeLimit(point == null ? -1 : point.kind);
        MissionTask.getInstance().checkConditions();
        map.followTarget(player.posX, player.posY, 0, 0);
        if (rewardPending && ++rewardTimer > 40) {
            rewardPending = false;
            rewardTimer = 0;
        }
        if (player.isDead()) {
            SoundPlayer.stop();
            stateId = STATE_DEATH;
            return;
        }
        if (GameUtil.musicOn) {
            SoundPlayer.play(0);
        }
        // An exit's id is the level it leads to.
        if (exit != null && !cutsceneActive) {
            loadLevel(exit.kind);
        }
    }

    /** Runs the strike, knock-up and walk sequences of a sprite the keys or the script move. */
    private void animate(AnimatedSprite s) {
        if (s.state == DOING_STRIKE) {
            if (s.updateAnimation()) {
                stand(s);
            }
        } else if (s.state == DOING_AIRBORNE) {
            s.updateAnimation();
            if (--s.stats[timerIndex] <= 0) {
                stand(s);
            }
        } else {
            s.advanceFrame();
        }
    }

    /** A monster walks at the player once it is within its range and strikes when next to it. */
    private void updateMonster(AnimatedSprite m) {
        if (m.stats[cooldownIndex] > 0) {
            m.stats[cooldownIndex]--;
        }
        if (m.state == DOING_STRIKE || m.state == DOING_AIRBORNE || !heroControlled() || player.isDead()) {
            animate(m);
            return;
        }
        int dx = player.posX - m.posX;
        int dy = player.posY - m.posY;
        if (Math.abs(dx) > m.stats[rangeIndex] || Math.abs(dy) > m.stats[rangeIndex]) {
            stand(m);
            m.advanceFrame();
        } else if (Math.abs(dx) <= 24 && Math.abs(dy) <= 4) {
            face(m, dx < 0);
            if (m.stats[cooldownIndex] == 0) {
                m.stats[cooldownIndex] = 15;
                strike(m, new AnimatedSprite[] {player});
            } else {
                stand(m);
            }
        } else {
            walkTo(m, player.posX - (dx < 0 ? -20 : 20), player.posY, m.speed);
        }
    }

    private void stand(AnimatedSprite s) {
        if (s.state != DOING_STAND || s.sequenceIndex != SEQ_STAND) {
            s.state = DOING_STAND;
            s.setSequence(SEQ_STAND, 0);
        }
    }

    private static void face(AnimatedSprite s, boolean left) {
        if ((s.flipMark == 1) != left) {
            s.toggleFlip(0);
        }
    }

    /** Moves a sprite by (vx, vy) against the map, facing and animating the way it goes. */
    private void step(AnimatedSprite s, int vx, int vy) {
        if (vx == 0 && vy == 0) {
            stand(s);
            s.advanceFrame();
            return;
        }
        if (vx != 0) {
            face(s, vx < 0);
        }
        s.velX = vx;
        s.velY = vy;
        map.resolveCollision(s);
        if (s.state != DOING_WALK) {
            s.state = DOING_WALK;
            s.setSequence(SEQ_WALK, 0);
        }
        s.advanceFrame();
    }

    /** One step towards (x, y); true once the sprite stands there. */
    private boolean walkTo(AnimatedSprite s, int x, int y, int speed) {
        step(s, Math.max(-speed, Math.min(speed, x - s.posX)), Math.max(-speed, Math.min(speed, y - s.posY)));
        if (s.posX == x && s.posY == y) {
            stand(s);
            return true;
        }
        return false;
    }

    /** Walks s to beside t, gap pixels off on the side s comes from; true once there, facing t. */
    private boolean approach(AnimatedSprite s, AnimatedSprite t, int gap) {
        int x = s.posX <= t.posX ? t.posX - gap : t.posX + gap;
        if (walkTo(s, x, t.posY, s.speed)) {
            face(s, t.posX < s.posX);
            return true;
        }
        return false;
    }

    private void strike(AnimatedSprite attacker, AnimatedSprite[] targets) {
        attacker.state = DOING_STRIKE;
        attacker.setSequence(SEQ_STRIKE, 0);
        hitTouched(attacker, targets);
    }

    /** Hits, with the source's power, each target whose body the source's second box touches. */
    private void hitTouched(AnimatedSprite source, AnimatedSprite[] targets) {
        for (int i = 0; i < targets.length; i++) {
            if (EntityGrid.collides(source, 2, targets[i], 1)) {
                hit(targets[i], source.stats[powerIndex]);
            }
        }
    }

    /**
     * A hit takes power less the target's armour, at least 1, from its hp, shows the number and
     * knocks it up. A shielded player takes nothing, and a hit shields it for a moment. Anyone
     * but the player is removed at hp 0.
     */
    private void hit(AnimatedSprite t, int power) {
        if (t.hasShield) {
            return;
        }
        int damage = Math.max(1, power - t.stats[armourIndex]);
        t.stats[hpIndex] = Math.max(0, t.stats[hpIndex] - damage);
        t.stats[damageValueIndex] = damage;
        t.stats[damageTimerIndex] = 30;
        t.stats[timerIndex] = 6;
        t.state = DOING_AIRBORNE;
        t.setSequence(SEQ_HURT, 0);
        if (t == player) {
            player.hasShield = true;
            player.stats[cooldownIndex] = 12;
        } else if (t.stats[hpIndex] == 0) {
            grid.removeEntity(t);
            team.removeElement(t);
            if (t == boss) {
                bossDefeated = true;
                phase = 2;
            }
            if (t.layer == GROUP_MONSTER && EntityGrid.slots[GROUP_MONSTER].length == 0) {
                MissionTask.getInstance().onRoomCleared((byte) level, true);
            }
        }
    }

    /** The point of the group that s stands on, within half a cell. */
    private AnimatedSprite pointAt(AnimatedSprite s, int group) {
        return near(s, group, 16, 16);
    }

    /** The first sprite of the group within dx and dy of s. */
    private AnimatedSprite near(AnimatedSprite s, int group, int dx, int dy) {
        AnimatedSprite[] sprites = EntityGrid.slots[group];
        for (int i = 0; i < sprites.length; i++) {
            if (Math.abs(sprites[i].posX - s.posX) <= dx && Math.abs(sprites[i].posY - s.posY) <= dy) {
                return sprites[i];
            }
        }
        return null;
    }

    private AnimatedSprite named(int group, String name) {
        AnimatedSprite[] sprites = EntityGrid.slots[group];
        for (int i = 0; i < sprites.length; i++) {
            if (resourceNames[sprites[i].setIndex].equals(name)) {
                return sprites[i];
            }
        }
        return null;
    }

    /** The sprite of the group nearest (x, y), of the given id unless id is -1. */
    private AnimatedSprite nearest(int group, int x, int y, int id) {
        AnimatedSprite best = null;
        int bestDistance = Integer.MAX_VALUE;
        AnimatedSprite[] sprites = EntityGrid.slots[group];
        for (int i = 0; i < sprites.length; i++) {
            int distance = Math.abs(sprites[i].posX - x) + Math.abs(sprites[i].posY - y);
            if ((id == -1 || sprites[i].kind == id) && distance < bestDistance) {
                best = sprites[i];
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The NPC that gives the mission tells its description; any other says who it is. */
    private void openTalk(AnimatedSprite npc) {
        talkNpc = npc;
        stand(player);
        face(player, npc.posX < player.posX);
        GameUtil.smallStyle.setColor(0);
        dialog = new TextDialog(GameUtil.smallStyle);
        String name = GameText.characterNames[npc.setIndex];
        dialog.setText(resourceNames[npc.setIndex].equals(missionExtra) ? name + "：" + missionDescription : name);
        stateId = STATE_TALK;
    }

    /** '*' and '#' use the first and second kind of item in the bag, healing by its stats[3]. */
    private void useItem(int slot) {
        int[] items = bag.toArray();
        if (slot < items.length && bag.removeValue(items[slot])) {
            int heal = new UpgradeStats((byte) 3, (byte) items[slot]).stats[3];
            player.stats[hpIndex] = Math.min(player.stats[maxHpIndex], player.stats[hpIndex] + heal);
        }
    }

    // ---------------------------------------------------------------- missions

    /** Puts the current mission's reward items into the bag. */
    public void grantReward() {
        rewardItems = MissionTask.getInstance().data;
        rewardTimer = 0;
        for (int i = 0; i < rewardItems.length; i++) {
            bag.addOrIncrement((byte) 3, rewardItems[i]);
        }
    }

    /** Moves the story to its next stage: the finished mission pays its reward and a skill point. */
    public void advanceStage() {
        stage++;
        score++;
        skillPoints++;
        grantReward();
        rewardPending = true;
    }

    // ---------------------------------------------------------------- script commands

    /** Walks the hero to (x, y) at speed (0: its own); within tolerance it stops and faces left when face is 1. */
    public boolean moveHero(int x, int y, int speed, int tolerance, byte face) {
        heroGoal = false;
        if (Math.abs(x - player.posX) > tolerance || Math.abs(y - player.posY) > tolerance) {
            walkTo(player, x, y, speed > 0 ? speed : player.speed);
        }
        if (Math.abs(x - player.posX) <= tolerance && Math.abs(y - player.posY) <= tolerance) {
            stand(player);
            face(player, face == 1);
            return true;
        }
        return false;
    }

    /** 1 turns the hero to the left, 0 to the right. */
    public void changeOrient(int orient) {
        face(player, orient == 1);
        player.setSequence(player.sequenceIndex, player.frameIndex);
    }

    /** Brings up the map's boss of this id and hands the fight to the player; true once it is beaten, or when the map has none. */
    public boolean startBattle(int id) {
        if (phase == 0) {
            for (int i = 0; i < map.getTileCount(); i++) {
                if (map.getTileKind(i) == KIND_BOSS && map.getTileFlags(i) == id) {
                    boss = spawn(i);
                }
            }
            if (boss == null) {
                return true;
            }
            phase = 1;
        }
        return bossDefeated;
    }

    /** Walks to the NPC, gap pixels off (0: 20), and strikes it until it falls or its hp is down to yieldHp. */
    public boolean attackNpc(String name, byte gap, byte yieldHp) {
        AnimatedSprite npc = named(GROUP_NPC, name);
        if (npc == null || npc.stats[hpIndex] <= yieldHp) {
            return true;
        }
        heroGoal = false;
        if (player.state != DOING_STRIKE && approach(player, npc, gap > 0 ? gap : 20)) {
            strike(player, new AnimatedSprite[] {npc});
        }
        return false;
    }

    /** Goes to (x, y) and strikes the monsters of this id within 96 pixels of it until none is left. */
    public boolean huntMonster(int x, int y, int id) {
        heroGoal = false;
        if (player.state == DOING_STRIKE) {
            return false;
        }
        AnimatedSprite target = nearest(GROUP_MONSTER, x, y, id);
        if (target != null && Math.abs(target.posX - x) <= 96 && Math.abs(target.posY - y) <= 96) {
            if (approach(player, target, 20)) {
                strike(player, EntityGrid.slots[GROUP_MONSTER]);
            }
            return false;
        }
        return walkTo(player, x, y, player.speed);
    }

    /** Plays skill sequence seq of the effect set at (x, y); it hits the monsters its box touches, harder for each point spent on that skill. */
    public void castSkillAt(int x, int y, byte seq) {
        AnimatedSprite effect = AnimatedSprite.createSprite(SET_EFFECT, x, y, (byte) 4);
        effect.kind = -1;
        effect.stats = new int[10];
        effect.stats[powerIndex] = player.stats[powerIndex] * (1 + skills[seq]);
        effect.setSequence(seq, 0);
        EntityGrid.addEntity(GROUP_EFFECT, effect);
        hitTouched(effect, EntityGrid.slots[GROUP_MONSTER]);
    }

    /** Loads the mission /name.m; true once it is active. */
    public boolean activateTask(String name) {
        MissionTask.getInstance().loadFromResource(name);
        return MissionTask.getInstance().state == 0;
    }

    /** Sends the hero to the nearest NPC of this id. */
    public void goToNearestNpc(byte id) {
        goBeside(nearest(GROUP_NPC, player.posX, player.posY, id));
    }

    private void goBeside(AnimatedSprite t) {
        if (t != null) {
            goTo(player.posX <= t.posX ? t.posX - 20 : t.posX + 20, t.posY);
        }
    }

    /** The hero walks to (x, y) over the next frames, while the script goes on. */
    private void goTo(int x, int y) {
        goalX = x;
        goalY = y;
        heroGoal = true;
    }

    /** Walks to the NPC and talks to it; true when the talk is over (or there is no such NPC). */
    public boolean clickNpc(String name) {
        AnimatedSprite npc = named(GROUP_NPC, name);
        if (npc == null || (talkNpc == npc && dialog == null)) {
            talkNpc = null;
            return true;
        }
        heroGoal = false;
        if (talkNpc != npc && approach(player, npc, 20)) {
            openTalk(npc);
        }
        return false;
    }

    public void addAttributePoint(byte counter, byte amount) {
        counters[counter] += amount;
    }

    /** True when the score has reached minScore and the mission is in this state and of this type. */
    public boolean checkTaskState(int minScore, byte state, byte type) {
        MissionTask task = MissionTask.getInstance();
        return score >= minScore && task.state == state && task.type == type;
    }

    /** Spends a skill point on skill n (see castSkillAt); waits until there is one. */
    public boolean useSkillPoint(byte n) {
        if (skillPoints <= 0) {
            return false;
        }
        skillPoints--;
        skills[n]++;
        return true;
    }

    public boolean checkPanelTe() {
        return TextDialog.finished;
    }

    public boolean isAtLoadPoint() {
        return pointAt(player, GROUP_LOAD) != null;
    }

    public boolean isAtTransferPoint() {
        return pointAt(player, GROUP_TRANSFER) != null;
    }

    /** Sends the hero to the load point of this id. */
    public void goToLoadPoint(int id) {
        AnimatedSprite point = nearest(GROUP_LOAD, player.posX, player.posY, id);
        if (point != null) {
            goTo(point.posX, point.posY);
        }
    }

    /** A transfer point's id is the level it leads to. */
    public void clickTransferPoint(int id) {
        loadLevel(id);
    }

    /** Walks to (x, y) and loads the level there on arrival. */
    public boolean goToExitPosition(int x, int y, int toLevel) {
        heroGoal = false;
        if (walkTo(player, x, y, player.speed)) {
            loadLevel(toLevel);
            return true;
        }
        return false;
    }

    /** Sends the hero to the n-th NPC of the level. */
    public void goToNpc(int n) {
        if (n < EntityGrid.slots[GROUP_NPC].length) {
            goBeside(EntityGrid.slots[GROUP_NPC][n]);
        }
    }

    /** Right soft cannot close the play screen until the hero stands at (x, y); true then. */
    public boolean forbidClose(int x, int y) {
        closeForbidden = Math.abs(player.posX - x) > 16 || Math.abs(player.posY - y) > 16;
        return !closeForbidden;
    }

    /** Walks to the monster nearest (x, y); true once beside it, or when none is left. */
    public boolean moveToMonster(int x, int y) {
        AnimatedSprite target = nearest(GROUP_MONSTER, x, y, -1);
        heroGoal = false;
        return target == null || approach(player, target, 20);
    }

    /** The NPC follows the hero from now on. */
    public void joinTeam(String name) {
        AnimatedSprite npc = named(GROUP_NPC, name);
        if (npc != null && !team.contains(npc)) {
            team.addElement(npc);
        }
    }

    public void leaveTeam() {
        team.removeAllElements();
    }

    /** Walks the hero to behind the named NPC; true once there. */
    public boolean followLeader(String name) {
        AnimatedSprite leader = named(GROUP_NPC, name);
        heroGoal = false;
        return leader == null || approach(player, leader, 24);
    }

    public void prepareAttack() {
        strike(player, EntityGrid.slots[GROUP_MONSTER]);
    }

    /** True once the hero has walked past a transfer point without standing on it. */
    public boolean checkMissedTransfer() {
        AnimatedSprite[] points = EntityGrid.slots[GROUP_TRANSFER];
        for (int i = 0; i < points.length; i++) {
            if (player.posX > points[i].posX + 16) {
                return true;
            }
        }
        return false;
    }

    /** True once every team member stands within dx and dy of the hero. */
    public boolean waitForTeammates(byte dx, byte dy) {
        for (int i = 0; i < team.size(); i++) {
            AnimatedSprite member = (AnimatedSprite) team.elementAt(i);
            if (Math.abs(member.posX - player.posX) > dx || Math.abs(member.posY - player.posY) > dy) {
                return false;
            }
        }
        return true;
    }
}
