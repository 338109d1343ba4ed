/**
 * Holds an int x and y pair that one value can fill or another instance can overwrite.
 */
public class PointState {
    public int x;
    public int y;
    public PointState(){ reset(0); }

    public void reset(int v){
        x=v; y=v;
    }

    public void copyFrom(PointState other){
        x=other.x; y=other.y;
    }
}
