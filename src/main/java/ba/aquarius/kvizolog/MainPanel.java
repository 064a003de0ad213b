/*
 * Shows the player's challenges and the menu buttons, and hosts the other screens in its
 * container. getChallengesData fetches the list from the server and refills the izazovi list that
 * the adapter reads. It runs on every resume and on each back stack change, so the list is
 * refreshed whenever a screen or the popup opens or closes. A tap on a challenge stores it in
 * MySingleton and opens UserDetailsPopup, whose submit callback opens GameHolder.
 */
package ba.aquarius.kvizolog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ba.aquarius.kvizolog.adapter.MyChallengesAdapter;
import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.parse.ParseFacebookUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: lists the player's challenges and hosts the app's screens in its container.
 */
public class MainPanel extends FragmentActivity implements UserDetailsPopup.onSubmitListener {
    MyChallengesAdapter adapterIzazovi;
    /**
     * Shared by reference with the adapter; it is changed only in the reply listener, on the main
     * thread, followed by notifyDataSetChanged.
     */
    List<myChallenge> izazovi = new ArrayList<myChallenge>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the Facebook SDK
        ParseFacebookUtils.initialize(getResources().getString(R.string.app_id));

        setContentView(R.layout.main_panel);

        ListView myChallenges = (ListView) findViewById(R.id.myChallenges);
        adapterIzazovi = new MyChallengesAdapter(this, izazovi);
        myChallenges.setAdapter(adapterIzazovi);
        myChallenges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the popup opens, because later screens such as the matching round
                // read the challenge from MySingleton.
                MySingleton.getInstance(MainPanel.this).setSelectedChallenge(izazovi.get(position));

                UserDetailsPopup popup = new UserDetailsPopup();
                popup.mListener = MainPanel.this;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The popup goes on the back stack, so closing it fires the back stack listener
                // and reloads the list.
                ft.addToBackStack(null);
                popup.show(ft, "popup");
            }
        });

        findViewById(R.id.btnIzazovi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(new PossibleChallenges());
            }
        });
        findViewById(R.id.btnRangLista).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(new RangListaPrijatelja());
            }
        });
        findViewById(R.id.btnNajbolji).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(new Winners());
            }
        });
        // Fires when a fragment is pushed or popped, including the popup, so each change refetches
        // the challenges.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                getChallengesData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start, after onCreate, so the initial list is loaded here.
        getChallengesData();
        AppController.resumeMusic();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppController.pauseMusic();
    }

    /**
     * Each screen replaces the container's content and is pushed on the back stack, so back
     * returns to the list.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The popup's play button: the challenge is already selected, so the game menu opens.
     */
    @Override
    public void setOnSubmitListener(String arg) {
        // The argument is not used.
        showFragment(new GameHolder());
    }

    public void showError() {
        Toast.makeText(this, "Facebook zahtjev nije uspio!", Toast.LENGTH_SHORT).show();
    }

    public void getChallengesData() {
        JsonArrayRequest req = new JsonArrayRequest("http://api.example/game/mychallenges?json=on",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Cleared only when a reply arrives, so after a failed request the old
                            // list stays. A JSON error partway through leaves the list partly
                            // filled, and the adapter is not notified.
                            izazovi.clear();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject el = (JSONObject) response.get(i);
                                // Each item needs all nine string fields; a missing one throws
                                // JSONException and ends the loop.
                                izazovi.add(new myChallenge(el.getString("id"), el.getString("tokeni"), el.getString("me"),
                                        el.getString("battle"), el.getString("user"), el.getString("name"),
                                        el.getString("meReady"), el.getString("himReady"), el.getString("date")));
                            }
                            adapterIzazovi.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("A", "Error: " + error.getMessage());
                Toast.makeText(MainPanel.this, "Erros", Toast.LENGTH_SHORT).show();
            }
        });
        // Requests from onResume and from the back stack listener can overlap; each reply clears
        // and refills the list, so the last one to arrive decides its contents.
        MySingleton.getInstance(this).addToRequestQueue(req);
    }
}
