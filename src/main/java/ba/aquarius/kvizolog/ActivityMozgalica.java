/*
 * Runs a timed round of a challenge. onCreate shows the challenge user's Facebook picture, name
 * and score, then fetches a JSON array of slides from the quiz API. The first entry's grupa value
 * picks a picture, which stays on screen while startProgress counts down on the progress bar. When
 * the count ends, the picture is hidden and the slide at pages_current goes into frameHolder;
 * nextPage then steps through the array, and gameFinish shows the final screen. The Handler is the
 * single timer: onPause, onResume and gameFinish clear its pending ticks, and i keeps the count
 * across pauses.
 */
package ba.aquarius.kvizolog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import org.json.JSONObject;

public class ActivityMozgalica extends FragmentActivity {

    private Context me;
    private ProgressDialog progress;
    ImageLoader imageLoader;
    myChallenge izazov;
    /**
     * Number of slides in podaci, set once the response parses; nextPage ends the round when
     * pages_current reaches pages_total - 1.
     */
    int pages_total;
    /**
     * Index of the slide createPage shows; it starts at the first entry and only nextPage moves
     * it.
     */
    int pages_current=0;
    JSONArray podaci;
    /**
     * Time of the last back press in milliseconds. Because it is static, every instance of this
     * activity shares it, so a press in an earlier round still counts toward the two-second
     * window.
     */
    static private long back_pressed;
    ProgressBar progressBar ;
    ImageView imageGame;
    TextView score;
    /**
     * Ticks left in the countdown, one per second, and also the progress bar's maximum. It is only
     * ever decremented, so it starts from 20 once per activity instance.
     */
    int i = 20;
    LinearLayout imageHolder ;
    /**
     * Created with the activity on the main thread, so the ticks posted to it run on the UI thread
     * and may touch views.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;

        // createInstance has to run before CookieSyncManager.getInstance, which fails otherwise.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
        ParseFacebookUtils.initialize(getResources().getString(R.string.app_id));

        setContentView(R.layout.game_mozgalica);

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
        imageHolder = (LinearLayout) findViewById(R.id.imageHolder);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar fills as i falls, because each tick sets progress to max - i.
        progressBar.setMax(i);

        imageGame = (ImageView) findViewById(R.id.imageGame);
        TextView user = (TextView) findViewById(R.id.user);
        score = (TextView) findViewById(R.id.score);
        score.setText(MySingleton.getInstance(me).getScore());

        imageLoader = MySingleton.getInstance(me).getImageLoader();
        thumbNail.setImageUrl("https://graph.facebook.com/"+izazov.getUser()+"/picture?height=200&type=normal&width=200", imageLoader);

        user.setText(izazov.getName());

        StringRequest getData = new StringRequest(
                Request.Method.GET, "http://quiz-api.example//game/check/mozgalica/?check=get",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response)
                    {

                        // response contains the json array.
                        try
                        {
                            Log.d("OPAAA", response);
                            podaci = new JSONArray(response);

                            // Postavi sliku na ekran od prve postavke
                            JSONObject grupa = (JSONObject) podaci.get(0);

                            Log.d("OPAAA", grupa.get("grupa").toString());

                            // The URL is built from the first slide's grupa value; a missing key
                            // throws JSONException and lands in the catch below.
                            imageLoader.get("http://quiz-api.example/img/mozgalica/mozgalica" + grupa.get("grupa").toString() +".jpg", new ImageLoader.ImageListener() {

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                                {
                                    // Volley's ImageLoader can report once right away with no
                                    // bitmap while the download runs, then again when it arrives.
                                    // The countdown therefore starts only on a call that carries a
                                    // bitmap.
                                    if (response != null)
                                    {
                                        Bitmap bitmap = response.getBitmap();
                                        if (bitmap != null)
                                        {
                                            imageGame.setImageBitmap(bitmap);

                                            startProgress();
                                        }
                                    }

                                }

                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    // If the image fails to load, the countdown never starts, so
                                    // no slide is shown.
                                    Toast.makeText(me.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                }
                            });
                            pages_total = podaci.length();

                        }
                        catch (JSONException e)
                        {
                            // An empty array fails at get(0), which leaves pages_total at 0 and
                            // loads no picture.
                            e.printStackTrace();
                            Toast.makeText(me.getApplicationContext(), "Erros", Toast.LENGTH_SHORT).show();
                        }
                        // Runs whether parsing worked or not.
                        progress.hide();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // error
                        progress.hide();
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
        // The countdown that onPause stopped carries on while the picture is still shown.
        if (imageGame.getDrawable() != null && getSupportFragmentManager().findFragmentById(R.id.frameHolder) == null) {
            // Clears any tick still queued so that two chains never run at once, which would
            // double the countdown speed.
            handler.removeCallbacksAndMessages(null);
            startProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        progress.dismiss();
        // Drops any pending countdown tick so createPage cannot fire while paused; i keeps its
        // current value, and onResume counts on from it.
        handler.removeCallbacksAndMessages(null);
        AppController.pauseMusic();
    }

    private void createPage(){

        try {
            // Hands the slide at pages_current to a new fragment as its JSON text under podaci,
            // replacing whatever frameHolder shows.
            GameMozgalicaSlide element = new GameMozgalicaSlide();
            FragmentTransaction transaction;
            Bundle arg = new Bundle();

            arg.putString("podaci", podaci.get(pages_current).toString());
            element.setArguments(arg);

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
            transaction.replace(R.id.frameHolder, element);
            // commitAllowingStateLoss lets a countdown tick or reply that lands after the state
            // was saved still swap the fragment, instead of throwing.
            transaction.commitAllowingStateLoss();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void nextPage(){

        // Refreshes the header from the singleton's score before deciding, so it is current even
        // when the round ends here.
        score.setText(MySingleton.getInstance(me).getScore());

        // Example with 5 slides: calls at indexes 0 to 3 advance to 1 to 4, and the call at index
        // 4 finishes the round.
        if(pages_current < (pages_total-1)){
            pages_current = pages_current +1;
            createPage();
        }
        else
            gameFinish();

    }

    public void gameFinish(){

        FragmentTransaction transaction;
        GameMozgalicaFinal element = new GameMozgalicaFinal();
        // the countdown ends with the round, so no question follows the final screen
        handler.removeCallbacksAndMessages(null);


        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);
        transaction.replace(R.id.frameHolder, element);
        transaction.commitAllowingStateLoss();
    }

    public void startProgress(){
        // counts down once per second, then hides the image and shows the first page
        handler.post(new Runnable() {
            public void run() {
                // Worked count: the first run at i = 20 sets progress 0 and leaves i at 19. Each
                // later run comes a second after the one before. The twentieth run, at i = 1, sets
                // progress 19, drops i to 0 and ends the chain, about 19 seconds after the start.
                progressBar.setProgress(progressBar.getMax() - i);

                Log.d("a", i+"");
                i--;

                if(i > 0)
                   handler.postDelayed(this, 1000);
                else {
                    // INVISIBLE keeps the holder's space in the layout while the slide appears in
                    // frameHolder.
                    imageHolder.setVisibility(LinearLayout.INVISIBLE);
                    createPage();
                }
            }
        });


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
