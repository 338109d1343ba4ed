public class PositionState {
    public short doX;
    public short ifX;
    public short newX;
    public int forY;
    public short aY;
    public short intY;
    public PositionState(){ reset(0); }

    // 所有字段按 short 截断后写入 v
    public void reset(int v){
        doX=(short)v; ifX=(short)v; newX=(short)v; forY=(short)v; aY=(short)v; intY=(short)v;
    }

    /**
     * Copies the six fields as stored, with no truncation; a null other throws
     * NullPointerException.
     */
    public void copyFrom(PositionState other){
        doX=other.doX; ifX=other.ifX; newX=other.newX;
        forY=other.forY; aY=other.aY; intY=other.intY;
    }
}
