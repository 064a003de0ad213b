/*
 * Shows one question with up to four answer buttons, built from a JSON string passed in the
 * "podaci" argument. When an answer is tapped, it is sent to the server in a POST request while a
 * spinner dialog is shown. The reply updates the score in MySingleton and colors the chosen button
 * as right or wrong. One second later, ActivityMozgalica.nextPage() is called when that activity
 * is the host. The clicked flag allows one answer at a time, and the error paths clear it so the
 * player can answer again.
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

public class GameMozgalicaSlide extends Fragment implements View.OnClickListener {

    private FragmentActivity myContext;
    ViewGroup rootView;
    /**
     * The chosen answer's ID as a string, taken from the tapped button's tag; getParams sends it.
     */
    String odgovorId;
    /**
     * The question ID from the JSON; getParams sends it with the answer.
     */
    int pitanjeId;
    boolean clicked = false;
    private ProgressDialog progress;
    Animation animBtn, animOut;
    /**
     * The tapped button, kept so the response callback can restyle it after the request returns.
     */
    View selectedBtn;

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup)
                inflater.inflate(R.layout.game_znamja_fragment, container, false);

        // getArguments() must be non-null and hold "podaci", or this line throws before any view
        // is filled.
        String jsonString = getArguments().getString("podaci");

        animBtn = AnimationUtils.loadAnimation(myContext, R.anim.anim_scale_out);
        progress  = new ProgressDialog(myContext);
        progress.setMessage("Provjeravamo...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        TextView lblPitanje = (TextView) rootView.findViewById(R.id.pitanje);

        final Button btnOdgovor1 = (Button) rootView.findViewById(R.id.odgovor1);
        final Button btnOdgovor2 = (Button) rootView.findViewById(R.id.odgovor2);
        final Button btnOdgovor3 = (Button) rootView.findViewById(R.id.odgovor3);
        final Button btnOdgovor4 = (Button) rootView.findViewById(R.id.odgovor4);


        try {
            // The JSON needs "pitanje" (string), "id" (int) and an "odgovori" array whose objects
            // each have "odgovor" (string) and "id" (int).
            JSONObject pitanje = new JSONObject(jsonString);
            lblPitanje.setText(pitanje.getString("pitanje"));
            pitanjeId = pitanje.getInt("id");

            // Fill up to four answer buttons, hide the ones without an answer
            JSONArray odgovoriNiz = pitanje.getJSONArray("odgovori");
            // For example, with two answers, buttons 1 and 2 get text and tags, and buttons 3 and
            // 4 become INVISIBLE, which keeps their space in the layout. Answers after the fourth
            // are ignored.
            if(odgovoriNiz.length()>=1){
                btnOdgovor1.setText(((JSONObject) odgovoriNiz.get(0)).getString("odgovor"));
                btnOdgovor1.setTag(((JSONObject) odgovoriNiz.get(0)).getInt("id"));
            }else btnOdgovor1.setVisibility(View.INVISIBLE);

            if(odgovoriNiz.length()>=2){
                btnOdgovor2.setText(((JSONObject) odgovoriNiz.get(1)).getString("odgovor"));
                btnOdgovor2.setTag(((JSONObject) odgovoriNiz.get(1)).getInt("id"));
            } else btnOdgovor2.setVisibility(View.INVISIBLE);

            if(odgovoriNiz.length()>=3){
                btnOdgovor3.setText(((JSONObject) odgovoriNiz.get(2)).getString("odgovor"));
                btnOdgovor3.setTag(((JSONObject) odgovoriNiz.get(2)).getInt("id"));
            }else btnOdgovor3.setVisibility(View.INVISIBLE);

            if(odgovoriNiz.length()>=4){
                btnOdgovor4.setText(((JSONObject) odgovoriNiz.get(3)).getString("odgovor"));
                btnOdgovor4.setTag(((JSONObject) odgovoriNiz.get(3)).getInt("id"));
            }else btnOdgovor4.setVisibility(View.INVISIBLE);

            // These calls are inside the try, so if any parsing step throws, none of the buttons
            // gets a listener.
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

        // Only one answer per question is accepted. The flag is cleared again only on a network
        // error or an unreadable reply, so the player can retry after a failure.
        if (!clicked){
            v.startAnimation(animBtn);
            clicked = true;
            // The tag holds the answer's Integer ID set during parsing; toString turns it into the
            // request value.
            odgovorId = v.getTag().toString();
            selectedBtn = v;
            AppController.playTap();
            progress.show();

            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://kvizolog.example/game/check/mozgalica/",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Response", response);

                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // Throws JSONException if "score" is missing. The catch below then
                                // clears the flag and closes the dialog.
                                MySingleton.getInstance(myContext).setScore(responseObject.get("score").toString());

                                // setBackgroundResource can replace the view's padding with the
                                // padding of the new drawable, so the current padding is saved
                                // here and restored after the restyle.
                                int paddingBottom = selectedBtn.getPaddingBottom();
                                int paddingLeft = selectedBtn.getPaddingLeft();
                                int paddingRight = selectedBtn.getPaddingRight();
                                int paddingTop = selectedBtn.getPaddingTop();

                                progress.dismiss();

                                // The result is compared as a string, so both a JSON boolean true
                                // and the string "true" count as correct.
                                if(responseObject.get("result").toString().equals("true")){
                                    AppController.playOk();
                                    selectedBtn.setBackgroundResource(R.drawable.btn_bg_yes);
                                    Drawable img = myContext.getResources().getDrawable( R.drawable.yes );
                                    ((Button)selectedBtn).setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);

                                } else {
                                    AppController.playFail();
                                    selectedBtn.setBackgroundResource(R.drawable.btn_bg_no);
                                    Drawable img = myContext.getResources().getDrawable( R.drawable.no );
                                    ((Button)selectedBtn).setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
                                }

                                selectedBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                                // Volley delivers responses on the main thread, so this Handler
                                // posts to the main looper. The one-second delay keeps the colored
                                // result visible before the page changes.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // clicked stays true after a successful reply, so this
                                        // page accepts no further answers before it moves on.
                                        if (myContext instanceof ActivityMozgalica) {
                                            ((ActivityMozgalica)myContext).nextPage();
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
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());
                            // Clearing the flag lets the player tap an answer again after a failed
                            // request.
                            clicked = false;
                            progress.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley reads these values when it builds the request body. pitanjeId is
                    // turned into a string by concatenating it with an empty string.
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("check", "odgovor");
                    params.put("pitanje_id", pitanjeId+"");
                    params.put("odgovor_id", odgovorId);

                    return params;
                }
            };
            MySingleton.getInstance(myContext).addToRequestQueue(postRequest);

        }
    }

}
