/*
 * Shows a full-screen, untitled dialog for challenging a player. It shows the player's name and
 * profile picture, and a seek bar sets how many tokens to stake. Before showing it, the caller
 * sets userName, userID, max and mListener. Pressing OK passes the chosen token count to mListener
 * as a string and closes the dialog.
 */
package ba.aquarius.kvizolog.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ba.aquarius.kvizolog.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class NewChallengeDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public String userName = "", myID = "", userID = "", text = "";

    TextView tokeni;
    Button mButton;
    /**
     * Upper bound of the token stake; the seek bar position is scaled against it.
     */
    public int max = 1;
    /**
     * Chosen token count; starts at 1 and is the value sent on submit.
     */
    int proc = 1;
    TextView user;

    public onSubmitListener mListener;

    public interface onSubmitListener {
        void setOnSubmitListener(String arg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // Android requires requestFeature to be called before setContentView, so this order must
        // stay.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.game_new_challenge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        tokeni = (TextView) dialog.findViewById(R.id.tokens);

        NetworkImageView thumbNail = (NetworkImageView) dialog.findViewById(R.id.thumbnail);
        ImageLoader imageLoader = MySingleton.getInstance(getActivity()).getImageLoader();
        // The picture comes from the Facebook Graph API, so userID must be set before the dialog
        // is created.
        thumbNail.setImageUrl("https://graph.facebook.com/" + userID + "/picture?height=200&type=normal&width=200", imageLoader);

        user = (TextView) dialog.findViewById(R.id.user);
        user.setText(userName);

        mButton = (Button) dialog.findViewById(R.id.dialogOk);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mListener must be set, or the click fails on a null reference.
                mListener.setOnSubmitListener(proc + "");
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * The progress value is treated as a percentage of max and rounded. Example: max 50, progress
     * 37 gives 0.37 × 50 = 18.5, which rounds to 19. Progress 0 skips the update, so proc keeps
     * its last value, which is shown again.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress > 0)
            proc = Math.round((progress / 100f) * (max));

        tokeni.setText(proc + "");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
