public class CounterState {
    public int tryCount;
    public int aCount;
    public int newCount;
    public short doCount;
    public short ifCount;
    public short intCount;
    /**
     * forCount and the other int counters still wrap as shorts, e.g. 32768 becomes -32768.
     */
    public int forCount;
    public CounterState(){ reset(0); }

    // 所有字段按 short 截断后写入 v
    public void reset(int v){
        tryCount=(short)v; aCount=(short)v; newCount=(short)v;
        doCount=(short)v; ifCount=(short)v; intCount=(short)v; forCount=(short)v;
    }
}
