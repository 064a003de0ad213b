/*
 * Shows the end screen of the "mucni glavom" round. It plays the final sound and sets a custom
 * font on the title and on the button, and a Rebound spring shrinks the button while it is held.
 * Pressing down drives the spring to 1, which the listener turns into a scale of 0.5. Releasing
 * starts ActivityZnamJa with new-task and clear-top flags, closes the host if it is an
 * ActivityMucniGlavom, and then runs on into the cancel case, which sends the spring back to 0.
 * The listener is only attached between onResume and onPause.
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

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

public class GameMucniGlavomFinal extends Fragment {
    ViewGroup rootView;
    Button btn;
    private FragmentActivity myContext;
    /**
     * Each fragment instance has its own spring system, and the one spring in it is created in
     * onCreateView.
     */
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private Spring mScaleSpring;
    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();
    /**
     * The cast fails with a ClassCastException if the host is not a FragmentActivity. The stored
     * reference is used later for assets, intents and finishing.
     */
    public void onAttach(Activity activity) {
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.game_mucniglavom_final, container, false);
        AppController.playFinal();
        Typeface tf = Typeface.createFromAsset(myContext.getAssets(), "fonts/junegull.ttf");
        TextView tv1 = (TextView)rootView.findViewById(R.id.title);
        btn = (Button)rootView.findViewById(R.id.btnNextGame);

        tv1.setTypeface(tf);
        btn.setTypeface(tf);

        // The spring must exist before onResume adds the listener. In the fragment lifecycle,
        // onCreateView runs before onResume.
        mScaleSpring = mSpringSystem.createSpring();
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handle touch event actions
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // An end value of 1 maps to a scale of 0.5, so the button shrinks to half
                        // size while pressed.
                        mScaleSpring.setEndValue(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP has no break, so after navigating it continues into
                        // ACTION_CANCEL and the spring is reset.
                        Intent intent = new Intent(myContext, ActivityZnamJa.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // The host is closed only when it is the activity of this round. Any other
                        // host stays open underneath.
                        if(myContext instanceof ActivityMucniGlavom) {
                            myContext.finish();
                        }
                    case MotionEvent.ACTION_CANCEL:
                        mScaleSpring.setEndValue(0);
                        break;
                }
                // Returning true consumes every event, so after ACTION_DOWN the button also
                // receives the matching UP or CANCEL.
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
            // The spring value 0..1 is mapped linearly onto a scale of 1..0.5, so a value of 0.5
            // gives a scale of 0.75.
            float scale = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, 1, 0.5);
            btn.setScaleX(scale);
            btn.setScaleY(scale);
        }
    }
}
