/*
 * Holds the game's fixed display text as static string tables: item names and descriptions, flute
 * and armor descriptions, buff, treasure and shop texts, main menu entries, character names, tips
 * and dialog messages. The buff, treasure and shop tables each hold eight entries. The arrays
 * carry no keys, so any reader depends on each entry's position; reordering or inserting shifts
 * what every later index shows. Empty strings in the menu and character tables fill slots that
 * have no text, which keeps later entries at their indexes.
 */
package unnamed;

/**
 * The class is final and holds only static members, so it serves as a table of constants. Every
 * field is package-private, so only code in this package can reach it.
 */
public final class GameText {

    // 道具名称
    final static String itemNames[] = {"草药", "金疮药", "云南白药", "人参", "酸酸牛奶", "行军酒", "蜂王蜜",
            "灵芝", "九转丹", "龟苓膏", "朱雀羽", "青龙鳞", "白虎爪", "玄武甲"};
    // 道具描述
    final static String itemDescriptions[] = {"多吃蔬菜有益健康。", "加工后的药草,效果更佳。",
            "缺血吗？喝三斤补铁补血口服液吧！", "一种可以活的很久的萝卜……", "经过发酵的牛奶。", "上阵打仗的官兵用以驱寒的自酿酒。", "工蜂为蜂王酿制的特供蜜。",
            "一种可以活得很久的蘑菇……", "传说中左慈于霍山炼制的仙丹。", "龟板与茯苓和制而成，清热散寒补气之佳品。",
            "寄宿着烈焰之神朱雀之力的羽毛。", "寄宿着玄雷之神青龙之力的鳞片。", "寄宿着战伐之神白虎之力的利爪。",
            "寄宿着润泽之神玄武之力的背甲。", "利用圣兽麒麟的鳞片炼制而成的铠甲。"};
    // 乐器描述
    final static String fluteDescriptions[] = {"曹华爱用的翠竹笛。", "用紫竹乌金打造而成的笛子，吹奏的乐曲更加清脆入耳。",
            "以天山冰窟的不化之冰所打造的笛子，笛声清远悠扬。", "取火麒麟之角配以熔石打造的笛子，吹奏时，其音色具有强大的穿透力。",
            "以凤骨为身、凤翎为饰打造的笛子，相传吹奏该笛可引来百鸟。"};
    // 衣服描述
    final static String armorDescriptions[] = {"女子的常用穿着，轻便得体。", "轻缕绸衣内衬动物皮甲，轻便的同时也加强了防护能力。",
            "女将上阵迎敌的必要穿着，防护的刀剑的效果大大提升。", "高阶女将战场惯用的铠甲，防御力大大提升，却相应笨重许多。",
            "以天蚕玉丝与玄武甲粉合炼而成的羽衣，质地轻柔却有超群的防御效果。",
            "相传是宓妃于洛河岸奏乐时穿着的的纱衣，但是没有人亲眼见过该纱衣。"};
    // 道具介绍
    final static String buffDescriptions[] = {"永久获得武勋2倍的效果！", "永久获得经验值2倍的效果！",
            "道具掉落几率翻倍！", "道具包中所有物品个数增加为99！", "永久获得气力无限的效果!",
            "获得在有记录点的房间之间自由传送的能力！", "攻击力增加150!", "防御力提高70，血量上限增加650，气力恢复+5！"};
    // 宝物介绍
    final static String propDescriptions[] = {"上纹真武神印的头带,该道具只能购买一次，将自动使用。",
            "雕刻黄龙纹样的玉佩,该道具只能购买一次，将自动使用。", "揭示药学百理的著作，该道具只能那个购买一次，将自动使用。",
            "收纳百物的口袋，该道具只能购买一次，将自动使用。", "祭祀天地之玺，该道具只能购买一次，将自动使用。",
            "凤凰遗落在凡间的羽毛，该道具只能购买一次，将自动使用。",
            "以凤骨为身、凤翎为饰打造的笛子。该道具只能购买一次。", "相传是宓妃于洛河岸奏乐时穿着的的纱衣。该道具只能购买一次。"};
    // 购买描述
    final static String shopDescriptions[] = {"购买真武头巾，开启双倍武勋效果。", "购买黄龙玉佩，开启双倍经验效果。", "购买神农本经，使物品掉落几率翻倍。",
            "购买福神袋，使现有所有道具数量变为99。", "购买天子之玺，获得无限气力效果。", "购买瑞凤之羽，获得传送能力。", "购买最终武器：惊凤。", "购买最终装备：洛神薄衣。"};
    // 音乐开关标签
    static String musicOnLabel = "开启音乐";
    /**
     * Unlike the arrays, the two music toggle labels are not final, so code in this package may
     * reassign them at run time.
     */
    static String musicOffLabel = "关闭音乐";

    // 主菜单选项
    final static String menuItems[] = {"", "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"};

    static {
        // 更多游戏文本，未被使用
        String[] moreGamesLines = {"更多精彩游戏", "尽在游戏频道", "wap.games.example"};
    }

    // 人物名称内容
    final static String characterNames[] = {"曹华", "周瑜", "", "", "", "", "", "", "诸葛亮", "曹仁", "雷雨翔", "曹操",
            "徐晃", "女孩", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    // tip文本内容
    final static String tipTexts[] = {"游戏中没有金钱的概念。", "武器与防具的逐步开启和主角的官职有关。",
            "主角的官职提升后，属性也会得到一定的成长。",
            "在战场中，攻击敌人的连击数越高，所获得的武勋也会越多。", "装备不同的武器，主角的攻击方式也会发生变化",
            "道具可以装备在两个*和#两个快捷键上。", "武器和防具都只能购买一次。"};
    // 提示对话框文本
    final static String dialogMessages[] = {"您还需要再发送一次！点击确定返回到发送界面！",
            "尊敬的玩家，您已成功购买迅速复活功能（5次）！请继续的快乐游戏吧！确定后自动存档并回到游戏。。",
            "尊敬的玩家，您已成功激活本游戏的正版验证！感谢您对本产品的支持！确定后自动存档并回到游戏。"};

}
