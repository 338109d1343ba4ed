/**
 * Holds position, image id, frame, timer and status values; reset stores one value cut to short in
 * all six fields, so timer wraps like the rest, and copyFrom copies all six from another instance.
 */
public class PositionState {
    public short x;
    public short imageId;
    public short frame;
    public int timer;
    public short status;
    public short y;
    public PositionState(){ reset(0); }

    // 所有字段按 short 截断后写入 v
    public void reset(int v){
        x=(short)v; imageId=(short)v; frame=(short)v; timer=(short)v; status=(short)v; y=(short)v;
    }

    public void copyFrom(PositionState other){
        x=other.x; imageId=other.imageId; frame=other.frame;
        timer=other.timer; status=other.status; y=other.y;
    }
}
