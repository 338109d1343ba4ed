/*
 * Builds one MMAPI Player for each non-empty entry of the sound table at construction, then plays
 * sounds one at a time by index. play maps the alias ids 10, 11, 31 and 32 onto real entries. It
 * refuses while any player other than 5 or 12 is started, and otherwise stops every player and
 * starts the chosen one at the stored volume, once or looping. The last id played is kept both
 * here and in GameCanvas.currentSoundId.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频播放管理器。
 */
public class SoundManager {
    // 每项为 {资源路径, MIME 类型, 附加值}；空项不创建播放器
    private String[][] soundPaths={
        {"/res/snd/bgm_bomb.wav",          "audio/x-wav","277"},  // 0  bgm_bomb
        {"/res/snd/bgm_card_no.mid",       "audio/midi",  "277"}, // 1  bgm_card_no
        {"/res/snd/bgm_card_ok.mid",       "audio/midi",  "277"}, // 2  bgm_card_ok
        {"/res/snd/bgm_card_open.wav",     "audio/x-wav","277"},  // 3  bgm_card_open
        {"/res/snd/bgm_catcher.wav",       "audio/x-wav","277"},  // 4  bgm_catcher
        {"/res/snd/bgm_end.mid",           "audio/midi",  "277"}, // 5  bgm_end
        {"/res/snd/bgm_fail.mid",          "audio/midi",  "277"}, // 6  bgm_fail
        {"/res/snd/bgm_getitem.mid",       "audio/midi",  "277"}, // 7  bgm_getitem
        {"/res/snd/bgm_gun.wav",           "audio/x-wav","277"},  // 8  bgm_gun
        {"/res/snd/bgm_heal.mid",          "audio/midi",  "277"}, // 9  bgm_heal
        {},                                                        // 10 播放时映射到 24
        {},                                                        // 11 播放时映射到 25
        {"/res/snd/bgm_intro.mid",         "audio/midi",  "277"}, // 12 bgm_intro
        {},                                                        // 13 空
        {},                                                        // 14 空
        {"/res/snd/bgm_mini_gun.wav",      "audio/x-wav","277"},  // 15 bgm_mini_gun
        {"/res/snd/bgm_mission.wav",       "audio/x-wav","277"},  // 16 bgm_mission
        {"/res/snd/bgm_ok.mid",            "audio/midi",  "277"}, // 17 bgm_ok
        {"/res/snd/bgm_reload_alarm.wav",  "audio/x-wav","277"},  // 18 bgm_reload_alarm
        {"/res/snd/bgm_reload_heavy.wav",  "audio/x-wav","277"},  // 19 bgm_reload_heavy
        {"/res/snd/bgm_reload_light.wav",  "audio/x-wav","277"},  // 20 bgm_reload_light
        {"/res/snd/bgm_rifle2.wav",        "audio/x-wav","277"},  // 21 bgm_rifle2
        {"/res/snd/bgm_rifle.wav",         "audio/x-wav","277"},  // 22 bgm_rifle
        {"/res/snd/bgm_rocket.wav",        "audio/x-wav","277"},  // 23 bgm_rocket
        {"/res/snd/bgm_scream_01.wav",     "audio/x-wav","277"},  // 24 bgm_scream_01
        {"/res/snd/bgm_scream_02.wav",     "audio/x-wav","277"},  // 25 bgm_scream_02
        {"/res/snd/bgm_select.wav",        "audio/x-wav","277"},  // 26 bgm_select
        {"/res/snd/bgm_shotgun.wav",       "audio/x-wav","277"},  // 27 bgm_shotgun
        {"/res/snd/bgm_sniper.wav",        "audio/x-wav","277"},  // 28 bgm_sniper
        {"/res/snd/bgm_start.mid",         "audio/midi",  "277"}, // 29 bgm_start
        {"/res/snd/bgm_success.mid",       "audio/midi",  "277"}, // 30 bgm_success
        {},                                                        // 31 播放时映射到 2
        {},                                                        // 32 播放时映射到 2
        {"/res/snd/bgm_typing.wav",        "audio/x-wav","277"},  // 33 bgm_typing
        {"/res/snd/bgm_ufo.wav",           "audio/x-wav","277}"}, // 34 bgm_ufo
    };
    /**
     * There is one slot per table entry, indexed by sound id; slots for empty entries or failed
     * creations stay null, and play treats a null slot as silence.
     */
    Player[] players=new Player[soundPaths.length]; GameCanvas canvas;
    /**
     * soundIndex stays -1 until play first gets as far as starting a sound; volume starts at 0, so
     * nothing plays until setVolume gives a positive value.
     */
    int soundIndex=-1; int volume=0; public boolean isLooping=false;
    long playTime=0;
    /**
     * The skip list must match the empty entries exactly. Reading [0] of an empty entry throws;
     * each player has its own try, so one that cannot be made stays null and the rest are made.
     */
    public SoundManager(GameCanvas p){ canvas=p; for(int i=0;i<soundPaths.length;i++){ if(i==10||i==11||i==13||i==14||i==31||i==32)continue;
        // The stream is read from the jar with getResourceAsStream, and the MIME type comes from
        // the entry's second column; the third column is not read here.
        try{players[i]=Manager.createPlayer(getClass().getResourceAsStream(soundPaths[i][0]),soundPaths[i][1]); }catch(Exception e){e.printStackTrace();} } }
    /** soundId: 音效ID；loop 为 1 时循环播放。若有其他音效（5、12 除外）正在播放则不播放。 */
    void play(int soundId,int loop){
        // Alias ids are rewritten before the lookup, e.g. play(31,0) becomes index 2 and plays
        // bgm_card_ok.mid; an id outside 0 to 34 throws inside the try, and the exception is only
        // printed.
        try{ if(volume<=0)return; if(soundId==10)soundId=24;else if(soundId==11)soundId=25;else if(soundId==31||soundId==32)soundId=2; if(players[soundId]==null)return; boolean canPlay=true;
            // 400 is Player.STARTED; players 5 and 12 are skipped so they never block, but any
            // other started player, including the requested one, makes the call return with
            // nothing changed.
            for(int i=0;i<players.length;i++){ if(i==5||i==12)continue; if(players[i]!=null&&players[i].getState()==400){canPlay=false;break;} }
            // stopAll also stops players 5 and 12, so starting a new sound ends them too; a loop
            // value of 1 sets a loop count of -1, which repeats until stopped, and any other value
            // plays once.
            if(!canPlay)return; stopAll(); soundIndex=soundId; GameCanvas.currentSoundId=soundId; players[soundIndex].prefetch();
            ((VolumeControl)players[soundIndex].getControl("VolumeControl")).setLevel(volume); isLooping=(loop==1); players[soundIndex].setLoopCount(isLooping?-1:1); players[soundIndex].start();}
        catch(Exception e){e.printStackTrace();}
    }
    /**
     * Stops each created player, whether it is started or not; empty slots are skipped.
     */
    void stopAll(){try{for(int i=0;i<players.length;i++)if(players[i]!=null)players[i].stop();}catch(Exception e){e.printStackTrace();}}
    /**
     * Only stores the level, with no range check; it takes effect at the next play, not on a sound
     * that is already playing.
     */
    void setVolume(int v){volume=v;}
}
