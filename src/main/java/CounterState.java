public class CounterState {
    public int velocity;
    public int x;
    public int y;
    public short frame;
    public short imageId;
    public short state;
    /**
     * timer and the other int counters still wrap as shorts, e.g. 32768 becomes -32768.
     */
    public int timer;
    public CounterState(){ reset(0); }

    // 所有字段按 short 截断后写入 v
    public void reset(int v){
        velocity=(short)v; x=(short)v; y=(short)v;
        frame=(short)v; imageId=(short)v; state=(short)v; timer=(short)v;
    }
}
