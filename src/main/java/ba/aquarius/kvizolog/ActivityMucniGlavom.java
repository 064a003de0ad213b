/*
 * Runs a question round of a challenge. onCreate shows the challenge user's Facebook picture, name
 * and score, then queues a GET for a JSON array of slides. When the array arrives, each slide in
 * turn is handed to a GameMucniGlavomSlide fragment in frameHolder, starting with index 0.
 * nextPage refreshes the score and moves on until the last index, after which gameFinish shows
 * GameMucniGlavomFinal. A quick double back press also ends the round, and the request is kept in
 * a field so onDestroy can cancel it.
 */
package ba.aquarius.kvizolog;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityMucniGlavom extends FragmentActivity {

    private Context me;
    private ProgressDialog progress;
    myChallenge izazov;
    int pages_total;
    /**
     * Index of the slide on screen; only nextPage advances it.
     */
    int pages_current=0;
    JSONArray podaci;
    StringRequest getData;
    TextView score;
    /**
     * Static, so the last press time carries across instances of this activity; onBackPressed
     * compares against it.
     */
    static private long back_pressed;

    /**
     * Logs only for the WHATEVER_ACTION action; intents with no action are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null) {
                if(action.equals("WHATEVER_ACTION")) {
                    Log.d("a","AAAAA");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;

        // createInstance has to run before CookieSyncManager.getInstance, which fails otherwise.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
        ParseFacebookUtils.initialize(getResources().getString(R.string.app_id));

         setContentView(R.layout.game_mucniglavom);

        progress = new ProgressDialog(this);
        progress.setMessage("Priprema podataka..."); // Setting Message
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress
        // Dialog
        // Style
        // Spinner
        progress.setIndeterminate(true);

        // The challenge chosen earlier and kept in the shared singleton; its user id and name fill
        // the header.
        izazov = MySingleton.getInstance(me).getSelectedChallenge();

        NetworkImageView thumbNail = (NetworkImageView) findViewById(R.id.thumbnail);
        TextView user = (TextView) findViewById(R.id.user);
        score = (TextView) findViewById(R.id.score);
        score.setText(MySingleton.getInstance(me).getScore());


        ImageLoader imageLoader = MySingleton.getInstance(me).getImageLoader();
        thumbNail.setImageUrl("https://graph.facebook.com/"+izazov.getUser()+"/picture?height=200&type=normal&width=200", imageLoader);

        user.setText(izazov.getName());


        // Kept as a field rather than a local so that onDestroy can reach it.
        getData = new StringRequest(
                Request.Method.GET, "http://quiz-api.example//game/check/mucniglavom/?check=get",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response)
                    {

                        // response contains the json array.


                        Log.d("test", response);
                        try {

                            podaci = new JSONArray(response);
                            // Set before the first page so later nextPage calls compare against
                            // the fetched length. An empty array makes get(0) in createPage throw
                            // JSONException, which is caught there with a message, and no page is shown.
                            pages_total = podaci.length();
                            createPage();

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Hidden after success and after a parse error alike.
                        progress.hide();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progress.hide();
                        // After a network error no page is ever created, so the screen keeps only
                        // the header.
                        Toast.makeText(me.getApplicationContext(), "Erros", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        MySingleton.getInstance(me).addToRequestQueue(getData);
    }

    @Override
    public void onResume() {
        super.onResume();
        progress.hide();
        ParseUser.getCurrentUser();

        AppController.resumeMusic();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppController.pauseMusic();
        progress.dismiss();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a reply that comes after the round has closed has no screen to show
        getData.cancel();
    }

    private void createPage(){

        try {
            GameMucniGlavomSlide element = new GameMucniGlavomSlide();
            FragmentTransaction transaction;
            Bundle arg = new Bundle();

            // Passes the slide at pages_current as JSON text under podaci. An index past the end
            // throws JSONException and shows the error toast.
            arg.putString("podaci", podaci.get(pages_current).toString());
            element.setArguments(arg);

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
            transaction.replace(R.id.frameHolder, element);
            // commitAllowingStateLoss lets a reply that lands after the state was saved still swap
            // the fragment, instead of throwing.
            transaction.commitAllowingStateLoss();

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(me.getApplicationContext(), "Erros", Toast.LENGTH_SHORT).show();
        }
    }

    public void nextPage(){

        // Refreshes the header from the singleton's score before deciding, so it is current on the
        // final screen too.
        score.setText(MySingleton.getInstance(me).getScore());

        // Example with 3 slides: calls at indexes 0 and 1 advance to 1 and 2, and the call at
        // index 2 finishes the round.
        if(pages_current < (pages_total-1)){
            pages_current = pages_current +1;
            createPage();
        }
        else
            gameFinish();

    }

    public void gameFinish(){

        FragmentTransaction transaction;
        GameMucniGlavomFinal element = new GameMucniGlavomFinal();


        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
        // Swaps in the final screen; a second quick back press runs this again and replaces it
        // with a new final fragment.
        transaction.replace(R.id.frameHolder, element);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {

        // Example: presses at 10000 ms and 11500 ms end the round, since 10000 + 2000 > 11500.
        // Presses 3000 ms apart only show the hint again.
        if (back_pressed + 2000 > System.currentTimeMillis())
            gameFinish();
        else
            Toast.makeText(getBaseContext(), "Pritisnite još jednom da napustite igru!", Toast.LENGTH_SHORT).show();

        // Stored after every press, including the one that ends the round, so each press opens a
        // fresh two-second window.
        back_pressed = System.currentTimeMillis();
    }
}
