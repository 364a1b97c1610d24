/*
 * Global name tables: resourceNames holds fixed resource names, and two 99-slot arrays start out
 * with null entries to be filled at run time; TileMap builds its map path from levelNames.
 */
package unnamed;

public interface GameConfig {
   String[] resourceNames = new String[]{"player", "boss_zy", "enemy_jb", "enemy_sb", "enemy_fj", "enemy_ddb", "enemy_nb", "enemy_mb", "boss_zgl", "boss_cr", "boss_lyx", "npc_cc", "npc_xh", "npc_girl", "texiao", "arrow", "common", "riverside", "properties", "zy_bo", "musou", "ch_bo", "flyItem", "indicator", "map", "Emotion", "village", "huolong", "donghua", "ships", "anniu", "hero", "ssx", "cr", "cc", "xh", "ch", "lyx", "zgl", "zy", "girl", "fenghuang", "zhizhen", "levelUp", "save", "tears", "butter", "fire", "feng", "shi1", "shi2"};
   String[] extraNames = new String[99];
   String[] levelNames = new String[99];
}
