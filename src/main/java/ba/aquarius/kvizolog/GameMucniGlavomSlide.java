/*
 * Shows one quiz question with four answer buttons, built from a JSON string passed in the
 * "podaci" argument. Each button's tag holds that answer's id. A tap animates the button, shows a
 * progress dialog and sends a POST with the question id and answer id through the shared request
 * queue. On a reply, the returned score is stored in MySingleton, the tapped button is marked
 * correct or wrong, and one second later an ActivityMucniGlavom host is asked for its next page.
 * The clicked flag and the selected view are shared between onClick and the response listeners.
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

public class GameMucniGlavomSlide extends Fragment implements View.OnClickListener {
    ViewGroup rootView;
    private FragmentActivity myContext;
    ProgressDialog progress;
    Animation animOut;
    Animation animBtn;
    View selectedBtn;
    /**
     * This is the tapped button's tag turned into a string, and it is sent as odgovor_id.
     */
    String odgovorId;
    /**
     * This is set from the question's "id" while the view is built, and it is sent as pitanje_id.
     */
    int pitanjeId;
    boolean clicked = false;
    public void onAttach(Activity activity) {
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.game_znamja_fragment, container, false);
        // The JSON for this question comes from the arguments set by whoever creates this
        // fragment.
        String jsonString = getArguments().getString("podaci");
        // This scale-out animation is played on the tapped answer button.
        animBtn = AnimationUtils.loadAnimation(myContext, R.anim.anim_scale_out);
        // The dialog is set up here and is only shown in onClick, while the answer is being
        // checked.
        progress=new ProgressDialog(myContext);
        progress.setMessage("Provjeravamo...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        TextView lblPitanje = (TextView)rootView.findViewById(R.id.pitanje);
        Button btnOdgovor1 = (Button)rootView.findViewById(R.id.odgovor1);
        Button btnOdgovor2 = (Button)rootView.findViewById(R.id.odgovor2);
        Button btnOdgovor3 = (Button)rootView.findViewById(R.id.odgovor3);
        Button btnOdgovor4 = (Button)rootView.findViewById(R.id.odgovor4);

        try{
            // The expected shape is an object with a "pitanje" text, an integer "id", and an
            // "odgovori" array of at least four objects, each with "odgovor" text and an integer
            // "id".
            JSONObject pitanje = new JSONObject(jsonString);
            lblPitanje.setText(pitanje.getString("pitanje"));
            pitanjeId = pitanje.getInt("id");

            JSONArray odgovoriNiz = pitanje.getJSONArray("odgovori");

            // With fewer than four answers, get throws a JSONException part of the way through.
            // The listeners are attached only after all four buttons are filled, so in that case
            // no button reacts to taps.
            btnOdgovor1.setText(((JSONObject)(odgovoriNiz.get(0))).getString("odgovor"));
            btnOdgovor1.setTag(((JSONObject)(odgovoriNiz.get(0))).getInt("id"));
            btnOdgovor2.setText(((JSONObject)(odgovoriNiz.get(1))).getString("odgovor"));
            btnOdgovor2.setTag(((JSONObject)(odgovoriNiz.get(1))).getInt("id"));
            btnOdgovor3.setText(((JSONObject) (odgovoriNiz.get(2))).getString("odgovor"));
            btnOdgovor3.setTag(((JSONObject)(odgovoriNiz.get(2))).getInt("id"));
            btnOdgovor4.setText(((JSONObject)(odgovoriNiz.get(3))).getString("odgovor"));
            btnOdgovor4.setTag(((JSONObject)(odgovoriNiz.get(3))).getInt("id"));

            // The fragment is the listener for all four buttons, and onClick tells them apart only
            // by the view it receives.
            btnOdgovor1.setOnClickListener(this);
            btnOdgovor2.setOnClickListener(this);
            btnOdgovor3.setOnClickListener(this);
            btnOdgovor4.setOnClickListener(this);


        } catch (JSONException e) {
            // If parsing fails, the layout is still returned with whatever text was set before the
            // failure.
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // This blocks a second answer. The flag stays true after a reply and is cleared only on a
        // request error or an unreadable reply, so the user can try again.
        if(!clicked) {
            v.startAnimation(animBtn);
            clicked = true;
            // The tag is the Integer stored while the view was built, so an id of 17 is sent as
            // "17".
            odgovorId = v.getTag().toString();
            // The view is kept in a field because the response listener later restyles that same
            // button.
            selectedBtn = v;
            AppController.playTap();
            // The form fields of this POST come from the getParams override below.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://api.example/game/check/mucniglavom/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // The "score" value is stored as its string form, so a number 12
                                // becomes "12".
                                MySingleton.getInstance(myContext).setScore(responseObject.get("score").toString());

                                // Setting a background resource can replace the view's padding
                                // with the drawable's padding, so the padding is read here and
                                // restored below.
                                int pBottom = selectedBtn.getPaddingBottom();
                                int pLeft = selectedBtn.getPaddingLeft();
                                int pRight = selectedBtn.getPaddingRight();
                                int pTop = selectedBtn.getPaddingTop();

                                progress.dismiss();
                                // The value is compared as a string, so both a JSON boolean true
                                // and the string "true" count as correct. Anything else counts as
                                // wrong.
                                if (responseObject.get("result").toString().equals("true")) {
                                    AppController.playOk();
                                    selectedBtn.setBackgroundResource(R.drawable.btn_bg_yes);
                                    Drawable img = myContext.getResources().getDrawable(R.drawable.yes);
                                    ((Button) selectedBtn).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                                } else {
                                    AppController.playFail();
                                    selectedBtn.setBackgroundResource(R.drawable.btn_bg_no);
                                    Drawable img = myContext.getResources().getDrawable(R.drawable.no);
                                    ((Button) selectedBtn).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                                }

                                // The argument order is left, top, right, bottom.
                                selectedBtn.setPadding(pLeft, pTop, pRight, pBottom);

                                // Volley delivers responses on the main thread, so this Handler
                                // posts back to that thread.
                                Handler handler = new Handler();
                                // The one-second delay leaves the green or red marking visible
                                // before the page changes.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only an ActivityMucniGlavom host is told to advance.
                                        // Under any other host the marked question stays on
                                        // screen.
                                        if (myContext instanceof ActivityMucniGlavom) {
                                            ((ActivityMucniGlavom) myContext).nextPage();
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
                            clicked = false;
                            progress.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // These are sent as form parameters, for example check=odgovor, pitanje_id=5,
                    // odgovor_id=17.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("check", "odgovor");
                    params.put("pitanje_id", pitanjeId + "");
                    params.put("odgovor_id", odgovorId);
                    return params;
                }
            };
            // The dialog is shown before the request is queued, and both listeners close it.
            progress.show();
            MySingleton.getInstance(myContext).addToRequestQueue(postRequest);
        }
    }
}
