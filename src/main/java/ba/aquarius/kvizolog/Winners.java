/*
 * Shows the global results list with pull to refresh. Each load queues one Volley request for the
 * server's results JSON and replaces the contents of the list that WinnersAdapter renders.
 * Creating the view also calls AppController.playFinal before the list is set up. onAttach has to
 * run first, since the font, adapter and request queue use the stored activity.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ba.aquarius.kvizolog.adapter.WinnersAdapter;
import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Winners extends Fragment {
    WinnersAdapter adapterIzazovi;
    /**
     * Shared with the adapter by reference; each load clears and refills it in place.
     */
    List<myChallenge> izazovi = new ArrayList<myChallenge>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView myChallenges;
    ViewGroup rootView;
    private FragmentActivity me;

    @Override
    public void onAttach(Activity activity) {
        me=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.winners, container, false);
        // Runs on every view creation, including when the fragment's view is recreated.
        AppController.playFinal();
        Typeface tf = Typeface.createFromAsset(me.getAssets(), "fonts/junegull.ttf");
        TextView tv1 = (TextView) rootView.findViewById(R.id.title);
        tv1.setTypeface(tf);
        // This starts the request before the adapter exists. The response arrives later and uses
        // the adapter and swipe layout assigned below.
        getChallengesData();
        myChallenges = (ListView) rootView.findViewById(R.id.possibleChallenges);
        adapterIzazovi = new WinnersAdapter(me,izazovi);
        myChallenges.setAdapter(adapterIzazovi);


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pultorefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.red2, R.color.white, R.color.red, R.color.white);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        JsonArrayRequest req = new JsonArrayRequest("http://quiz-server.example/rezultati/?json=on",
            new com.android.volley.Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Logs the whole raw response on every load, including each refresh.
                    Log.d("aaaa",response.toString());
                    try {
                        izazovi.clear();
                        // getString throws JSONException on any missing key, which ends the loop;
                        // the catch then only stops the spinner.
                        for (int i=0;i<response.length();i++){
                            JSONObject el = (JSONObject) response.get(i);
                            myChallenge izazov = new myChallenge();
                            izazov.setID(el.getString("id"));
                            izazov.setName(el.getString("name"));
                            izazov.setTokeni(el.getString("score"));
                            // id fills both ID and user, and score is kept as the server's string.
                            izazov.setUser(el.getString("id"));
                            izazovi.add(izazov);
                        }
                        adapterIzazovi.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("A", "Error: " + error.getMessage());
                // Errors are only logged, with no toast, so the list keeps its previous rows.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        MySingleton.getInstance(me).addToRequestQueue(req);
    }

}
