package unnamed;

final class UnitRecord {

    public String name;

    public byte y;

    public byte kind;

    public short x;

    public short hp;

    public short speed;

    public short armor;

    public short range;

    public byte flags;

    public byte layer;

    public short power;


    /**
     * The arguments put power right after x, unlike the field order. The final byte is never
     * stored.
     */
    UnitRecord(String name, byte y, byte kind, short x, short power, short hp, short speed, short armor, short range, byte flags, byte layer, byte unused) {
        this.name = name;
        this.y = y;
        this.kind = kind;
        this.flags = flags;
        this.hp = hp;
        this.speed = speed;
        this.armor = armor;
        this.range = range;
        this.x = x;
        this.power = power;
        this.layer = layer;
    }
}
