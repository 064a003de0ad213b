/*
 * Shows one quiz question with four answer buttons, built from a JSON string passed in the
 * "podaci" argument, and lets the player pick one answer. The pick is posted to the server
 * together with the question id and the answer id. The reply updates the stored total score and
 * colours the chosen button as right or wrong. A clicked flag blocks further picks while a check
 * is pending and after a result, and it is cleared only when the request fails so the player can
 * try again. One second after a result, the host is asked to move to the next page if it is an
 * ActivityZnamJa.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameZnamJaSlide extends Fragment implements View.OnClickListener {

    /**
     * Host activity saved in onAttach. It serves as the context for the animation, the progress
     * dialog, resources and the request queue, and its type decides whether pages advance.
     */
    private FragmentActivity myContext;
    ViewGroup rootView;

    /**
     * Answer id read from the tapped button's tag; getParams reads it when the request is sent.
     */
    String odgovorId;
    /**
     * The tapped button, kept so the response callback can restyle it.
     */
    View selectedBtn;
    private ProgressDialog progress;

    /**
     * Guards onClick. It is set on a tap and reset only by a request error or an unreadable reply,
     * so after a real result it stays true and the question accepts a single answer.
     */
    boolean clicked = false;
    /**
     * Question id parsed from the JSON and posted alongside odgovorId.
     */
    int pitanjeId;

    Animation animBtn;
    Animation animOut;

    @Override
    public void onAttach(Activity activity){
        // Cast assumes the host is a FragmentActivity; any other Activity throws
        // ClassCastException here.
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.game_znamja_fragment, container, false);
        // The arguments must carry "podaci" with the question JSON; with no arguments getArguments
        // returns null and this line throws.
        String jsonString = getArguments().getString("podaci");

        animBtn = AnimationUtils.loadAnimation(myContext, R.anim.anim_scale_out);

        // Built once and reused: onClick shows it before queuing the request, and every response
        // path dismisses it.
        progress=new ProgressDialog(myContext);
        progress.setMessage("Provjeravamo...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        TextView lblPitanje = (TextView) rootView.findViewById(R.id.pitanje);
        Button btnOdgovor1 = (Button) rootView.findViewById(R.id.odgovor1);
        Button btnOdgovor2 = (Button) rootView.findViewById(R.id.odgovor2);
        Button btnOdgovor3 = (Button) rootView.findViewById(R.id.odgovor3);
        Button btnOdgovor4 = (Button) rootView.findViewById(R.id.odgovor4);

        // Expects an object with "pitanje", "id" and an "odgovori" array of at least four objects,
        // each with "odgovor" text and an integer "id". Any JSONException, such as only three
        // answers, skips the rest of this block, including the listener setup, so no button reacts
        // to taps.
        try {
            JSONObject pitanje = new JSONObject(jsonString);
            lblPitanje.setText(pitanje.getString("pitanje"));
            pitanjeId = pitanje.getInt("id");

            JSONArray odgovoriNiz = pitanje.getJSONArray("odgovori");

            btnOdgovor1.setText(((JSONObject) odgovoriNiz.get(0)).getString("odgovor"));
            // The answer id is stored as an Integer tag; onClick turns it back into text for the
            // request.
            btnOdgovor1.setTag(((JSONObject) odgovoriNiz.get(0)).getInt("id"));

            btnOdgovor2.setText(((JSONObject) odgovoriNiz.get(1)).getString("odgovor"));
            btnOdgovor2.setTag(((JSONObject) odgovoriNiz.get(1)).getInt("id"));

            btnOdgovor3.setText(((JSONObject) odgovoriNiz.get(2)).getString("odgovor"));
            btnOdgovor3.setTag(((JSONObject) odgovoriNiz.get(2)).getInt("id"));

            btnOdgovor4.setText(((JSONObject) odgovoriNiz.get(3)).getString("odgovor"));
            btnOdgovor4.setTag(((JSONObject) odgovoriNiz.get(3)).getInt("id"));

            // Listeners are attached only after all four buttons were filled successfully.
            btnOdgovor1.setOnClickListener(this);
            btnOdgovor2.setOnClickListener(this);
            btnOdgovor3.setOnClickListener(this);
            btnOdgovor4.setOnClickListener(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The id check keeps a next-game button out of answer handling if it shares this listener;
        // the four answer buttons always pass it.
        if(!clicked && v.getId() != R.id.btnNextGame) {

            v.startAnimation(animBtn);
            AppController.playTap();
            // Set before the request goes out so that extra taps during the check are ignored.
            clicked = true;

            // For example, a tag of 42 becomes the string "42".
            odgovorId = v.getTag().toString();
            selectedBtn = v;

            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://api.example/game/check/znamja/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                /** UPDATE TOTAL SCORE */
                                MySingleton.getInstance(myContext).setScore(responseObject.get("score").toString());

                                Drawable img;

                                // Setting a new background drawable can replace the button's
                                // padding with the drawable's own, so the current padding is saved
                                // here and restored after the restyle.
                                int btnPadingBottom = selectedBtn.getPaddingBottom();
                                int btnPadingLeft = selectedBtn.getPaddingLeft();
                                int btnPadingRight = selectedBtn.getPaddingRight();
                                int btnPadingTop = selectedBtn.getPaddingTop();

                                progress.dismiss();

                                // Only the exact text "true" counts as a correct answer; anything
                                // else, such as "false" or "1", takes the wrong branch.
                                if(responseObject.get("result").toString().equals("true")) {
                                    AppController.playOk();

                                    selectedBtn.setBackgroundResource(R.drawable.btn_bg_yes);
                                    img = myContext.getResources().getDrawable(R.drawable.yes);
                                    ((Button) selectedBtn).setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);

                                } else  {
                                    AppController.playFail();

                                    selectedBtn.setBackgroundResource(R.drawable.btn_bg_no);
                                    img = myContext.getResources().getDrawable(R.drawable.no);
                                    ((Button) selectedBtn).setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
                                }

                                selectedBtn.setPadding(btnPadingLeft, btnPadingTop, btnPadingRight, btnPadingBottom);

                                // Volley delivers responses on the main thread, so this Handler
                                // posts back to it. The delay leaves the coloured result visible
                                // for a second.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With any other host activity the page does not advance.
                                        if(myContext instanceof ActivityZnamJa) {
                                            ((ActivityZnamJa) myContext).nextPage();
                                        }
                                    }
                                }, 1000);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // an unreadable reply counts as a failed request, and the player can answer again
                                clicked = false;
                                progress.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());
                            // Reset so the player can tap an answer again after a network error.
                            clicked = false;
                            progress.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    // Sent as form fields, for example check=odgovor, pitanje_id=7, odgovor_id=42.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("check", "odgovor");
                    params.put("pitanje_id", pitanjeId + "");
                    params.put("odgovor_id", odgovorId);

                    return params;
                }
            };

            // Shown before queuing; the success, parse failure and error paths all dismiss it.
            progress.show();
            MySingleton.getInstance(myContext).addToRequestQueue(postRequest);

        }
    }
}
