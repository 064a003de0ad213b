/*
 * Shows the end screen of the "znam ja" round. When the view is created, it sends a GET to the
 * finish endpoint and shows a toast only if that request fails; the response body is ignored. It
 * plays the final sound, applies the custom font and animates the next-game button with a Rebound
 * spring, which scales the button to half size while pressed. On release inside an ActivityZnamJa
 * host, it broadcasts "WHATEVER_ACTION" and finishes the host. The spring listener is attached in
 * onResume and detached in onPause.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class GameZnamJaFinal extends Fragment {
    ViewGroup rootView;
    Button btn;
    /**
     * This is the host activity, cast in onAttach. It serves as the context for the request queue,
     * the assets and the toasts.
     */
    private FragmentActivity me;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private Spring mScaleSpring;
    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();

    public void onAttach(Activity activity) {
        me=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.game_znamja_final, container, false);
        // The request is queued every time onCreateView runs, so rebuilding the view sends the
        // finish call again.
        StringRequest zavrsiRequest = new StringRequest(Request.Method.GET, "http://api.example/game/zavrsi/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast is the only error feedback, and the screen stays usable
                        // whether or not the call succeeded.
                        Toast.makeText(me, "Erros", Toast.LENGTH_SHORT).show();
                    }
                });

        MySingleton.getInstance(me).addToRequestQueue(zavrsiRequest);

        AppController.playFinal();
        Typeface tf = Typeface.createFromAsset(me.getAssets(), "fonts/junegull.ttf");
        TextView tv1 = (TextView)rootView.findViewById(R.id.title);
        btn = (Button)rootView.findViewById(R.id.btnNextGame);

        tv1.setTypeface(tf);
        btn.setTypeface(tf);

        // The spring is created here because onResume, which runs later, attaches the listener to
        // it.
        mScaleSpring = mSpringSystem.createSpring();
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handle touch event actions
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // An end value of 1 moves the button toward half size.
                        mScaleSpring.setEndValue(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only an ActivityZnamJa host is sent the broadcast and finished. Under
                        // any other host, release only resets the spring.
                        if(me instanceof ActivityZnamJa) {
                            // The broadcast goes out before finish, using the same action string
                            // that GameZnamJa's receiver checks for.
                            me.sendBroadcast(new Intent().setAction("WHATEVER_ACTION"));
                            me.finish();
                        }

                    // ACTION_UP has no break and continues into this case, so the spring target
                    // returns to 0 after every release.
                    case MotionEvent.ACTION_CANCEL:
                        mScaleSpring.setEndValue(0);
                        break;
                }
                // Consuming every event keeps the release and cancel events coming to this
                // listener after a press.
                return true;
            }
        });

        return  rootView;
    }

    public void onPause() {
        super.onPause();
        mScaleSpring.removeListener(mSpringListener);
    }

    public void onResume() {
        super.onResume();
        mScaleSpring.addListener(mSpringListener);
    }

    private class ExampleSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {

            double value = spring.getCurrentValue();
            // A spring value of 0 keeps full size and a value of 1 gives half size, so 0.4 gives a
            // scale of 0.8.
            float scale = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, 0.5);
            btn.setScaleX(scale);
            btn.setScaleY(scale);
        }
    }
}
