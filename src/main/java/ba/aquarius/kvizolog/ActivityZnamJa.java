package ba.aquarius.kvizolog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

/**
 * The Znam ja round. Its content is the GameZnamJa fragment, which loads the questions and shows
 * one GameZnamJaSlide at a time; after the last one GameZnamJaFinal ends the game.
 */
public class ActivityZnamJa extends FragmentActivity {

    GameZnamJa igra;
    static private long back_pressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
        ParseFacebookUtils.initialize(getResources().getString(R.string.app_id));

        igra = new GameZnamJa();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, igra).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        ParseUser.getCurrentUser();
        AppController.resumeMusic();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppController.pauseMusic();
    }

    public void nextPage(){
        // GameZnamJa moves on while it has another question; after the last one the game ends.
        if(igra.PAGES_CURRENT < (igra.podaci.length()-1))
            igra.nextPage();
        else
            gameFinish();
    }

    public void gameFinish(){
        GameZnamJaFinal element = new GameZnamJaFinal();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
        transaction.replace(R.id.frameHolder, element);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (back_pressed + 2000 > System.currentTimeMillis())
            gameFinish();
        else
            Toast.makeText(getBaseContext(), "Pritisnite još jednom da napustite igru!", Toast.LENGTH_SHORT).show();

        back_pressed = System.currentTimeMillis();
    }
}
