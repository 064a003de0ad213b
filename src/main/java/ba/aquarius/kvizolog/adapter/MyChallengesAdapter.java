/*
 * Reuses the base adapter's row building with the my_challenges_row layout and adds the
 * challenge's status text, so that layout needs a status view besides the thumbnail and name.
 */
package ba.aquarius.kvizolog.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.aquarius.kvizolog.R;
import ba.aquarius.kvizolog.model.myChallenge;

import java.util.List;

/**
 * A row a challenge of the player: the opponent's picture and name, and the challenge's status.
 */
public class MyChallengesAdapter extends PossibleChallengesAdapter {

    public MyChallengesAdapter(Activity activity, List<myChallenge> izazovi) {
        super(activity, izazovi, R.layout.my_challenges_row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView status = (TextView) row.findViewById(R.id.status);
        status.setText(getItem(position).getStatus());
        return row;
    }
}
