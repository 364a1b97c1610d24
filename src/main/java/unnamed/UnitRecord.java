package unnamed;

final class UnitRecord {

    public java.lang.String name;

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
        this.tier = (byte) tier;
        this.hp = (short) hp;
        this.speed = (short) speed;
        this.armor = (short) armor;
        this.luck = (short) luck;
        this.power = (short) power;
        this.range = (short) range;
        this.slot = (byte) slot;
    }
}
