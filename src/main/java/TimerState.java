public class TimerState {
    public short kind;
    public short x;
    public short y;
    public short imageId;
    /**
     * elapsed is an int but only ever receives a truncated short, e.g. 40000 becomes -25536.
     */
    public int elapsed;
    public short countdown;
    public short stage;
    /**
     * Runs reset(0), so every timer starts at zero.
     */
    public TimerState(){ reset(0); }

    // 所有字段按 short 截断后写入 v
    public void reset(int v){
        kind=(short)v; x=(short)v; y=(short)v; imageId=(short)v;
        elapsed=(short)v; countdown=(short)v; stage=(short)v;
    }
}
