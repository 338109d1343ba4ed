public class SpriteState {
    public int x;
    public int y;
    public short next;
    public short prev;
    public short nextFree;
    public int age;
    public short life;
    public short frames;
    public short frame;
    public short sprite;
    public boolean active;
    /**
     * Runs reset(0), so every field starts at zero and active starts false.
     */
    public SpriteState(){ reset(0); }

    // 数值字段统一写入 v（部分按 short 截断），active 总是清为 false
    public void reset(int v){
        // Only x and y keep the full int; age is an int but is still
        // truncated, e.g. reset(70000) gives age 4464.
        x=v; y=v; next=(short)v; prev=(short)v; nextFree=(short)v; age=(short)v;
        life=(short)v; frames=(short)v; frame=(short)v; sprite=(short)v;
        active=false;
    }
}
