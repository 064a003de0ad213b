/*
 * Runs one round of an association puzzle against a quiz server: columns A to D of four hidden
 * fields each, a solution per column and a final solution. onClick routes on the clicked button's
 * text: a two-character field label opens that field with a POST, while a column or "???" button
 * stores a path and a column key in fields and opens NoticeDialogFragment, whose submission comes
 * back through setOnSubmitListener. That handler posts the typed answer, counts wrong guesses per
 * column, and reveals a column or the whole board before scheduling gameFinish. The shared Handler
 * carries those delayed calls, and onPause clears it.
 */
package ba.aquarius.kvizolog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ba.aquarius.kvizolog.model.myChallenge;
import ba.aquarius.kvizolog.utils.MySingleton;
import ba.aquarius.kvizolog.utils.NoticeDialogFragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAsocijacije extends FragmentActivity implements NoticeDialogFragment.onSubmitListener {
    LinearLayout imageHolder;
    /**
     * Becomes true once the final solution is accepted; together with greskaKonacno reaching zero
     * it gates the full reveal and the return to the finish screen in onResume.
     */
    private Boolean pokaziSve = false;
    private Context me;
    /**
     * Relative server path chosen in onClick and read later by setOnSubmitListener; while still
     * empty, the answer is posted to the bare server root.
     */
    private String URL = "";
    /**
     * Column key of the pending answer ("A" to "D", or whatever the final button's tag holds); it
     * also names the JSON object read from the response. Local variables in onClick and
     * setOnSubmitListener shadow it, which is why those spots write
     * ActivityAsocijacije.this.kolona.
     */
    private String kolona = "";
    private View kolonaBtn;
    /**
     * Wrong-guess counters, one per column plus the final, each starting at 4. A failed answer
     * takes one off, so after four failures in column A greskaA is 0 and the column is revealed
     * with the error background.
     */
    private int greskaA=4;
    private int greskaB=4;
    private int greskaC=4;
    private int greskaD=4;
    private int greskaKonacno=4;
    
    Button konacno;
    Button konacnoA;
    Button konacnoB;
    Button konacnoC;
    Button konacnoD;
    TextView score;
    myChallenge izazov;
    ImageLoader imageLoader;
    /**
     * Static, so the last back-press time outlives this activity instance and is shared by every
     * instance.
     */
    private static long back_pressed;

	private ProgressDialog progress;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.me = this;
        
		// createInstance must run before CookieSyncManager.getInstance(), which fails without it.
		CookieSyncManager.createInstance(this);    
        CookieManager.getInstance().setAcceptCookie(true); 
        CookieSyncManager.getInstance().sync();
        
        // Initialize the Facebook SDK
        ParseFacebookUtils.initialize(getResources().getString(R.string.app_id));
        
        setContentView(R.layout.game_asocijacije);
        
        progress = new ProgressDialog(this);
		progress.setMessage("Priprema podataka...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        progress.setIndeterminate(true);

        this.konacnoA = (Button) this.findViewById(R.id.Akonacno);
        this.konacnoB = (Button) this.findViewById(R.id.Bkonacno);
        this.konacnoC = (Button) this.findViewById(R.id.Ckonacno);
        this.konacnoD = (Button) this.findViewById(R.id.Dkonacno);
        this.konacno = (Button) this.findViewById(R.id.konacno);
        
        // The challenge picked elsewhere and held by the singleton supplies the opponent's id and
        // name here, and the challenge ID sent with each field request.
        this.izazov = MySingleton.getInstance(me).getSelectedChallenge();
        
        NetworkImageView thumbNail = (NetworkImageView) findViewById(R.id.thumbnail);
		this.imageHolder =  (LinearLayout) findViewById(R.id.imageHolder);
        TextView user = (TextView) findViewById(R.id.user);
        this.score = (TextView) findViewById(R.id.score);
        
        this.score.setText(MySingleton.getInstance(me).getScore());
        
        imageLoader = MySingleton.getInstance(me).getImageLoader();
        // Loads the challenge user's 200x200 Facebook Graph profile picture through the shared
        // Volley ImageLoader.
        thumbNail.setImageUrl("https://graph.facebook.com/"+this.izazov.getUser()+"/picture?height=200&type=normal&width=200", imageLoader);
        user.setText(this.izazov.getName());
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	this.progress.hide();
    	ParseUser.getCurrentUser();
    	
    	// the final screen that onPause held back follows once the round is back
    	if ((pokaziSve || greskaKonacno<=0) && getSupportFragmentManager().findFragmentById(R.id.frameHolder) == null){
    		handler.postDelayed(new Runnable() {
    			public void run() {
    				ActivityAsocijacije.this.gameFinish();
    			}
    		}, 1000);
    	}
    	
    	AppController.resumeMusic();
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	// A null token removes every pending post, including a delayed gameFinish, so its fragment
    	// commit cannot run after the activity's state is saved.
    	handler.removeCallbacksAndMessages(null);
    	  	
    	AppController.pauseMusic();
    	
    	progress.dismiss();
    }
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread
     * where the views can be touched.
     */
    final Handler handler = new Handler();
    
    /**
     * Chooses the action from the button text length: 2 opens one field, 1 starts a
     * column-solution answer, and "???" starts the final answer. The text is only rewritten in the
     * asynchronous response, so at most one branch matches per click.
     */
    public void onClick(View v) {
    	 final Button btn = (Button) v;
    	 
    	 // Field buttons carry a label like "B3": the first character is the column and the second
    	 // is the index sent to the server.
    	 if (btn.getText().length()==2){
 	    	// Disabled at once so repeated taps cannot send duplicate requests; the error listener
 	    	// re-enables it.
 	    	v.setEnabled(false);
 	    	Animation animBtn = AnimationUtils.loadAnimation(me, R.anim.anim_scale_out);
		
	 	    btn.startAnimation(animBtn);
			// This local Character shadows the String field of the same name, so the comparisons
			// below use char literals.
			final Character kolona = btn.getText().charAt(0);
			final Character index = btn.getText().charAt(1);
	          
	        StringRequest postRequest = new StringRequest(Method.POST, "http://quiz-server.example/game/check/asocijacije",
	    		new Response.Listener<String>()
	    	    {
	    	        @Override
	    	        public void onResponse(String response) {
	    	        	// Once any field has been opened, the final button and the solution button
	    	        	// of that field's column are enabled.
	    	        	ActivityAsocijacije.this.konacno.setEnabled(true);
	       	        	if (kolona.equals('A')){
	    	        		ActivityAsocijacije.this.konacnoA.setEnabled(true);
	    	        	}
	    	        	if (kolona.equals('B')){
	    	        		ActivityAsocijacije.this.konacnoB.setEnabled(true);
	    	        	}
	    	        	if (kolona.equals('C')){
	    	        		ActivityAsocijacije.this.konacnoC.setEnabled(true);
	    	        	}
	    	        	if (kolona.equals('D')){
	    	        		ActivityAsocijacije.this.konacnoD.setEnabled(true);
	    	        	}
	    	        	
	    	        	//JSON Parsiranje
	    	        	JSONObject response_obj;
	    	        	try {
	    	        		response_obj = new JSONObject(response);
	    	        		Log.d("Response",response_obj.getString("odgovor"));
	    	        		
	    	        		if (response_obj.has("score")){
	    	        			// The score is stored in the singleton before updateScore runs,
	    	        			// because updateScore reads it back from there rather than from
	    	        			// its argument.
	    	        			MySingleton.getInstance(me).setScore(response_obj.get("score").toString());
	    	        			updateScore(response_obj.getString("score"));
	    	        		}
	    	        		
	    	        		// The server's "odgovor" value replaces the field label with the
	    	        		// revealed word.
	    	        		btn.setText(response_obj.getString("odgovor"));
	    	        		btn.setBackgroundResource(R.drawable.bg_asocijacije_click_open);
	    	        		AppController.playTap();
	    	        		
	    	        		
	    	        	} catch (JSONException e) {
							e.printStackTrace();
						}
	    	        }
				},
	    	    new Response.ErrorListener()
	    	    {
	    	        @Override
	    	        public void onErrorResponse(VolleyError error) {
	    	        	// Re-enabling lets the player tap the field again after a network failure;
	    	        	// the scale-out animation has already played.
	    	        	btn.setEnabled(true);
	    	        }
	    	    }
	    	    )
	        {
	            @Override
	            protected Map<String, String> getParams()
	            {
	                Map<String, String>  params = new HashMap<String, String>();
	                params.put("get", "polje");
	                params.put("kolona", kolona + "");
	                params.put("index", index + "");
	                // Form parameters for the field lookup; for "B3" these are kolona=B, index=3
	                // plus the challenge ID.
	                params.put("challenge", ActivityAsocijacije.this.izazov.getID());
	
	                return params;
	            }
	        };
	        // Volley delivers the response on the main thread, so the listeners above may update
	        // views directly.
	        MySingleton.getInstance(this).addToRequestQueue(postRequest);
    	 }
        
        if (btn.getText().length()==1){
        	// For a column-solution button the tag supplies both the path segment and the column
        	// key, for example "game/check/asocijacije/odgovor/A/" with kolona "A".
        	URL = "game/check/asocijacije/odgovor/" + btn.getTag().toString()+"/";
        	this.kolonaBtn = btn;
        	kolona = btn.getTag().toString();
        	// The request itself is sent only after the dialog hands back the typed answer through
        	// setOnSubmitListener.
        	showNoticeDialog();
        }
        
        // The final answer uses its own path; the tag becomes kolona, and the "konacno" handling
        // later runs only if that tag equals "konacno".
        if (btn.getText().length()==3 && btn.getText().equals("???")){
        	URL = "game/check/asocijacije/konacno/";
        	this.kolonaBtn = btn;
        	kolona = btn.getTag().toString();
        	showNoticeDialog();
        }
    }
    
    /**
     * The bodovi argument is ignored: the label always shows the score already stored in the
     * singleton.
     */
    public void updateScore(String bodovi){
    	this.score.setText(MySingleton.getInstance(me).getScore());
    }
	 
	 public void showNoticeDialog() {
        // Create an instance of the dialog fragment and show it
		NoticeDialogFragment dialog = new NoticeDialogFragment();
		// Registering this activity as listener is what routes the dialog's submission into
		// setOnSubmitListener.
		dialog.mListener = this;
	    dialog.show(getSupportFragmentManager(), "");
	 }
	 
	@Override
	public void setOnSubmitListener(String arg) {
		
		StringRequest postRequest = new StringRequest(Method.POST, "http://quiz-server.example/"+URL,
	    		new Response.Listener<String>()
	    	    {
	    	        @Override
	    	        public void onResponse(String response) {
	    	        	    	
	    	        	//JSON Parsiranje
	    	        	JSONObject response_obj;
	    	        	try {
	    	        		response_obj = new JSONObject(response);
	    	        		
		    	    	    if (response_obj.has("score")){
		    	    	    	MySingleton.getInstance(me).setScore(response_obj.get("score").toString());
		    	    	    	updateScore(response_obj.getString("score"));
		    	    	    }
		    	    	    
		    	    	    // A failed answer counts against only the column being answered; the
		    	    	    // final's counter decreases only when kolona equals "konacno".
		    	    	    if (response_obj.has("fail")){
		    	    	    	if (response_obj.getBoolean("fail")){
		    	    	    		
				    	        	if (kolona.equals("A")){
				    	        		greskaA--;
				        	        }
				        	        if (kolona.equals("B")){
				        	        	greskaB--;
				        	        }
				        	        if (kolona.equals("C")){
				        	        	greskaC--;
				        	        }
				        	        if (kolona.equals("D")){
				        	        	greskaD--;
				        	        }
				        	        if (kolona.equals("konacno")){
				        	        	greskaKonacno--;
				        	        }

		    	    	    		AppController.playFail();
		    	    	    	}
		    	    	    }
		    	    	    
		    	    	    // An accepted answer locks the clicked solution button and shows the
		    	    	    // correct word on it.
		    	    	    if (response_obj.has("odgovor")) {
		    	    	    	ActivityAsocijacije.this.kolonaBtn.setEnabled(false);
		    	    	    	AppController.playOk();
		        	        	((Button)ActivityAsocijacije.this.kolonaBtn).setText(response_obj.getString("odgovor"));
		        	        	Animation animBtn = AnimationUtils.loadAnimation(me, R.anim.anim_scale_out);
		        		
		        	        	ActivityAsocijacije.this.kolonaBtn.startAnimation(animBtn);
		    	    	    }
		    	    	    
		    	    	    // A column is revealed either when it was solved or when its counter
		    	    	    // has just reached exactly zero; the counter comparison uses == 0,
		    	    	    // while the final uses <= 0.
		    	    	    if (response_obj.has("odgovor") || (greskaA==0 && kolona.equals("A")) ||
		    	    	    		(greskaB==0 && kolona.equals("B")) || (greskaC==0 && kolona.equals("C")) || (greskaD==0 && kolona.equals("D"))){
		    	    	    	
		    	        	    // The response carries one object per column, keyed by the column
		    	        	    // letter, holding "odgovor" and the field words "p1" to "p4".
		    	        	    JSONObject kolona = response_obj.getJSONObject(ActivityAsocijacije.this.kolona);
		    	        	    
		    	        	    Button btn1 = null;
		    	        	    Button btn2 = null;
		    	        	    Button btn3 = null;
		    	        	    Button btn4 = null;
		        	        	if (ActivityAsocijacije.this.kolona.equals("A")){
		        	        		btn1 = (Button) findViewById(R.id.A1);
			       	        		btn2 = (Button) findViewById(R.id.A2);
			    	        		btn3 = (Button) findViewById(R.id.A3);
			    	        		btn4 = (Button) findViewById(R.id.A4);
		        	        		ActivityAsocijacije.this.konacnoA.setText(kolona.getString("odgovor"));
		        	        		ActivityAsocijacije.this.konacnoA.setEnabled(false);
		        	        		ActivityAsocijacije.this.konacnoA.setBackgroundResource(R.drawable.bg_asocijacije_true);
		        	        		
		        	        		// A solved column keeps the "true" background; a column opened
		        	        		// because its guesses ran out is repainted with the error
		        	        		// background.
		        	        		if (greskaA==0){
		        	        			ActivityAsocijacije.this.konacnoA.setBackgroundResource(R.drawable.bg_asocijacije_error);
		        	        		}
		        	        		
		        	        		ActivityAsocijacije.this.konacnoA.setTextColor(getResources().getColor(R.color.white));
		        	        	}
		        	        	if (ActivityAsocijacije.this.kolona.equals("B")){
		        	        		btn1 = (Button) findViewById(R.id.B1);
			       	        		btn2 = (Button) findViewById(R.id.B2);
			    	        		btn3 = (Button) findViewById(R.id.B3);
			    	        		btn4 = (Button) findViewById(R.id.B4);
		        	        		ActivityAsocijacije.this.konacnoB.setText(kolona.getString("odgovor"));
		        	        		ActivityAsocijacije.this.konacnoB.setEnabled(false);
		        	        		ActivityAsocijacije.this.konacnoB.setBackgroundResource(R.drawable.bg_asocijacije_true);
		        	        		
		        	        		if (greskaB==0){
		        	        			ActivityAsocijacije.this.konacnoB.setBackgroundResource(R.drawable.bg_asocijacije_error);
		        	        		}

		        	        		ActivityAsocijacije.this.konacnoB.setTextColor(getResources().getColor(R.color.white));
		        	        	}
		        	        	if (ActivityAsocijacije.this.kolona.equals("C")){
		        	        		btn1 = (Button) findViewById(R.id.C1);
			       	        		btn2 = (Button) findViewById(R.id.C2);
			    	        		btn3 = (Button) findViewById(R.id.C3);
			    	        		btn4 = (Button) findViewById(R.id.C4);
		        	        		ActivityAsocijacije.this.konacnoC.setText(kolona.getString("odgovor"));
		        	        		ActivityAsocijacije.this.konacnoC.setEnabled(false);
		        	        		ActivityAsocijacije.this.konacnoC.setBackgroundResource(R.drawable.bg_asocijacije_true);
		        	        		
		        	        		if (greskaC==0){
		        	        			ActivityAsocijacije.this.konacnoC.setBackgroundResource(R.drawable.bg_asocijacije_error);
		        	        		}
		        	        		
		        	        		ActivityAsocijacije.this.konacnoC.setTextColor(getResources().getColor(R.color.white));
		        	        	}
		        	        	if (ActivityAsocijacije.this.kolona.equals("D")){
		        	        		btn1 = (Button) findViewById(R.id.D1);
			       	        		btn2 = (Button) findViewById(R.id.D2);
			    	        		btn3 = (Button) findViewById(R.id.D3);
			    	        		btn4 = (Button) findViewById(R.id.D4);
		        	        		ActivityAsocijacije.this.konacnoD.setText(kolona.getString("odgovor"));
		        	        		ActivityAsocijacije.this.konacnoD.setEnabled(false);
		        	        		ActivityAsocijacije.this.konacnoD.setBackgroundResource(R.drawable.bg_asocijacije_true);
		        	        		
		        	        		if (greskaD==0){
		        	        			ActivityAsocijacije.this.konacnoD.setBackgroundResource(R.drawable.bg_asocijacije_error);
		        	        		}
		        	        		
		        	        		ActivityAsocijacije.this.konacnoD.setTextColor(getResources().getColor(R.color.white));
		        	        	}		        	        		
		        	        	// Every field in the revealed column is disabled and filled,
		        	        	// including fields the player never opened.
		        	        	btn1.setEnabled(false);
		        	        	btn2.setEnabled(false);
		        	        	btn3.setEnabled(false);
		        	        	btn4.setEnabled(false);
		        	        	
		        	        	btn1.setText(kolona.getString("p1"));
		        	        	btn2.setText(kolona.getString("p2"));
		        	        	btn3.setText(kolona.getString("p3"));
		        	        	btn4.setText(kolona.getString("p4"));
		    	    	    	
		        	        }
		    	    	    
		    	    	    if (ActivityAsocijacije.this.kolona.equals("konacno")){
		    	    	    	

			    	    	    // Once the final guesses are used up, the final button turns red
			    	    	    // even if the server sends no full board in this response.
			    	    	    if (greskaKonacno<=0){
			    	    	    	ActivityAsocijacije.this.konacno.setBackgroundResource(R.drawable.bg_asocijacije_error);
			    	    	    	ActivityAsocijacije.this.konacno.setTextColor(getResources().getColor(R.color.white));
			    	    	    }
		    	    	    	
			    	    	    // The final counts as solved when "fail" is absent or false; only
			    	    	    // then is pokaziSve set, which enables the full reveal below and
			    	    	    // in later responses.
			    	    	    if (!response_obj.has("fail") || !response_obj.getBoolean("fail")){
			    	    	    		AppController.playOk();
							        	ActivityAsocijacije.this.konacno.setEnabled(false);
							        	ActivityAsocijacije.this.pokaziSve = true;
							        	
							        	if (response_obj.has("sve")){
							        		JSONObject sve = response_obj.getJSONObject("sve");
							        		ActivityAsocijacije.this.konacno.setText(sve.getString("odgovor"));
			        	        			Animation animBtn = AnimationUtils.loadAnimation(me, R.anim.anim_scale_out);
			        		
			        	        			ActivityAsocijacije.this.konacno.startAnimation(animBtn);
			        	        		}
			    	    	    }
		    	    	    }
			    	    	    
			    	    	    
			    	    	    // Runs for any answer, not only the final, whenever the game is
			    	    	    // over (solved or out of final guesses) and the response includes
			    	    	    // the "sve" board.
			    	    	    if ((pokaziSve || greskaKonacno<=0) && response_obj.has("sve")){
			    	    	    	JSONObject sve = response_obj.getJSONObject("sve");
			    	    	    	ActivityAsocijacije.this.konacno.setText(sve.getString("odgovor"));
			    	    	    	ActivityAsocijacije.this.konacno.setBackgroundResource(R.drawable.bg_asocijacije_true);
			    	    	    	
			    	    	    	if (greskaKonacno<=0){
			    	    	    		ActivityAsocijacije.this.konacno.setBackgroundResource(R.drawable.bg_asocijacije_error);
			    	    	    	}
			    	    	    	
			    	    	    	ActivityAsocijacije.this.konacno.setTextColor(getResources().getColor(R.color.white));
			    	    	    	Animation animBtn = AnimationUtils.loadAnimation(me, R.anim.anim_scale_out);
			    		
			    	    	    	ActivityAsocijacije.this.konacno.startAnimation(animBtn);
			    	    	    	
			    	    	    	
			    	    	    	// The full board holds one object per column, each with the
			    	    	    	// same "odgovor" and "p1" to "p4" keys as a single-column
			    	    	    	// reveal, and all four are written and locked.
			    	    	    	JSONObject _kolona = sve.getJSONObject("A");
					    	    	    
					    	    	Button btn1 = (Button) findViewById(R.id.A1);
					        		Button btn2 = (Button) findViewById(R.id.A2);
					    	        Button btn3 = (Button) findViewById(R.id.A3);
					    	        Button btn4 = (Button) findViewById(R.id.A4);
			        	        		
					    	    	ActivityAsocijacije.this.konacnoA.setText(_kolona.getString("odgovor"));
			        	        	btn1.setText(_kolona.getString("p1"));
			        	        	btn2.setText(_kolona.getString("p2"));
			        	        	btn3.setText(_kolona.getString("p3"));
			        	        	btn4.setText(_kolona.getString("p4"));
			        	        	
			        	        	ActivityAsocijacije.this.konacnoA.setEnabled(false);
			        	        	btn1.setEnabled(false);
			        	        	btn2.setEnabled(false);
			        	        	btn3.setEnabled(false);
			        	        	btn4.setEnabled(false);
			    	    	    	
			    	    	    	_kolona = sve.getJSONObject("B");
					    	    	    
					    	    	Button btn11 = (Button) findViewById(R.id.B1);
					        		Button btn21 = (Button) findViewById(R.id.B2);
					    	        Button btn31 = (Button) findViewById(R.id.B3);
					    	        Button btn41 = (Button) findViewById(R.id.B4);
			        	        		
					    	    	ActivityAsocijacije.this.konacnoB.setText(_kolona.getString("odgovor"));
			        	        	btn11.setText(_kolona.getString("p1"));
			        	        	btn21.setText(_kolona.getString("p2"));
			        	        	btn31.setText(_kolona.getString("p3"));
			        	        	btn41.setText(_kolona.getString("p4"));
			        	        	
			        	        	ActivityAsocijacije.this.konacnoB.setEnabled(false);
			        	        	btn11.setEnabled(false);
			        	        	btn21.setEnabled(false);
			        	        	btn31.setEnabled(false);
			        	        	btn41.setEnabled(false);

			    	    	    	
			    	    	    	
			    	    	    	_kolona = sve.getJSONObject("C");
					    	    	    
					    	    	Button btn12 = (Button) findViewById(R.id.C1);
					        		Button btn22 = (Button) findViewById(R.id.C2);
					    	        Button btn32 = (Button) findViewById(R.id.C3);
					    	        Button btn42 = (Button) findViewById(R.id.C4);
			        	        		
					    	    	ActivityAsocijacije.this.konacnoC.setText(_kolona.getString("odgovor"));
			        	        	btn12.setText(_kolona.getString("p1"));
			        	        	btn22.setText(_kolona.getString("p2"));
			        	        	btn32.setText(_kolona.getString("p3"));
			        	        	btn42.setText(_kolona.getString("p4"));
			        	        	
			        	        	ActivityAsocijacije.this.konacnoC.setEnabled(false);
			        	        	btn12.setEnabled(false);
			        	        	btn22.setEnabled(false);
			        	        	btn32.setEnabled(false);
			        	        	btn42.setEnabled(false);

			    	    	    	
			    	    	    	
			    	    	    	
			    	    	    	_kolona = sve.getJSONObject("D");
					    	    	    
					    	    	Button btn13 = (Button) findViewById(R.id.D1);
					        		Button btn23 = (Button) findViewById(R.id.D2);
					    	        Button btn33 = (Button) findViewById(R.id.D3);
					    	        Button btn43 = (Button) findViewById(R.id.D4);
			        	        		
					    	    	ActivityAsocijacije.this.konacnoD.setText(_kolona.getString("odgovor"));
			        	        	btn13.setText(_kolona.getString("p1"));
			        	        	btn23.setText(_kolona.getString("p2"));
			        	        	btn33.setText(_kolona.getString("p3"));
			        	        	btn43.setText(_kolona.getString("p4"));
			        	        	
			        	        	ActivityAsocijacije.this.konacnoD.setEnabled(false);
			        	        	btn13.setEnabled(false);
			        	        	btn23.setEnabled(false);
			        	        	btn33.setEnabled(false);
			        	        	btn43.setEnabled(false);
			    	    	    	
					    	    	
			    	    	    	// The one-second delay leaves time for the reveal animation
			    	    	    	// before the board is replaced; onPause can cancel this post,
			    	    	    	// and onResume re-posts it.
			    	    	    	handler.postDelayed(new Runnable() { 
			    	    	    	     public void run() { 
			    	    	    	     	ActivityAsocijacije.this.gameFinish();
			    	    	    	     } 
			    	    	    	}, 1000); 						        	        	
			    	    	    }
		    	    	    
		    	    	    
		    	        	
	    	        	} catch (JSONException e) {
							e.printStackTrace();
						}
	    	        }
				},
	    	    new Response.ErrorListener()
	    	    {
	    	        @Override
	    	        public void onErrorResponse(VolleyError error) {
	    	        	Log.d("Error.Response", error.toString());
	    	        }
	    	    }
	    	    )
	        {
	            @Override
	            protected Map<String, String> getParams()
	            {
	                Map<String, String>  params = new HashMap<String, String>();
	                  // Only the typed answer is sent; the column and challenge are carried by the
	                  // URL path and not by parameters.
	                  params.put("odgovor", arg);
	                  return params;
	            }
	        };
	        MySingleton.getInstance(this).addToRequestQueue(postRequest);
	}
	
	/**
	 * Hides the board and shows the final fragment in frameHolder. onResume checks that
	 * frameHolder holds no fragment so the screen is not added twice.
	 */
	public void gameFinish(){
      	LinearLayout gameHolder =  (LinearLayout) findViewById(R.id.gameHolder);
      	FrameLayout frameHolder =  (FrameLayout) findViewById(R.id.frameHolder);

      	gameHolder.setVisibility(View.INVISIBLE);
      	frameHolder.setVisibility(View.VISIBLE);
      	
      	GameAsocijacijeFinal element = new GameAsocijacijeFinal();
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // Arguments are enter, exit, pop-enter and pop-exit animations, so going back reverses the
	    // slide.
	    ft.setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right);    
	    ft.replace(R.id.frameHolder, element);
	  	ft.commit();
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	

	/**
	 * Back never calls super, so the activity is not closed here; a second press within two
	 * seconds shows the finish screen instead.
	 */
	@Override
	public void onBackPressed()
	{
	    // For example, presses at 10000 ms and 11500 ms give 10000 + 2000 > 11500, so the game
	    // finishes, while a second press at 12500 ms only shows the toast again.
	    if (back_pressed + 2000 > System.currentTimeMillis()){
	    	// Ovo je kraj igre
	    	gameFinish();
	    } else Toast.makeText(getBaseContext(), "Pritisnite još jednom da napustite igru!", Toast.LENGTH_SHORT).show();
	    // The time is updated on every press, so each toast starts a fresh two-second window.
	    back_pressed = System.currentTimeMillis();
	}
}
