package unnamed;

/**
 * 实体分组容器，按索引（共15组）存储游戏实体
 */
public final class EntityGrid {
    private static String[] names = new String[0];
    
    /** 二维实体数组，每组存储对应索引下的实体 */
    public static AnimatedSprite[][] slots;

    /**
     * slots is static, so every construction discards the entities in all groups.
     */
    public EntityGrid() {
        clearSlots();
    }

    /**
     * 向指定分组添加实体，并在实体上记录分组索引
     * @param cellIndex 分组索引
     * @param entity 要添加的实体
     */
    public static void addEntity(int cellIndex, AnimatedSprite entity) {
        // Grows the group by one and appends. The group index must lie in 0..14. layer stores
        // the group so removeEntity can find it.
        int length = slots[cellIndex].length;
        slots[cellIndex] = AnimatedSprite.resizeSpriteArray(slots[cellIndex], length, 1);
        entity.layer = (byte) cellIndex;
        slots[cellIndex][length] = entity;
    }

    /**
     * 从所属分组中移除指定实体，击杀类任务时通知任务进度
     * @param entity 要移除的实体
     */
    public final void removeEntity(AnimatedSprite entity) {
        byte cell = entity.layer;
        int length = slots[cell].length;
        // Searches from the end. onKill is still notified when the entity isn't found.
        while (--length >= 0) {
            if (entity == slots[cell][length]) {
                slots[cell] = AnimatedSprite.resizeSpriteArray(slots[cell], length, -1);
                break;
            }
        }
        if (MissionTask.getInstance().type == 2) {
            MissionTask.getInstance().onKill(entity.kind);
        }
    }

    /** 清空所有分组内的实体，重建空分组 */
    public static void clearSlots() {
        slots = new AnimatedSprite[15][0];
    }

    /**
     * 碰撞检测函数
     * 检查两个精灵的指定碰撞框是否相交
     * @return 碰撞返回true，否则false
     */
    public static final boolean collides(AnimatedSprite s1, int box1, AnimatedSprite s2, int box2) {
        // Boxes are half-open. x1 = 0, w1 = 10 against x2 = 10 gives no hit. A box with zero or
        // negative size never collides.
        int x1 = s1.posX + s1.getLeft(box1);
        int y1 = s1.posY + s1.getTop(box1);
        int w1 = s1.getWidth(box1);
        int h1 = s1.getHeight(box1);
        int x2 = s2.posX + s2.getLeft(box2);
        int y2 = s2.posY + s2.getTop(box2);
        int w2 = s2.getWidth(box2);
        int h2 = s2.getHeight(box2);
        if (w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1) {
            return true;
        }
        return false;
    }
}
