/*
 * Runs the matching round for the challenge selected earlier. onCreate fetches the left and right
 * terms, builds one button per term in two columns, and counts the left ones in preostalo. A tap
 * on a left button stores it in odabrani. A later tap on a right button takes that selection,
 * clears it, and posts both ids to the server in provjeri. Each reply updates the shared score in
 * MySingleton and marks and disables the left button. When preostalo reaches zero, gameFinish
 * swaps the board for the final fragment one second later.
 */
package ba.aquarius.kvizolog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The matching round: a left term is selected, then a right term is tapped, and the server checks
 * the pair. When every left term has had its try, GameSpojniceFinal follows.
 */
public class ActivitySpojnice extends FragmentActivity {

    /**
     * Kept so the anonymous listeners below can reach the activity for toasts, animations and
     * MySingleton.
     */
    private Context me;
    /**
     * Shown while the terms load, hidden by either reply, and dismissed in onPause.
     */
    private ProgressDialog progress;
    /**
     * The challenge chosen in MainPanel's list, read from MySingleton; its user and name fill the
     * header.
     */
    myChallenge izazov;
    TextView score;
    LinearLayout lijevo, desno;
    /**
     * The selected left term, null until one is tapped.
     */
    Button odabrani;
    /**
     * Left terms that have not had their try yet.
     */
    int preostalo;
    /**
     * Static, so it outlives this instance: a back press within 2000 ms of the previous one ends
     * the game.
     */
    static private long back_pressed;
    /**
     * Runs the delayed gameFinish; onPause removes its pending callbacks, so a finish still
     * waiting when the screen pauses does not run.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
        ParseFacebookUtils.initialize(getResources().getString(R.string.app_id));

        setContentView(R.layout.game_spojnice);

        progress = new ProgressDialog(this);
        progress.setMessage("Priprema podataka...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // Must already be set, as MainPanel does on a list tap; if it is null, the getUser call
        // below throws.
        izazov = MySingleton.getInstance(me).getSelectedChallenge();

        NetworkImageView thumbNail = (NetworkImageView) findViewById(R.id.thumbnail);
        TextView user = (TextView) findViewById(R.id.user);
        score = (TextView) findViewById(R.id.score);
        // Shows the score carried over in MySingleton, kept as a string.
        score.setText(MySingleton.getInstance(me).getScore());
        lijevo = (LinearLayout) findViewById(R.id.lijevo);
        desno = (LinearLayout) findViewById(R.id.desno);

        ImageLoader imageLoader = MySingleton.getInstance(me).getImageLoader();
        // The opponent's profile picture, addressed by the user id from the challenge and fetched
        // through the shared image loader.
        thumbNail.setImageUrl("https://graph.facebook.com/"+izazov.getUser()+"/picture?height=200&type=normal&width=200", imageLoader);

        user.setText(izazov.getName());

        // The reply must be a JSON object with arrays lijevo and desno, each item holding tekst
        // and id.
        StringRequest getData = new StringRequest(
                Request.Method.GET, "http://api.example//game/check/spojnice/?check=get",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject podaci = new JSONObject(response);
                            JSONArray lijeviPojmovi = podaci.getJSONArray("lijevo");
                            JSONArray desniPojmovi = podaci.getJSONArray("desno");
                            for (int i = 0; i < lijeviPojmovi.length(); i++) {
                                dodajPojam(lijevo, lijeviPojmovi.getJSONObject(i), odaberiLijevi);
                            }
                            for (int i = 0; i < desniPojmovi.length(); i++) {
                                dodajPojam(desno, desniPojmovi.getJSONObject(i), odaberiDesni);
                            }
                            // Set only after both columns are built; each answered left term
                            // lowers it by one.
                            preostalo = lijeviPojmovi.length();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Hidden even when parsing fails, so the spinner does not stay up; the
                        // columns may then be empty or partly filled.
                        progress.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.hide();
                        Toast.makeText(me.getApplicationContext(), "Erros", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Shown before the request is queued; Volley delivers the reply on the main thread, where
        // the listener builds the buttons.
        progress.show();
        MySingleton.getInstance(me).addToRequestQueue(getData);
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
        // Drops a pending gameFinish, so the fragment swap does not run after the activity has
        // paused.
        handler.removeCallbacksAndMessages(null);
        AppController.pauseMusic();
        progress.dismiss();
    }

    /**
     * The term's integer id goes into the tag, which provjeri sends back as a string. A missing
     * tekst or id throws JSONException, which ends the loop in onCreate's listener.
     */
    private void dodajPojam(LinearLayout kolona, JSONObject pojam, View.OnClickListener listener) throws JSONException {
        Button btn = new Button(this);
        btn.setText(pojam.getString("tekst"));
        btn.setTag(pojam.getInt("id"));
        btn.setOnClickListener(listener);
        kolona.addView(btn);
    }

    /**
     * Selecting replaces any earlier selection, so only the last left tap counts. Answered left
     * buttons are disabled and get no more taps.
     */
    final View.OnClickListener odaberiLijevi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            odabrani = (Button) v;
            v.startAnimation(AnimationUtils.loadAnimation(me, R.anim.anim_scale_out));
            AppController.playTap();
        }
    };

    /**
     * Ignored until a left term is selected. The selection is cleared before the request, so a
     * second right tap needs a new left choice. Example: tapping left 3 and then right 7 sends
     * lijevo_id 3 and desno_id 7.
     */
    final View.OnClickListener odaberiDesni = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (odabrani == null) {
                return;
            }
            final Button lijeviBtn = odabrani;
            final Button desniBtn = (Button) v;
            odabrani = null;
            provjeri(lijeviBtn, desniBtn);
        }
    };

    /**
     * Posts the pair as form parameters check=odgovor, lijevo_id and desno_id; the reply must
     * carry score and result.
     */
    private void provjeri(final Button lijeviBtn, final Button desniBtn) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://api.example/game/check/spojnice/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // The server's running score replaces the stored one, so the screens
                            // that come later read it from MySingleton.
                            MySingleton.getInstance(me).setScore(responseObject.get("score").toString());
                            score.setText(MySingleton.getInstance(me).getScore());

                            // Compared as text, so either a JSON boolean true or the string "true"
                            // counts as a match.
                            if (responseObject.get("result").toString().equals("true")) {
                                AppController.playOk();
                                lijeviBtn.setBackgroundResource(R.drawable.btn_bg_yes);
                                // Only a matched right term is disabled; after a wrong pair it
                                // stays open for other left terms.
                                desniBtn.setEnabled(false);
                            } else {
                                AppController.playFail();
                                lijeviBtn.setBackgroundResource(R.drawable.btn_bg_no);
                            }
                            // Each left term gets one try, right or wrong.
                            lijeviBtn.setEnabled(false);

                            // Example: with four left terms, preostalo is 0 after the fourth
                            // answer, and the finish runs 1000 ms later, so the last colour shows
                            // before the board is hidden.
                            preostalo--;
                            if (preostalo == 0) {
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        gameFinish();
                                    }
                                }, 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed check is only logged. preostalo is not lowered and the left
                        // button stays enabled, so the term can be tried again.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("check", "odgovor");
                params.put("lijevo_id", lijeviBtn.getTag().toString());
                params.put("desno_id", desniBtn.getTag().toString());
                return params;
            }
        };
        MySingleton.getInstance(me).addToRequestQueue(postRequest);
    }

    /**
     * Hides the board and shows the frame for GameSpojniceFinal. commitAllowingStateLoss lets this
     * run from the delayed handler or the back press even after state has been saved.
     */
    public void gameFinish(){
        findViewById(R.id.gameHolder).setVisibility(View.INVISIBLE);
        FrameLayout frameHolder = (FrameLayout) findViewById(R.id.frameHolder);
        frameHolder.setVisibility(View.VISIBLE);

        GameSpojniceFinal element = new GameSpojniceFinal();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
        transaction.replace(R.id.frameHolder, element);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The first press only warns; a second press within two seconds ends the game by the same
        // path as the last answer. The time is stored either way, so each warning restarts the
        // window.
        if (back_pressed + 2000 > System.currentTimeMillis())
            gameFinish();
        else
            Toast.makeText(getBaseContext(), "Pritisnite još jednom da napustite igru!", Toast.LENGTH_SHORT).show();

        back_pressed = System.currentTimeMillis();
    }
}
