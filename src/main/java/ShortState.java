/**
 * Holds four short settings that reset sets to one value cut to short.
 */
public class ShortState {
    short mode;
    short maxLevel;
    short volume;
    short hints;
    public ShortState(){ reset(0); }

    public void reset(int v){
        mode=(short)v; maxLevel=(short)v; volume=(short)v; hints=(short)v;
    }
}
