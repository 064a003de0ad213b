package ba.aquarius.kvizolog.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.aquarius.kvizolog.R;
import ba.aquarius.kvizolog.model.myChallenge;

import java.util.List;

/**
 * A row a player: the picture, the name and the score, which the fragments keep in tokeni.
 */
public class WinnersAdapter extends PossibleChallengesAdapter {

    public WinnersAdapter(Activity activity, List<myChallenge> izazovi) {
        super(activity, izazovi, R.layout.winners_row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView score = (TextView) row.findViewById(R.id.score);
        score.setText(getItem(position).getTokeni());
        return row;
    }
}
