public class StatsState {
    public int hp;
    public int ammo;
    public int armor;
    public int score;
    public int timer;
    public int level;
    public int kills;
    public int wave;
    public short speed;
    public short damage;
    public short range;
    public short reload;
    public short accuracy;
    public int cost;
    public short shield;
    public int gold;
    public short combo;
    public short bonus;
    public short multiplier;
    public short rank;
    /**
     * rank is not set by reset, so it starts at the Java default of 0.
     */
    public StatsState(){ reset(0); }

    // rank 不参与重置与复制
    public void reset(int v){
        hp=v; ammo=v; armor=v; score=v; timer=v; level=v; kills=v; wave=v;
        speed=(short)v; damage=(short)v; range=(short)v; reload=(short)v;
        // cost is an int but is truncated, e.g. 70000 becomes 4464; gold keeps the full value.
        accuracy=(short)v; cost=(short)v; shield=(short)v; gold=v;
        combo=(short)v; bonus=(short)v; multiplier=(short)v;
    }

    /**
     * Copies without truncation and leaves rank unchanged, so a copy can keep a rank from before.
     * A null other throws NullPointerException.
     */
    public void copyFrom(StatsState other){
        hp=other.hp; ammo=other.ammo; armor=other.armor; score=other.score; timer=other.timer;
        level=other.level; kills=other.kills; wave=other.wave; speed=other.speed;
        damage=other.damage; range=other.range; reload=other.reload; accuracy=other.accuracy;
        cost=other.cost; shield=other.shield; gold=other.gold;
        combo=other.combo; bonus=other.bonus; multiplier=other.multiplier;
    }
}
