/*
 * Holds the one active mission. loadFromResource parses a binary ".m" resource into a mission
 * type, its type-specific arguments and a global flag table, then sets state to 0 so the event
 * handlers start reacting. Gameplay code reports deliveries, kills, cleared rooms, escort
 * arrivals, survival ticks, arrivals against a time limit and counter checks. Each handler acts
 * only for its own type while state is 0; on success it sets state to 1 and hands progress to
 * GameEngine, either by advancing the stage or by granting a reward. drawPanel renders the mission
 * screen from the same shared instance.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MissionTask {
    /**
     * Stays -1 until a load reads the header; drawPanel uses -1 to show that no mission has been
     * taken yet.
     */
    private short version = -1;
    private String title;
    private String description;
    public byte type;
    private String extra;
    /**
     * Holds the three header bytes followed by 2 × params[2] more bytes; for example, params[2] =
     * 2 gives a 7-byte array.
     */
    public byte[] params;
    /**
     * Type-specific arguments. Types 1 and 3 keep one target id. Type 2 keeps the kill count
     * followed by (enemy, amount) pairs. Types 4 to 6 keep two bytes, whose second is the escort
     * Y, the survival time or the time limit.
     */
    private byte[] args;
    public byte[] data;
    public byte bonusFlag;
    /**
     * 0 means active and 1 completed; 1 is also the value before any load, so no handler fires
     * early. onTimeLimit sets 2 for failure, and checkConditions can leave -1.
     */
    public byte state = 1;
    
    // 击杀类任务（type=2）：每项为 [敌人标识, 目标数量, 已击杀数量]
    public byte[][] killCounts;
    
    // 生存类和限时类任务的计时器
    public int timer;
    
    // 生存类和限时类任务的时限
    public int timeLimit = 0;
    
    // 上一次计时器更新时间（毫秒）
    private long lastTickMillis = 0;

    // 标志位
    public static boolean[] flags = new boolean[99];

    /**
     * The single shared instance that gameplay code and drawPanel reach through getInstance;
     * building it when the class loads also clears every flag.
     */
    private static MissionTask instance = new MissionTask();
    /**
     * Type 7 pairs of (GameEngine counter index, required value), conditionCount of them.
     */
    public byte[][] conditions;
    public byte conditionCount;

    public static MissionTask getInstance() {
        return instance;
    }

    public MissionTask() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    /**
     * Reads fields in a fixed order, so the resource must match that order byte for byte. Any
     * exception is printed, and state is then not set to 0, so the previous state stays.
     */
    public final void loadFromResource(String filename) {
        try {
            GameScreen.inputStream = "".getClass().getResourceAsStream("/" + filename + ".m");
            GameScreen.dataStream = new DataInputStream(GameScreen.inputStream);
            
            version = GameScreen.dataStream.readShort();
            title = GameScreen.dataStream.readUTF();
            description = GameScreen.dataStream.readUTF();
            type = GameScreen.dataStream.readByte();
            extra = GameScreen.dataStream.readUTF();
            
            GameEngine.getInstance().missionTitle = title;
            GameEngine.getInstance().missionDescription = description;
            GameEngine.getInstance().missionExtra = extra;

            byte firstParam = GameScreen.dataStream.readByte();
            byte secondParam = GameScreen.dataStream.readByte();
            byte param = GameScreen.dataStream.readByte();
            
            // param counts pairs, so the shift doubles it; the three extra slots hold the header
            // bytes.
            params = new byte[3 + (param << 1)];
            params[0] = firstParam;
            params[1] = secondParam;
            params[2] = param;
            
            for (int i = 0; i < (param << 1); i++) {
                params[i + 3] = GameScreen.dataStream.readByte();
            }

            switch (type) {
                case 1:
                    args = new byte[1];
                    args[0] = GameScreen.dataStream.readByte();
                    GameEngine.getInstance().missionArg = args[0];
                    break;
                case 2:
                    byte killCount = GameScreen.dataStream.readByte();
                    args = new byte[1 + (killCount << 1)];
                    args[0] = killCount;
                    killCounts = new byte[killCount][3];
                    for (int i = 0; i < (killCount << 1); i++) {
                        args[i + 1] = GameScreen.dataStream.readByte();
                    }
                    // args holds [count, id, amount, id, amount, ...], and each odd index starts a
                    // pair. With count 2 and bytes 7,3,9,1, killCounts becomes {7,3,0} and
                    // {9,1,0}; the third column counts kills from 0.
                    int slot = 0;
                    for (int i = 0; i < args.length; i++) {
                        if (i % 2 == 1) {
                            killCounts[slot][0] = args[i];
                            killCounts[slot][1] = args[i + 1];
                            slot++;
                        }
                    }
                    break;
                case 3:
                    args = new byte[1];
                    args[0] = GameScreen.dataStream.readByte();
                    break;
                case 4:
                    args = new byte[2];
                    for (int i = 0; i < 2; i++) {
                        args[i] = GameScreen.dataStream.readByte();
                        // After the loop, missionCount holds the second byte read, the same value
                        // onEscort compares as targetY.
                        GameEngine.getInstance().missionCount = args[1];
                    }
                    break;
                case 5: // 生存类任务
                    timer = 0;
                    args = new byte[2];
                    for (int i = 0; i < 2; i++) {
                        args[i] = GameScreen.dataStream.readByte();
                    }
                    // A byte of 6 gives 60, the same args[1] * 10 threshold that onSurvive
                    // compares timer against.
                    timeLimit = args[1] * 10;
                    GameEngine.getInstance().missionParam = args[0];
                    lastTickMillis = System.currentTimeMillis(); // 初始化计时起点
                    break;
                case 6: // 限时类任务
                    timer = 0;
                    args = new byte[2];
                    for (int i = 0; i < 2; i++) {
                        args[i] = GameScreen.dataStream.readByte();
                    }
                    timeLimit = args[1] * 10;
                    break;
                case 7:
                    conditionCount = GameScreen.dataStream.readByte();
                    conditions = new byte[conditionCount][2];
                    for (int i = 0; i < conditionCount; i++) {
                        for (int j = 0; j < 2; j++) {
                            conditions[i][j] = GameScreen.dataStream.readByte();
                        }
                    }
                    break;
            }

            // Read for every type after the type-specific block. The length is a signed byte, so
            // it is at most 127; a negative value throws, and the catch absorbs it before state is
            // set.
            byte dataLength = GameScreen.dataStream.readByte();
            data = new byte[dataLength];
            for (int i = 0; i < dataLength; i++) {
                data[i] = GameScreen.dataStream.readByte();
            }

            bonusFlag = GameScreen.dataStream.readByte();
            GameScreen.dataStream.readByte(); // 保留字节
            
            // 0 sets all 99 flags, 1 sets only the listed indices, 2 sets all but the listed ones,
            // and 3 clears all. Any other value leaves flags as the previous mission left them.
            // Listed indices must lie in 0..98.
            byte flagType = GameScreen.dataStream.readByte();
            switch (flagType) {
                case 0:
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = true;
                    }
                    break;
                case 1:
                    byte count1 = GameScreen.dataStream.readByte();
                    byte[] indices1 = new byte[count1];
                    for (int i = 0; i < count1; i++) {
                        indices1[i] = GameScreen.dataStream.readByte();
                    }
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = false;
                    }
                    for (int i = 0; i < indices1.length; i++) {
                        flags[indices1[i]] = true;
                    }
                    break;
                case 2:
                    byte count2 = GameScreen.dataStream.readByte();
                    byte[] indices2 = new byte[count2];
                    for (int i = 0; i < count2; i++) {
                        indices2[i] = GameScreen.dataStream.readByte();
                    }
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = true;
                    }
                    for (int i = 0; i < indices2.length; i++) {
                        flags[indices2[i]] = false;
                    }
                    break;
                case 3:
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = false;
                    }
                    break;
            }
            
            // Set last, so a mission becomes active only if the whole resource parsed.
            state = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final byte getType() {
        return type;
    }

    /**
     * 获取护送任务的第二个参数
     * @return 护送任务的第二个参数，若不是护送任务则返回-1
     */
    public final int getEscortTarget() {
        if (type == 4) {
            return args[1];
        }
        return -1; 
    }

    public final void onDeliver(byte deliverTarget) {
        // Completes when the delivered target equals args[0]. With bonusFlag 1 the engine grants a
        // reward and marks it pending; otherwise nextState becomes 2. Either way score rises by 1.
        if (state == 0) {
            if (type == 1) {
                if (deliverTarget == args[0]) {
                    state = 1;
                    if (bonusFlag == 1) {
                        GameEngine.getInstance().grantReward();
                        GameEngine.getInstance().rewardPending = true;
                    } else {
                        GameEngine.getInstance().nextState = 2;
                    }
                    GameEngine.getInstance().score++;
                    System.out.println("传话任务完成：" + GameEngine.getInstance().score);
                }
            }
        }
    }

    public final void onKill(byte enemyId) {
        if (state == 0) {
            if (type == 2) {
                // A kill counts only while that entry is below its target, so extra kills never
                // exceed it. If two entries share an id, one kill counts toward both.
                for (int i = 0; i < killCounts.length; i++) {
                    if (killCounts[i][0] == enemyId && killCounts[i][2] < killCounts[i][1]) {
                        killCounts[i][2]++;
                    }
                }
                // Completes only when every entry reaches its amount; with an empty list, the
                // first reported kill completes it.
                boolean allKilled = true;
                for (int i = 0; i < killCounts.length; i++) {
                    if (killCounts[i][1] > killCounts[i][2]) {
                        allKilled = false;
                    }
                }
                if (allKilled) {
                    state = 1;
                    GameEngine.getInstance().advanceStage();
                    System.out.println("击杀任务完成：" + GameEngine.getInstance().score);
                } else {
                    state = (byte) (allKilled ? 1 : 0);
                }
            }
        }
    }

    public final void onRoomCleared(byte targetRoomId, boolean allEnemiesKilled) {
        if (type == 3) {
            if (state == 0) {
                // 检查房间ID是否匹配，以及所有敌人是否都已被击杀
                if (targetRoomId == args[0] && allEnemiesKilled) {
                    state = 1;
                    GameEngine.getInstance().advanceStage();
                    System.out.println("击杀指定房间内全部敌人任务完成：" + GameEngine.getInstance().score);
                }
            }
        }
    }

    /**
     * 护送任务完成检查
     * @param reachedTarget 已到达的目标标识
     * @param targetY 已到达的目标Y坐标
     */
    public final void onEscort(byte reachedTarget, byte targetY) {
        if (type == 4) {
            if (state == 0) {
                // 检查目标标识和Y坐标是否都匹配
                if (reachedTarget == args[0] && targetY == args[1]) {
                    state = 1;
                    if (bonusFlag == 1) {
                        GameEngine.getInstance().grantReward();
                        GameEngine.getInstance().rewardPending = true;
                    } else {
                        GameEngine.getInstance().nextState = 2;
                    }
                    // Escort completion adds 2 to score, where delivery adds 1.
                    GameEngine.getInstance().score += 2;
                    System.out.println("护送任务完成：" + GameEngine.getInstance().score);
                }
            }
        }
    }

    /**
     * 生存类任务（type=5）逻辑：
     * 计时器达到 args[1] * 10 时任务完成，否则每秒累加一次计时器
     */
    public final void onSurvive(byte npcId) {
        // Only calls for the NPC named in args[0] advance or complete the survival timer.
        if (type == 5 && state == 0 && npcId == args[0]) { // 5=生存类，状态为进行中
            // 计时达到时限，任务完成
            if (timer >= args[1] * 10) {
                timer = args[1];
                state = 1; // 标记为完成
                // Stage 49 is stepped to 50 before the branch below. Stage 13 under selectState 21
                // takes the reward path instead of advanceStage.
                if (GameEngine.getInstance().stage == 49) {
                    GameEngine.getInstance().stage++;
                }
                if (GameUtil.selectState == 21 && GameEngine.getInstance().stage == 13) {
                    if (bonusFlag == 1) {
                        GameEngine.getInstance().grantReward();
                        GameEngine.getInstance().rewardPending = true;
                    } else {
                        GameEngine.getInstance().nextState = 2;
                    }
                    GameEngine.getInstance().score++;
                } else {
                    GameEngine.getInstance().advanceStage();
                }
                System.out.println("生存任务完成：" + GameEngine.getInstance().score);
                return; // 完成后直接返回，无需后续处理
            }
            else {
                // timer advances at most once per call, so it counts seconds only if this runs at
                // least once a second; the gap is measured from the last increment, not the last
                // call. For example, a limit byte of 3 needs timer 30, about 30 s of calls.
                if (System.currentTimeMillis() - lastTickMillis >= 1000) { // 1000毫秒 = 1秒
                    timer++;
                    lastTickMillis = System.currentTimeMillis(); // 更新上次计时时间
                }
            }
        }
    }

    /**
     * 限时类任务（type=6）逻辑：
     * 1. 在时限内到达目标，任务完成
     * 2. 超过时限（args[1] 为 -1 时不限时），任务失败
     */
    public final void onTimeLimit(byte arriveTarget) {
        if (type == 6 && state == 0) { // 6=限时类，状态为进行中
            // 失败条件：有时间限制且计时器超过时限
            if (args[1] != -1 && timer > args[1] * 10) {
                state = 2; // 2=失败
            } 
            // 完成条件判断：到达目标位置
            else if (arriveTarget == args[0]) {
                state = 1; // 标记为完成
                // Scores 38 and 52 advance the stage instead of taking the reward path and the
                // score increment.
                if (GameEngine.getInstance().score == 38 || GameEngine.getInstance().score == 52) {
                    GameEngine.getInstance().advanceStage();
                    } else {
                    if (instance.bonusFlag == 1) {
                        GameEngine.getInstance().grantReward();
                        GameEngine.getInstance().rewardPending = true;
                    } else {
                        GameEngine.getInstance().nextState = 2;
                    }
                    GameEngine.getInstance().score++;
                }
                System.out.println("限时到达任务完成：" + GameEngine.getInstance().score);
            }
            
            // Also runs on the call that completes or fails the mission; later calls stop at the
            // state check.
            timer++;
        }
    }

    /**
     * 条件类任务（type=7）逻辑：
     * 检查所有条件是否满足，全部满足时任务完成
     */
    public final void checkConditions() {
        // Each condition is a pair of (counter index, required value). A single mismatch sets
        // result to 0, and later matches never raise it again, so completion needs every pair to
        // match. With zero conditions, state becomes -1, which no handler treats as active.
        if (state == 0 && type == 7) {
            // Example: pairs (3,1),(5,2) with counters[3] = 1 and counters[5] = 0 give 1 after the
            // first pair, then 0. State stays 0, and the check repeats on the next call.
            byte result = -1;
            for (int i = 0; i < conditionCount; i++) {
                if (GameEngine.getInstance().counters[conditions[i][0]] != conditions[i][1]) {
                    result = 0;
                } else {
                    if (i == 0) {
                        if (result == -1) {
                            result = 1;
                        }
                    } else if (result == 1) {
                        result = 1;
                    }
                }
            }
            if (result == 1) {
                state = 1; // 标记为完成
                GameEngine.getInstance().advanceStage();
            }
            else {
                state = result;
            }
        }
    }

    /**
     * Draws fixed layers: a black screen, a white frame inset 20 px, and a blue fill inset 22 px
     * that leaves a 2 px white border. On top go a black title bar from y 32 to 57 and a black
     * body from y 70. Title text is bottom-anchored at y 55, inside the bar.
     */
    public static void drawPanel(Graphics graphics) {
        // 绘制面板背景
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
        graphics.setColor(0xffffff);
        graphics.fillRect(20, 20, GameScreen.canvasWidth - 40, GameScreen.canvasHeight - 40);
        graphics.setColor(0x4459df);
        graphics.fillRect(22, 22, GameScreen.canvasWidth - 44, GameScreen.canvasHeight - 44);
        graphics.setColor(0);
        graphics.fillRect(40, 32, GameScreen.canvasWidth - 80, 25);
        graphics.setColor(0x4491df);
        graphics.fillRect(52, 42, 5, 5);
        graphics.fillRect(GameScreen.canvasWidth - 22 - 30, 42, 5, 5);
        graphics.setColor(0);
        graphics.fillRect(40, 70, GameScreen.canvasWidth - 80, GameScreen.canvasHeight - 70 - 22 - 5);

        if (instance.version == -1) {
            graphics.setColor(0xff0000);
            graphics.drawString("尚未领取任务", GameScreen.canvasWidth >> 1, 55, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            graphics.setColor(0xff0000);
            graphics.drawString(instance.title, GameScreen.canvasWidth >> 1, 55, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0xffffff);
            String status = "";
            // Only states 0 and 1 have a label; state 2 or -1 shows an empty status.
            switch(MissionTask.getInstance().state){
                case 0:status = "已激活";break;
                case 1:status = "已完成";break;
            }
            graphics.drawString("任务状态: " + status, GameScreen.canvasWidth >> 1, GameScreen.canvasHeight - 85, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

}
