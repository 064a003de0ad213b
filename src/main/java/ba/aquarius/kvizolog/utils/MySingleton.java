/*
 * Holds one Volley request queue and image loader for the whole app, plus the challenge chosen in
 * the list and the current score as a string. getInstance keys the instance on the application
 * context, so every screen gets the same object, and state set by one screen is read by the next.
 */
package ba.aquarius.kvizolog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import ba.aquarius.kvizolog.model.myChallenge;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One instance per application: the Volley request queue, the image loader, the challenge the
 * player selected and the score of the game being played.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final Context mCtx;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    private myChallenge selectedChallenge;
    /**
     * Starts at "0" and is replaced by each answer reply in the rounds.
     */
    private String score = "0";

    private MySingleton(Context context) {
        mCtx = context;
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Holds at most 20 bitmaps, counted by entries since sizeOf is not overridden; the
            // least recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized MySingleton getInstance(Context context) {
        // Rebuilt only when the application context differs, so within one process the same
        // instance is returned; synchronized keeps two threads from each building one.
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new MySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public myChallenge getSelectedChallenge() {
        return selectedChallenge;
    }

    public void setSelectedChallenge(myChallenge selectedChallenge) {
        this.selectedChallenge = selectedChallenge;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
