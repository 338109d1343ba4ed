public class SpriteState {
    public int baseValue;
    public int intValue;
    public short byteValue;
    public short intShort;
    public short tryShort;
    public int forValue;
    public short doShort;
    public short elseShort;
    public short caseShort;
    public short newShort;
    public boolean active;
    /**
     * Runs reset(0), so every field starts at zero and active starts false.
     */
    public SpriteState(){ reset(0); }

    // 数值字段统一写入 v（部分按 short 截断），active 总是清为 false
    public void reset(int v){
        // Only baseValue and intValue keep the full int; forValue is an int but is still
        // truncated, e.g. reset(70000) gives forValue 4464.
        baseValue=v; intValue=v; byteValue=(short)v; intShort=(short)v; tryShort=(short)v; forValue=(short)v;
        doShort=(short)v; elseShort=(short)v; caseShort=(short)v; newShort=(short)v;
        active=false;
    }
}
