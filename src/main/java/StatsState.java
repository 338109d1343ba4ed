public class StatsState {
    public int imageId;
    public int eventTime;
    public int moveInterval;
    public int posX;
    public int posY;
    public int speedX;
    public int speedY;
    public int wobbleAngle;
    public short health;
    public short maxHealth;
    public short side;
    public short state;
    public short frame;
    public int animTimer;
    public short moveType;
    public int moveTimer;
    public short hitTimer;
    public short targetIndex;
    public short type;
    public short keyChar;
    /**
     * keyChar is not set by reset, so it starts at the Java default of 0.
     */
    public StatsState(){ reset(0); }

    // keyChar 不参与重置与复制
    public void reset(int v){
        imageId=v; eventTime=v; moveInterval=v; posX=v; posY=v; speedX=v; speedY=v; wobbleAngle=v;
        health=(short)v; maxHealth=(short)v; side=(short)v; state=(short)v;
        // animTimer is an int but is truncated, e.g. 70000 becomes 4464; moveTimer keeps the full value.
        frame=(short)v; animTimer=(short)v; moveType=(short)v; moveTimer=v;
        hitTimer=(short)v; targetIndex=(short)v; type=(short)v;
    }

    /**
     * Copies without truncation and leaves keyChar unchanged, so a copy can keep a keyChar from before.
     * A null other throws NullPointerException.
     */
    public void copyFrom(StatsState other){
        imageId=other.imageId; eventTime=other.eventTime; moveInterval=other.moveInterval; posX=other.posX; posY=other.posY;
        speedX=other.speedX; speedY=other.speedY; wobbleAngle=other.wobbleAngle; health=other.health;
        maxHealth=other.maxHealth; side=other.side; state=other.state; frame=other.frame;
        animTimer=other.animTimer; moveType=other.moveType; moveTimer=other.moveTimer;
        hitTimer=other.hitTimer; targetIndex=other.targetIndex; type=other.type;
    }
}
