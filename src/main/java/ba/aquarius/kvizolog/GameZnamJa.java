/*
 * Runs a "znam ja" round. It reads the selected challenge from MySingleton and shows that user's
 * Facebook picture and name. It then fetches a JSON array of questions with a GET request while a
 * progress dialog is shown. Once the array arrives, createPage puts a GameZnamJaSlide for index
 * PAGES_CURRENT into frameHolder. Each call to nextPage moves to the following question. The
 * questions, the page count and the current index are kept in fields shared by the request
 * callback, createPage, nextPage and the pager adapter.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

import org.json.JSONArray;
import org.json.JSONException;

public class GameZnamJa extends Fragment {
    /**
     * This is the number of questions in the fetched array. It stays 0 until the response has been
     * parsed.
     */
    private int PAGES = 0;
    /**
     * This is the index into podaci of the question on screen. It starts at 0 and only nextPage
     * changes it.
     */
    public int PAGES_CURRENT = 0;
    private FragmentActivity myContext;
    private ProgressDialog progress;
    /**
     * This holds the parsed question array, one JSON object per slide, and is null until the
     * response arrives.
     */
    JSONArray podaci;
    StringRequest getData;
    public FrameLayout frameHolder;
    private PagerAdapter mPagerAdapter;
    myChallenge izazov;

    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
        // The dialog is built in onAttach so that it exists when onCreateView shows it.
        progress = new ProgressDialog(myContext);
        progress.setMessage("Učitavanje podataka");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_znamja, container, false);

        izazov = MySingleton.getInstance(myContext).getSelectedChallenge();

        NetworkImageView thumbNail = (NetworkImageView) rootView.findViewById(R.id.thumbnail);
        TextView user = (TextView) rootView.findViewById(R.id.user);
        ImageLoader imageLoader = MySingleton.getInstance(myContext).getImageLoader();
        // The picture is fetched from the Graph API by the challenger's user id, at a size of 200
        // by 200.
        thumbNail.setImageUrl("https://graph.facebook.com/" + izazov.getUser() + "/picture?height=200&type=normal&width=200", imageLoader);
        user.setText(izazov.getName());

        frameHolder = (FrameLayout) rootView.findViewById(R.id.frameHolder);
        // The request is asynchronous, and either of its listeners closes the dialog shown on the
        // next line.
        getStartData();
        progress.show();

        return rootView;
    }

    public void getStartData() {
        // The request is kept in a field so that onDestroy can cancel it.
        getData = new StringRequest(Request.Method.GET, "http://api.example//game/check/znamja/?check=get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            podaci = new JSONArray(response);
                            // PAGES records how many questions were returned, for example 5 for a
                            // five-element array.
                            PAGES = podaci.length();
                            // The first page uses PAGES_CURRENT, which is 0 on a fresh fragment.
                            createPage();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The Toast uses the application context.
                            Toast.makeText(myContext.getApplicationContext(), "Erros", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is closed whether or not parsing succeeded.
                        progress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(myContext.getApplicationContext(), "Erros", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });

        MySingleton.getInstance(myContext).addToRequestQueue(getData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a reply that comes after the round has closed has no screen to show
        getData.cancel();
    }

    /**
     * This builds a new slide from the current question and replaces whatever the frame showed.
     */
    private void createPage(){
        try {
            Fragment element = new GameZnamJaSlide();
            Bundle arg = new Bundle();
            // JSONArray.get throws a JSONException when the index is past the end. The exception
            // is caught below, so no new slide is shown and the previous one stays.
            arg.putString("podaci", podaci.get(PAGES_CURRENT).toString());
            element.setArguments(arg);

            FragmentTransaction ft = myContext.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frameHolder, element);
            // The response can arrive after the activity has saved its state, and a plain commit
            // would throw at that point.
            ft.commitAllowingStateLoss();

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * There is no bounds check here. With 5 questions, the fifth call moves the index to 5, and
     * createPage then catches the out-of-range exception.
     */
    public void nextPage(){
        PAGES_CURRENT++;
        createPage();
    }

    /**
     * This adapter builds one slide per position from the same podaci array. Its count follows
     * PAGES.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // If the JSON lookup fails, the fragment may be returned without arguments.
            Fragment element = null;
            try {
                element = new GameZnamJaSlide();
                Bundle arg = new Bundle();
                arg.putString("podaci", podaci.get(position).toString());
                element.setArguments(arg);

            }catch(JSONException e){
                e.printStackTrace();
            }

            return element;
        }

        @Override
        public int getCount() {
            return PAGES;
        }
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // This is the action string that GameZnamJaFinal broadcasts when its button is
            // released.
            if (action != null && action.equals("WHATEVER_ACTION")) {
            }
        }
    };
}
