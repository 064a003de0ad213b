/*
 * Adapts a list of challenges to rows that show each one's profile picture and name. The list is
 * kept by reference, so the owner's changes appear after notifyDataSetChanged. The constructor
 * chooses the row layout, so subclasses can supply their own row, as long as it keeps thumbnail
 * and name views.
 */
package ba.aquarius.kvizolog.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ba.aquarius.kvizolog.R;
import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * A row a player: the picture and the name. The fragment fills the list and then calls
 * notifyDataSetChanged.
 */
public class PossibleChallengesAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<myChallenge> izazovi;
    private final ImageLoader imageLoader;
    private final int layout;

    public PossibleChallengesAdapter(Activity activity, List<myChallenge> izazovi) {
        this(activity, izazovi, R.layout.possible_challenges_row);
    }

    /**
     * Protected so that subclasses can pass a row layout; the public constructor uses
     * possible_challenges_row.
     */
    protected PossibleChallengesAdapter(Activity activity, List<myChallenge> izazovi, int layout) {
        this.inflater = activity.getLayoutInflater();
        this.izazovi = izazovi;
        this.imageLoader = MySingleton.getInstance(activity).getImageLoader();
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return izazovi.size();
    }

    @Override
    public myChallenge getItem(int position) {
        return izazovi.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is none to recycle; every field is set again below, so no
        // data from the recycled row remains.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        myChallenge izazov = getItem(position);

        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        thumbNail.setImageUrl("https://graph.facebook.com/" + izazov.getUser() + "/picture?height=200&type=normal&width=200", imageLoader);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(izazov.getName());

        return convertView;
    }
}
