public class ShortState {
    short forValue;
    short ifValue;
    short aValue;
    short doValue;
    public ShortState(){ reset(0); }

    /**
     * All four fields take v truncated to short, e.g. 65537 becomes 1.
     */
    public void reset(int v){
        forValue=(short)v; ifValue=(short)v; aValue=(short)v; doValue=(short)v;
    }
}
