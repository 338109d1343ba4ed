public class TimerState {
    public short doTimer;
    public short tryTimer;
    public short intTimer;
    public short aTimer;
    /**
     * ifTimer is an int but only ever receives a truncated short, e.g. 40000 becomes -25536.
     */
    public int ifTimer;
    public short forTimer;
    public short newTimer;
    /**
     * Runs reset(0), so every timer starts at zero.
     */
    public TimerState(){ reset(0); }

    // 所有字段按 short 截断后写入 v
    public void reset(int v){
        doTimer=(short)v; tryTimer=(short)v; intTimer=(short)v; aTimer=(short)v;
        ifTimer=(short)v; forTimer=(short)v; newTimer=(short)v;
    }
}
