/*
 * Shows a pull-to-refresh leaderboard built from a list of myChallenge rows that a WinnersAdapter
 * renders. getChallengesData fills that list from one of two sources. With an open Facebook
 * session from Parse, it asks the Graph API for the app's /scores; otherwise it queues a Volley
 * request for the server's results JSON. Both success callbacks clear the list, rebuild it entry
 * by entry, notify the adapter and stop the refresh spinner. onAttach has to run before the view
 * is created, because the font, adapter, toasts and request queue all use the stored activity.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ba.aquarius.kvizolog.adapter.WinnersAdapter;
import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.parse.ParseFacebookUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangListaPrijatelja extends Fragment {
    WinnersAdapter adapterIzazovi;
    /**
     * The fragment owns this list and hands it to the adapter by reference. Callbacks therefore
     * change it in place and call notifyDataSetChanged instead of building a new adapter.
     */
    List<myChallenge> izazovi = new ArrayList<myChallenge>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView myChallenges;
    ViewGroup rootView;
    private Handler uiHandler;
    private FragmentActivity me;
    /**
     * Read once, when the fragment instance is created, so a later login or logout does not change
     * this field. The Graph callback compares it against the currently active session.
     */
    Session session =  ParseFacebookUtils.getSession();

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is a plain Activity rather than a
        // FragmentActivity.
        me=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.friends_score, container, false);
        Typeface tf = Typeface.createFromAsset(me.getAssets(), "fonts/junegull.ttf");
        TextView tv1 = (TextView) rootView.findViewById(R.id.title);
        uiHandler = new Handler();
        tv1.setTypeface(tf);
        // This only starts the load. Its callbacks arrive asynchronously and use the adapter and
        // swipe layout that are assigned below.
        getChallengesData();
        myChallenges = (ListView) rootView.findViewById(R.id.possibleChallenges);
        adapterIzazovi = new WinnersAdapter(me,izazovi);
        myChallenges.setAdapter(adapterIzazovi);


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pultorefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.red2, R.color.white, R.color.red, R.color.white);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reruns the same load, which clears the list first, so rows are replaced
                // and never appended.
                getChallengesData();
            }
        });
        return rootView;
    }


    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){

        super.onResume();
    }


    public void getChallengesData() {
            if (session != null && session.isOpened()) {
                // The Graph path is the app id from string resources followed by /scores; for
                // example, an id of 123 gives 123/scores.
                Request scoresGraphPathRequest = Request.newGraphPathRequest(session, getResources().getString(R.string.app_id)+"/scores" , new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        // The spinner is stopped before the error check, so it also stops when the
                        // Graph request fails.
                        mSwipeRefreshLayout.setRefreshing(false);
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.e("TAG", error.toString());
                        } else if (session == Session.getActiveSession()) {
                            if (response != null) {
                                JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
                                izazovi.clear();
                                for (int i=0;i<dataArray.length();i++){
                                    JSONObject oneData = dataArray.optJSONObject(i);
                                    JSONObject userObj = oneData.optJSONObject("user");
                                    myChallenge izazov = new myChallenge();
                                    izazov.setID(userObj.optString("id"));
                                    izazov.setName(userObj.optString("name"));
                                    // The score is read with optInt, so a missing score becomes 0.
                                    // It is then turned into a string for setTokeni; for example,
                                    // 42 becomes "42".
                                    izazov.setTokeni(""+oneData.optInt("score"));
                                    // The same user id fills both ID and user.
                                    izazov.setUser(userObj.optString("id"));
                                    izazovi.add(izazov);
                                }
                                adapterIzazovi.notifyDataSetChanged();
                                mSwipeRefreshLayout.setRefreshing(false);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                }});
                            }
                        }
                    }
                });
                Request.executeBatchAsync(scoresGraphPathRequest);

            }


            // This request is built on every call, but the check below queues it only when no
            // session is open.
            JsonArrayRequest req = new JsonArrayRequest("http://quiz-server.example/rezultati/?json=on",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            izazovi.clear();
                            // getString throws JSONException on any missing key, which ends the
                            // loop and jumps to the error toast.
                            for (int i=0;i<response.length();i++){
                                JSONObject el = (JSONObject) response.get(i);
                                myChallenge izazov = new myChallenge();
                                izazov.setID(el.getString("id"));
                                izazov.setName(el.getString("name"));
                                // Here the score is kept as the server's string as it is, unlike
                                // the integer conversion in the Graph branch.
                                izazov.setTokeni(el.getString("score"));
                                izazov.setUser(el.getString("id"));
                                izazovi.add(izazov);
                            }
                            adapterIzazovi.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(me, "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("A", "Error: " + error.getMessage());
                    Toast.makeText(me, error.getMessage(), Toast.LENGTH_SHORT).show();
                    // On a network error the list keeps its previous rows; only the toast and
                    // spinner change.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // without an open session, the server's results stand in for the friends' scores
            if (session == null || !session.isOpened()) {
                MySingleton.getInstance(me).addToRequestQueue(req);
            }
    }

}
