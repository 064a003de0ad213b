/*
 * Inflates a screen with a title and one button, calls AppController.playFinal() and applies the
 * junegull font to both views. A Rebound spring shrinks the button while it is held. Releasing the
 * button starts ActivitySpojnice and finishes the host when the host is an ActivityAsocijacije.
 * The spring listener is attached in onResume and removed in onPause, so the button only scales
 * while the fragment is resumed.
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

public class GameAsocijacijeFinal extends Fragment {

    /**
     * Host activity, set in onAttach; the cast throws ClassCastException if the host is not a
     * FragmentActivity.
     */
    private FragmentActivity myContext;
    Button btn;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    /**
     * Created in onCreateView, which runs before onResume, so the spring exists when the listener
     * is attached.
     */
    private Spring mScaleSpring;
    ViewGroup rootView;


    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup)
                inflater.inflate(R.layout.game_asocijacije_final, container, false);
        AppController.playFinal();

        // The font is loaded from the assets again each time the view is created.
        Typeface tf = Typeface.createFromAsset(myContext.getAssets(),"fonts/junegull.ttf");
        TextView tv1 = (TextView) rootView.findViewById(R.id.title);
        btn = (Button) rootView.findViewById(R.id.btnNextGame);

        tv1.setTypeface(tf);
        btn.setTypeface(tf);

        // Init Springs
        mScaleSpring = mSpringSystem.createSpring();

        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // An end value of 1.0 drives the listener toward a scale of 0.5, which is the
                    // pressed look.
                    case MotionEvent.ACTION_DOWN:
                        mScaleSpring.setEndValue(1.0);
                        break;
                    // There is no break here, so the release falls into ACTION_CANCEL and the
                    // spring returns to 0, which is full size.
                    case MotionEvent.ACTION_UP:
                        Intent intent = new Intent(myContext, ActivitySpojnice.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The host is finished only when it is ActivityAsocijacije; any other host
                        // stays on the stack.
                        if (myContext instanceof ActivityAsocijacije) {
                            myContext.finish();
                        }
                    case MotionEvent.ACTION_CANCEL:
                        mScaleSpring.setEndValue(0);
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch event, so the button's own click handling
                // never runs.
                return true;
            }
        });

        return rootView;
    }

    private class ExampleSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {


            // This maps spring value 0 to 1 onto scale 1 to 0.5; for example, a value of 0.5 gives
            // a scale of 0.75.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            btn.setScaleX(mappedValue);
            btn.setScaleY(mappedValue);

        }
    }

    private final ExampleSpringListener mSpringListener = new ExampleSpringListener();

    @Override
    public void onPause() {
        super.onPause();
        mScaleSpring.removeListener(mSpringListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScaleSpring.addListener(mSpringListener);
    }

}
