package ba.aquarius.kvizolog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import quizserver.QuizServer;

/**
 * Starts the stand-in quiz server for each test and points the app's plain-http traffic at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KvizologTest {
    QuizServer server;

    @Before
    public void startServer() throws Exception {
        server = QuizServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        AppController.challengeRunning = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, as the app's responses arrive there; its
     * clock moves on too, for Volley's image loader delivers a little later.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Asks the stand-in server directly, as another client would. */
    String serverGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection(Proxy.NO_PROXY);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    /** The player's challenges as the server holds them. */
    JSONArray challenges() {
        try {
            return new JSONArray(serverGet("/game/mychallenges?json=on"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a view whose action runs from its touch listener. */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainPanel started as the launcher, with the player's challenges loaded. */
    static MainPanel startMainPanel() throws InterruptedException {
        final MainPanel main = Robolectric.buildActivity(MainPanel.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.myChallenges);
        waitFor(() -> list.getCount() > 0);
        return main;
    }

    /** Taps a challenge in MainPanel's list, which opens its popup. */
    static UserDetailsPopup tapChallenge(MainPanel main, int position) {
        ListView list = (ListView) main.findViewById(R.id.myChallenges);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (UserDetailsPopup) main.getSupportFragmentManager().findFragmentByTag("popup");
    }

    /** Plays the third challenge (both players not ready): the game menu opens in MainPanel. */
    static GameHolder openGameMenu(MainPanel main) {
        tapChallenge(main, 2).getView().findViewById(R.id.usrChallPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (GameHolder) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Starts the activity that the host started last, as Android would. */
    static <T extends android.app.Activity> T startNext(android.app.Activity host, Class<T> expected) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The first view of this type (and text, where given) under the root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
