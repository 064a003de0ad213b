/*
 * A dialog that shows the challenge stored as selected in MySingleton: the opponent's name, its
 * battle text and a Facebook profile picture. It also shows action buttons chosen from the two
 * ready flags. Play dismisses the dialog and hands the challenge ID to mListener. Notify opens a
 * Facebook request dialog addressed to the opponent. A long press on remove asks the server to
 * delete the challenge, and repeat posts a new challenge with the same tokens. Server replies come
 * back through the shared Volley queue and are shown as toasts.
 */
package ba.aquarius.kvizolog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.parse.ParseFacebookUtils;

import java.util.HashMap;
import java.util.Map;

public class UserDetailsPopup extends DialogFragment {
    /**
     * Read from the singleton in onCreateView, so the caller has to store the selection there
     * before showing this dialog.
     */
    myChallenge izazov;
    private FragmentActivity myContext;
    /**
     * This field is public so the host can assign it; nothing in this class sets it, yet Play
     * calls it.
     */
    public onSubmitListener mListener;

    @Override
    public void onAttach(Activity activity) {
        myContext=(FragmentActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View rootView = inflater.inflate(R.layout.userpopup, container, false);
        // The selection is read at view creation; a null selection makes the getName call below
        // throw.
        izazov = MySingleton.getInstance(myContext).getSelectedChallenge();
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView rezultat = (TextView) rootView.findViewById(R.id.rezultat);
        NetworkImageView thumbNail = (NetworkImageView) rootView.findViewById(R.id.thumbnail);
        title.setText(izazov.getName());
        // The result line shows getBattle, while the Tokeni value is only used when repeating the
        // challenge.
        rezultat.setText(izazov.getBattle());
       //setting image
        ImageLoader imageLoader = MySingleton.getInstance(myContext).getImageLoader();
        // The picture URL is built from the user id; for example, user 42 gives
        // graph.facebook.com/42/picture at 200 by 200.
        thumbNail.setImageUrl("https://graph.facebook.com/" + izazov.getUser() + "/picture?height=200&type=normal&width=200", imageLoader);
        //checking which buttons to show based on results:
        ImageButton usrChallRemove = (ImageButton) rootView.findViewById(R.id.usrChallRemove);
        ImageButton usrChallPlay = (ImageButton) rootView.findViewById(R.id.usrChallPlay);
        ImageButton usrChallRepeat = (ImageButton) rootView.findViewById(R.id.usrChallRepeat);
        ImageButton usrChallNotify = (ImageButton) rootView.findViewById(R.id.usrChallNotify);
        // All four buttons start hidden, and the checks below reveal only those that fit the
        // flags. A flag pair that matches none of the cases leaves no button shown.
        usrChallRemove.setVisibility(View.GONE);
        usrChallPlay.setVisibility(View.GONE);
        usrChallRepeat.setVisibility(View.GONE);
        usrChallNotify.setVisibility(View.GONE);
        //his ready and me not ready - can play
        if (izazov.getHimReady().contains("1") && izazov.getMeReady().contains("0")){
            usrChallPlay.setVisibility(View.VISIBLE);
        }
        //both not ready
        if (izazov.getHimReady().contains("0") && izazov.getMeReady().contains("0")){
            usrChallPlay.setVisibility(View.VISIBLE);
        }
        //me ready - remind with fb
        if (izazov.getHimReady().contains("0") && izazov.getMeReady().contains("1")){
            usrChallRemove.setVisibility(View.VISIBLE);
            usrChallNotify.setVisibility(View.VISIBLE);
        }
        //both ready
        if (izazov.getHimReady().contains("1") && izazov.getMeReady().contains("1")){
            usrChallRemove.setVisibility(View.VISIBLE);
            usrChallRepeat.setVisibility(View.VISIBLE);
        }

        usrChallNotify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendRequestDialog();
            }
        });

        // A single tap only shows a hint toast. Deletion needs the long press below, which returns
        // true so the press is consumed and no click follows it.
        usrChallRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(myContext, "Pritisnite i držite dugme da bi ste obrisali izazov!", Toast.LENGTH_SHORT).show();
            }
        });

        usrChallRemove.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                removeChallenge();
                return true;
            }
        });
        usrChallRepeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeatChallenge();
            }
        });
        usrChallPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dismiss runs before the callback, so the listener gets the ID while the dialog
                // is already closing.
                dismiss();
                mListener.setOnSubmitListener(izazov.getID());
            }
        });
        return rootView;
    }


    /**
     * Callback contract for the host; its single method receives the challenge ID when Play is
     * tapped.
     */
    public interface onSubmitListener {
        public void setOnSubmitListener(String arg);
    }
    private void sendRequestDialog() {
        Bundle params = new Bundle();
        // "to" is the opponent's Facebook user id, so the request is addressed to that one person.
        // The dialog below uses whichever session is currently active.
        params.putString("to", izazov.getUser());
        params.putString("title", "Kvizolog");
        params.putString("message", " te napominje da odigraš dvoboj!");
        ParseFacebookUtils.getSession();
        WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(getActivity(),
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                // cancelled by the user, nothing to show
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A completed dialog with no request id means the user closed it
                            // without sending anything.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Zahtjev poslan!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .build();
        requestsDialog.show();
    }


    public void removeChallenge(){
        // The challenge ID is appended to the path, and the deletion is requested with a GET.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, "http://quiz-server.example//game/removechallenge/"+izazov.getID(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("Dvoboj je obrisan!")){
                    Toast.makeText(myContext.getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(myContext.getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                }
                // a popup that was closed meanwhile is already off the back stack
                if (isAdded()) getFragmentManager().popBackStack();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog stays on the back stack, so the user can retry.
                Toast.makeText(myContext.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
        MySingleton.getInstance(myContext).addToRequestQueue(stringRequest);
    }

    public void repeatChallenge(){
        //sends a new challenge with the same number of tokens
        StringRequest postRequest = new StringRequest(StringRequest.Method.POST, "http://quiz-server.example/game/createchallenge/user/"+izazov.getUser()+"?json=on", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server's reply is shown as received, and the dialog stays open whether the
                // new challenge succeeded or not.
                Toast.makeText(myContext.getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                Toast.makeText(myContext.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tokeni", izazov.getTokeni());
                return params;
            }
        };

        MySingleton.getInstance(myContext).addToRequestQueue(postRequest);
    }


}
