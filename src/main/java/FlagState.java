public class FlagState {
    short newValue;
    short intValue;
    int forValue;
    short aValue;
    boolean doFlag;
    boolean ifFlag;
    public FlagState(){ reset(0); }

    // 数值字段按 short 截断后写入 v，布尔字段在 v 非零时为 true
    public void reset(int v){
        newValue=(short)v; intValue=(short)v; forValue=(short)v; aValue=(short)v;
        // Flags follow the untruncated v, so reset(65536) zeroes the numbers but sets both flags
        // true.
        doFlag=(v!=0); ifFlag=(v!=0);
    }
}
