/*
 * Lists players who can be challenged in a grid, loaded from the server on creation and on
 * pull-to-refresh. An alert is shown when the list is empty or loading fails. Tapping an entry
 * fetches a token limit for that player and then opens a NewChallengeDialog; its submit calls
 * setOnSubmitListener, which posts a challenge with the chosen tokens and drops the entry. A
 * spring-animated button opens an app requests dialog, and recipients it reports get challenges
 * posted with a fixed token count. The izazovi list is shared by the adapter and every callback,
 * so it is changed in place and the adapter is notified after each change.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ba.aquarius.kvizolog.adapter.PossibleChallengesAdapter;
import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;
import ba.aquarius.kvizolog.utils.NewChallengeDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PossibleChallenges extends Fragment implements NewChallengeDialog.onSubmitListener {
    GridView myChallenges;
    ViewGroup rootView;

    /**
     * Wraps the same izazovi instance, so clear, add and remove followed by notifyDataSetChanged
     * are enough to update the grid.
     */
    PossibleChallengesAdapter adapterIzazovi;
    private FragmentActivity me;
    /**
     * One dialog made in the constructor and reused for every tap; its user fields are overwritten
     * with the tapped entry each time.
     */
    NewChallengeDialog fragment;
    private ProgressDialog progress;

    SwipeRefreshLayout mSwipeRefreshLayout;

    //Animacija dugmeta
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    /**
     * Scales the button as the spring moves. It is attached in onResume and removed in onPause, so
     * it runs only while the fragment is resumed.
     */
    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();
    /**
     * Created in onCreateView; its end value is 1 while the button is pressed and 0 otherwise.
     */
    private Spring mScaleSpring;

    /**
     * Grid position of the last tapped entry; it is removed from izazovi when the challenge post
     * for that entry succeeds.
     */
    private int selectedElement;

    Button button;
    LinearLayout alert;

    /**
     * Never replaced, only cleared, refilled and trimmed, because the adapter holds this exact
     * instance.
     */
    List<myChallenge> izazovi = new ArrayList<myChallenge>();

    @Override
    public void onAttach(Activity activity){
        // Cast assumes the host is a FragmentActivity; the reference provides the context, assets,
        // request queue and fragment manager.
        me=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    public PossibleChallenges() {
        fragment = new NewChallengeDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.possible_challenges, container, false);

        AppController.playFinal();

        alert = (LinearLayout) rootView.findViewById(R.id.alert);
        Typeface tf = Typeface.createFromAsset(me.getAssets(), "fonts/junegull.ttf");
        TextView tv1 = (TextView) rootView.findViewById(R.id.title);
        TextView tv2 = (TextView) rootView.findViewById(R.id.alertTitle);
        button = (Button) rootView.findViewById(R.id.button);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pultorefresh);
        // The refresh spinner cycles through these four colour resources.
        mSwipeRefreshLayout.setColorScheme(R.color.red2, R.color.white, R.color.red, R.color.white);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh() {
                                                         getChallengesData();
                                                     }
                                                 });


        tv1.setTypeface(tf);
        tv2.setTypeface(tf);
        button.setTypeface(tf);

        mScaleSpring = mSpringSystem.createSpring();

        // Returning true consumes every touch, so the button's normal click handling never runs;
        // the challenge is sent on ACTION_UP instead.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing drives the spring toward 1, which the listener maps to half
                        // size.
                        mScaleSpring.setEndValue(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        sendChallenge();
                        // falls through to reset the scale
                    case MotionEvent.ACTION_CANCEL:
                        mScaleSpring.setEndValue(0);
                        break;
                }
                return true;
            }
        });

        // Queued before the adapter is created below. Volley delivers the reply later on the main
        // thread, after onCreateView has returned, so the adapter exists by then.
        getChallengesData();

        progress = new ProgressDialog(me);
        progress.setMessage("Priprema podataka...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        myChallenges = (GridView) rootView.findViewById(R.id.possibleChallenges);
        adapterIzazovi = new PossibleChallengesAdapter(me, izazovi);

        myChallenges.setAdapter(adapterIzazovi);

        myChallenges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays up until the token limit reply or its error hides it.
                progress.show();

                selectedElement = position;

                // The dialog fields below are set right away, before the token reply arrives, so
                // they are filled by the time that reply shows the dialog.
                getMaxToken(izazovi.get(position).getUser());
                // Makes the dialog's submit call back into setOnSubmitListener on this fragment.
                fragment.mListener = PossibleChallenges.this;
                fragment.userID = izazovi.get(position).getUser();
                fragment.userName = izazovi.get(position).getName();
                fragment.myID = izazovi.get(position).getMe();

            }
        });

        return rootView;
    }

    /**
     * Opens the app requests dialog with a fixed invitation message.
     */
    private void sendChallenge() {
        Bundle params = new Bundle();
        params.putString("message", "Pozivam te da u Kvizolog da odmjerimo snage.");

        showDialogWithoutNotificationBar("apprequests", params);
    }

    /**
     * Builds a requests dialog for the active session. On completion it reads the recipient ids
     * from the returned bundle and queues one challenge post per recipient.
     */
    private void showDialogWithoutNotificationBar(String action, Bundle params) {
        WebDialog requestsDialog = (
                new WebDialog.Builder(getActivity(), Session.getActiveSession(), action, params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // A cancelled dialog is not treated as an error. Other errors ask the host
                        // to show its error, which assumes the host is a MainPanel.
                        if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                            // api error
                            ((MainPanel)getActivity()).showError();
                        } else if (values != null) {
                            // Bundle.getString with a default value first exists at API 12, the
                            // first level above HONEYCOMB; on older devices recipients are not
                            // read.
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                int i = 0;
                                // Recipient ids sit under indexed keys to[0], to[1] and so on,
                                // with "0" as the default for an absent key.
                                while (values.getString("to[" + i + "]", "0") != "0") {
                                    Log.d("test", values.getString("to[" + i + "]", "0"));
                                    // Final so the response callback can match it against list
                                    // entries.
                                    final String userID = values.getString("to[" + i + "]");

                                    StringRequest postRequest = new StringRequest(Request.Method.POST, "http://api.example/game/createchallenge/user/" + userID + "?json=on",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // the invited friend leaves the list, if listed
                                                    for (int j = izazovi.size() - 1; j >= 0; j--) {
                                                        if (izazovi.get(j).getUser().equals(userID)) izazovi.remove(j);
                                                    }
                                                    adapterIzazovi.notifyDataSetChanged();
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.d("Error.Response", error.toString());
                                                }
                                            }
                                    ) {
                                        @Override
                                        protected Map<String, String> getParams() {

                                            Map<String, String> params = new HashMap<String, String>();
                                            // Invited friends always get a fixed token count of
                                            // "2", unlike the grid path, which posts the amount
                                            // chosen in the dialog.
                                            params.put("tokeni", "2");

                                            return params;
                                        }

                                    };

                                    MySingleton.getInstance(me).addToRequestQueue(postRequest);

                                    i++;
                                }
                            }
                        }
                    }

                })
                .build();
        requestsDialog.getWindow();
        requestsDialog.show();
    }

    /**
     * Turns the spring value from 0 to 1 into a button scale from 1 down to 0.5 on both axes.
     */
    private class ExampleSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // You can observe the updates in the spring
            // state by asking its current value in onSpringUpdate.
            double value = spring.getCurrentValue();
            // A linear map: value 0 gives scale 1, value 1 gives 0.5, and value 0.5 gives 0.75.
            float scale = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, 0.5);

            button.setScaleX(scale);
            button.setScaleY(scale);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scaling updates while paused; onResume adds the listener again.
        mScaleSpring.removeListener(mSpringListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScaleSpring.addListener(mSpringListener);
    }

    /**
     * Replaces the contents of izazovi with the server's array. Each element needs "id", "name"
     * and "me", and the alert visibility follows the result.
     */
    public void getChallengesData() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://api.example/game/possiblechallenges?json=on",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("aaaa", response.toString());
                        JSONObject el;

                        try {
                            // Cleared before parsing, so a JSONException part way leaves only the
                            // entries read before the failing element.
                            izazovi.clear();
                            for(int i = 0; i < response.length(); i++) {
                                el = (JSONObject) response.get(i);
                                myChallenge izazov = new myChallenge();
                                izazov.setID(el.getString("id"));
                                izazov.setName(el.getString("name"));
                                izazov.setMe(el.getString("me"));
                                // The same "id" field fills both the entry id and the user id that
                                // later requests use.
                                izazov.setUser(el.getString("id"));

                                izazovi.add(izazov);
                            }

                            // An empty array shows the alert; any entries hide it.
                            if(izazovi.size() == 0) {
                                alert.setVisibility(View.VISIBLE);
                            } else alert.setVisibility(View.GONE);

                            adapterIzazovi.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("A", "Error: " + error.getMessage());
                // A failed load shows the same alert as an empty list and stops the refresh
                // spinner.
                alert.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        MySingleton.getInstance(me).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Fetches a token figure for the given user and then shows the challenge dialog. The progress
     * dialog is hidden on success and on error, but the dialog opens only on success.
     */
    public void getMaxToken(String user) {
        StringRequest getData = new StringRequest(Request.Method.GET, "http://api.example/game/token_select?user="+user+"&json=on",

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("OPAAA", response);
                            JSONObject podaci = new JSONObject(response);
                            // The reply's "min" text becomes the dialog's max; for example "5"
                            // gives 5.
                            fragment.max = Integer.parseInt(podaci.getString("min"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        progress.hide();

                        // Shown even after a JSONException, in which case max keeps its value from
                        // an earlier tap.
                        fragment.show(me.getSupportFragmentManager(), "");
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the dialog is not opened; the player can tap the entry again.
                        progress.hide();
                    }
                });
        MySingleton.getInstance(me).addToRequestQueue(getData);
    }

    @Override
    public void setOnSubmitListener(final String tokens) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://api.example/game/createchallenge/user/" + fragment.userID + "?json=on",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Removes by the position saved at tap time, not by user id.
                        izazovi.remove(selectedElement);
                        adapterIzazovi.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Sends the dialog's token count unchanged, for example "3".
                params.put("tokeni", tokens);

                return params;
            }

        };

        MySingleton.getInstance(me).addToRequestQueue(postRequest);
    }
}
