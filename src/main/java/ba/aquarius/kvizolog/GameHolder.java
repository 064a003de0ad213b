/*
 * Holds the game menu. It resumes AppController music on attach and on resume, and pauses it on
 * pause. Five buttons each start one game activity through a getData method. An image opens an
 * external page, and a close button shrinks on touch through a spring and pops the back stack when
 * released. The selected challenge is read from MySingleton and its ID is shown in a text view.
 * The first time a view is created while AppController.challengeRunning is false, the flag is set
 * and ActivityAsocijacije is started at once.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class GameHolder extends Fragment {

    private FragmentActivity myContext;

    TextView logcat;
    /**
     * Read from MySingleton in onCreateView. Both the ID label and setChallenge's request path
     * depend on it, so the selected challenge must be non-null by then.
     */
    myChallenge izazov;
    Button zatvori;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    /**
     * Scales the close button. The spring is created in onCreateView, before onResume attaches the
     * listener.
     */
    private Spring mScaleSpring;
    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        // Music resumes as soon as the fragment attaches, before any view exists.
        AppController.resumeMusic();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gameholder, container, false);

        Typeface tf = Typeface.createFromAsset(myContext.getAssets(),"fonts/junegull.ttf");

        zatvori = (Button) rootView.findViewById(R.id.btnReklama);
        Button btnAsocijacije = (Button) rootView.findViewById(R.id.btnAsocijacije);
        ImageView btnReklama = (ImageView) rootView.findViewById(R.id.reklama);

        // Opens the page with ACTION_VIEW. startActivity throws ActivityNotFoundException if no
        // installed app handles the link.
        btnReklama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url ="http://bit.ly/1BuRtHz";

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        btnAsocijacije.setTypeface(tf);
        zatvori.setTypeface(tf);

        // The button click and the automatic start below both go through getDataAsocijacije, so
        // both launch the activity with the same flags.
        btnAsocijacije.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataAsocijacije();
            }
        });

        Button btnSpojnice = (Button) rootView.findViewById(R.id.btnSpojnice);
        btnSpojnice.setTypeface(tf);
        btnSpojnice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataSpojnice();
            }
        });

        Button btnMozgalica = (Button) rootView.findViewById(R.id.btnMozgalica);
        btnMozgalica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataMozgalica();
            }
        });
        btnMozgalica.setTypeface(tf);

        Button btnMucniGlavom = (Button) rootView.findViewById(R.id.btnMucniGlavom);
        btnMucniGlavom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataMucniGlavom();
            }
        });
        btnMucniGlavom.setTypeface(tf);


        Button btnZnamJa = (Button) rootView.findViewById(R.id.btnZnamJa);
        btnZnamJa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataZnamJa();
            }
        });
        btnZnamJa.setTypeface(tf);

        //ucitaj challenge
        izazov = MySingleton.getInstance(myContext).getSelectedChallenge();
        logcat = (TextView) rootView.findViewById(R.id.logcat);
        // Shows the challenge ID until setChallenge, if it is called, replaces it with the server
        // reply.
        logcat.setText(izazov.getID());

        // Init Springs
        mScaleSpring = mSpringSystem.createSpring();

        zatvori.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // An end value of 1.0 drives the listener toward a scale of half size while
                    // the close button is held.
                    case MotionEvent.ACTION_DOWN:
                        mScaleSpring.setEndValue(1.0);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Pops the top entry of the host's support fragment back stack. The return
                        // value is discarded, so nothing happens if the stack is empty.
                        FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                        fragmentManager.popBackStack();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mScaleSpring.setEndValue(0);
                        break;
                    default:
                        break;
                }
                // Every event is consumed, so the close button's own click handling is never
                // reached.
                return true;
            }
        });

        //start first challenge
        if(!AppController.challengeRunning){
            // The flag is set before the launch, so later view creations skip the automatic start
            // while the flag stays true.
            AppController.challengeRunning = true;
            getDataAsocijacije();
        }

        return rootView;
    }

    /**
     * Sends a GET request for the current challenge ID on the shared queue from MySingleton. On
     * success the reply body is written into the logcat view; on failure a short toast is shown.
     */
    public void setChallenge(){
        //fetch challenge

        String url = "http://kvizolog.example//game/izazov/" + izazov.getID();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        logcat.setText(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Erros",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        MySingleton.getInstance(myContext).addToRequestQueue(stringRequest);
    }

    /**
     * CLEAR_TOP removes any activities above an existing ActivityAsocijacije in its task. NEW_TASK
     * lets the activity start in a task of its own when needed.
     */
    public void getDataAsocijacije(){
        Intent intent = new Intent(myContext, ActivityAsocijacije.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Each getData method below differs only in the target activity class.
     */
    public void getDataSpojnice(){
        Intent intent = new Intent(myContext, ActivitySpojnice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void getDataMozgalica(){
        Intent intent = new Intent(myContext, ActivityMozgalica.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void getDataZnamJa(){
        Intent intent = new Intent(myContext, ActivityZnamJa.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void getDataMucniGlavom(){
        Intent intent = new Intent(myContext, ActivityMucniGlavom.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private class ExampleSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {


            // Spring value 0 gives scale 1 and value 1 gives scale 0.5; a value of 0.25 gives a
            // scale of 0.875.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            zatvori.setScaleX(mappedValue);
            zatvori.setScaleY(mappedValue);

        }
    }
    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener stops scale updates while the fragment is not resumed; onResume
        // adds it back.
        mScaleSpring.removeListener(mSpringListener);
        AppController.pauseMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScaleSpring.addListener(mSpringListener);
        AppController.resumeMusic();
    }
}
