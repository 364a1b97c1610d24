package unnamed;

final class UnitRecord {

    public String name;

    public byte type;

    public byte subtype;

    public short power;

    public short hp;

    public short speed;

    public short armor;

    public short luck;

    public byte tier;

    public byte slot;

    public short range;


    /**
     * The arguments put range right after power, unlike the field order. The final byte is never
     * stored.
     */
    UnitRecord(String name, byte type, byte subtype, short power, short range, short hp, short speed, short armor, short luck, byte tier, byte slot, byte unused) {
        this.name = name;
        this.type = type;
        this.subtype = subtype;
        this.tier = tier;
        this.hp = hp;
        this.speed = speed;
        this.armor = armor;
        this.luck = luck;
        this.power = power;
        this.range = range;
        this.slot = slot;
    }
}
