package ba.aquarius.kvizolog;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * The application. It holds the background music, which the screens resume and pause, and the
 * short sound effects.
 */
public class AppController extends Application {
    /**
     * Set by GameHolder once it has started the first round by itself.
     */
    public static boolean challengeRunning = false;

    private static AppController instance;
    static MediaPlayer muzika;
    static SoundPool zvuci;
    private static int tap, ok, fail, kraj;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        zvuci = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        tap = zvuci.load(this, R.raw.tap, 1);
        ok = zvuci.load(this, R.raw.ok, 1);
        fail = zvuci.load(this, R.raw.fail, 1);
        kraj = zvuci.load(this, R.raw.kraj, 1);
    }

    public static void resumeMusic() {
        // The player is made when the first screen comes up.
        if (muzika == null) {
            muzika = MediaPlayer.create(instance, R.raw.muzika);
            muzika.setLooping(true);
        }
        muzika.start();
    }

    public static void pauseMusic() {
        if (muzika != null && muzika.isPlaying()) {
            muzika.pause();
        }
    }

    public static void playTap() {
        zvuci.play(tap, 1, 1, 1, 0, 1);
    }

    public static void playOk() {
        zvuci.play(ok, 1, 1, 1, 0, 1);
    }

    public static void playFail() {
        zvuci.play(fail, 1, 1, 1, 0, 1);
    }

    public static void playFinal() {
        zvuci.play(kraj, 1, 1, 1, 0, 1);
    }
}
