public class FlagState {
    short x;
    short y;
    int imageId;
    short pressTime;
    boolean pressed;
    boolean active;
    public FlagState(){ reset(0); }

    // 数值字段按 short 截断后写入 v，布尔字段在 v 非零时为 true
    public void reset(int v){
        x=(short)v; y=(short)v; imageId=(short)v; pressTime=(short)v;
        // Flags follow the untruncated v, so reset(65536) zeroes the numbers but sets both flags
        // true.
        pressed=(v!=0); active=(v!=0);
    }
}
