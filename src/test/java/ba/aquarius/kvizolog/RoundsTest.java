/*
 * Plays each quiz round activity under Robolectric against the test server. It checks how answers
 * are revealed, scored and coloured, how a round passes to its final screen and then to the next
 * round, and how rounds behave across pause, stop, restart and destroy. Rounds are reached as a
 * player reaches them: roundController opens the main panel and game menu, captures the intent the
 * chosen button starts, and builds the activity from it. The answer overloads tap and then wait
 * for the server's verdict, and slide reads whatever fragment the round holds in frameHolder.
 * answerEverythingWith redirects traffic through the http.proxyPort system property, so its one
 * caller restores the shared server's port afterwards.
 */
package ba.aquarius.kvizolog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ba.aquarius.kvizolog.utils.MySingleton;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RoundsTest extends KvizologTest {

    @Test
    public void asocijacijeOpensFieldsChecksColumnsAndTheFinalWord() throws Exception {
        MainPanel main = startMainPanel();
        openGameMenu(main);
        // Opening the menu starts this round by itself, so its intent is already waiting on the
        // panel.
        ActivityAsocijacije round = startNext(main, ActivityAsocijacije.class);
        final Button a1 = (Button) round.findViewById(R.id.A1);
        final Button columnA = (Button) round.findViewById(R.id.Akonacno);
        final Button konacno = (Button) round.findViewById(R.id.konacno);
        // A column's answer button stays disabled until one of that column's fields has been
        // opened.
        assertFalse(columnA.isEnabled());

        a1.performClick();
        // Opening A1 reveals its word and enables the column answer, but scores nothing yet.
        waitFor(() -> a1.getText().toString().equals("JADRAN"));
        assertTrue(columnA.isEnabled());
        assertEquals("0", text(round.getWindow().getDecorView(), R.id.score));

        // A wrong column guess plays the fail sound and leaves the column label as the bare
        // letter.
        answer(columnA, "rijeka");
        waitFor(() -> shadowOf(AppController.zvuci).wasResourcePlayed(R.raw.fail));
        assertEquals("A", columnA.getText().toString());
        // Case and surrounding spaces are ignored, so " More " is accepted as MORE. Solving the
        // column reveals its remaining fields (A2), disables the button and adds 5 points.
        answer(columnA, " More ");
        waitFor(() -> columnA.getText().toString().equals("MORE"));
        assertEquals("TALAS", ((Button) round.findViewById(R.id.A2)).getText().toString());
        assertFalse(columnA.isEnabled());
        assertEquals("5", text(round.getWindow().getDecorView(), R.id.score));

        // The final word solves the whole board: the other columns and their fields are revealed,
        // and the score rises from 5 to 15.
        answer(konacno, "voda");
        waitFor(() -> konacno.getText().toString().equals("VODA"));
        assertEquals("RIJEKA", ((Button) round.findViewById(R.id.Bkonacno)).getText().toString());
        assertEquals("SNJEŠKO", ((Button) round.findViewById(R.id.D4)).getText().toString());
        assertEquals("15", text(round.getWindow().getDecorView(), R.id.score));

        nextRound(round, GameAsocijacijeFinal.class, ActivitySpojnice.class);
    }

    @Test
    public void asocijacijeRevealsAColumnAndTheBoardOnceTheirTriesAreUsedUp() throws Exception {
        MainPanel main = startMainPanel();
        openGameMenu(main);
        ActivityAsocijacije round = startNext(main, ActivityAsocijacije.class);
        final Button b1 = (Button) round.findViewById(R.id.B1);
        final Button columnB = (Button) round.findViewById(R.id.Bkonacno);
        final Button konacno = (Button) round.findViewById(R.id.konacno);
        b1.performClick();
        waitFor(() -> columnB.isEnabled());

        // Each wrong guess plays fail, and the played list is cleared so the next wait sees a new
        // play. Only after the fourth miss is the column revealed, with the error background and
        // its fields such as B2.
        for (int i = 1; i <= 4; i++) {
            answer(columnB, "more");
            waitFor(() -> shadowOf(AppController.zvuci).wasResourcePlayed(R.raw.fail));
            shadowOf(AppController.zvuci).clearPlayed();
            assertEquals(i == 4, columnB.getText().toString().equals("RIJEKA"));
        }
        assertEquals(R.drawable.bg_asocijacije_error, shadowOf(columnB.getBackground()).getCreatedFromResId());
        assertEquals("MOST", ((Button) round.findViewById(R.id.B2)).getText().toString());

        // The final word follows the same four-miss rule. The score stays 0 throughout, and one
        // second later the round's final fragment appears in frameHolder.
        for (int i = 1; i <= 4; i++) {
            answer(konacno, "more");
            waitFor(() -> shadowOf(AppController.zvuci).wasResourcePlayed(R.raw.fail));
            shadowOf(AppController.zvuci).clearPlayed();
            assertEquals(i == 4, konacno.getText().toString().equals("VODA"));
        }
        assertEquals(R.drawable.bg_asocijacije_error, shadowOf(konacno.getBackground()).getCreatedFromResId());
        assertEquals("0", MySingleton.getInstance(round).getScore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(round.getSupportFragmentManager().findFragmentById(R.id.frameHolder));
    }

    @Test
    public void spojnicePairsAreCheckedByTheServer() throws Exception {
        ActivitySpojnice round = startRound(R.id.btnSpojnice, ActivitySpojnice.class);
        final LinearLayout left = (LinearLayout) round.findViewById(R.id.lijevo);
        View right = round.findViewById(R.id.desno);
        // The left column fills from the server with four terms, so the test waits for them before
        // searching.
        waitFor(() -> left.getChildCount() == 4);
        Button sarajevo = find(right, Button.class, "Sarajevo");
        Button beograd = find(right, Button.class, "Beograd");

        // A right term tapped before any left term is ignored, so it stays enabled.
        sarajevo.performClick();
        assertTrue("a right term alone does nothing", sarajevo.isEnabled());

        final Button bih = find(left, Button.class, "Bosna i Hercegovina");
        // A correct pair disables both buttons, marks the left one btn_bg_yes and scores 2.
        bih.performClick();
        sarajevo.performClick();
        waitFor(() -> !bih.isEnabled());
        assertFalse(sarajevo.isEnabled());
        assertEquals(R.drawable.btn_bg_yes, shadowOf(bih.getBackground()).getCreatedFromResId());
        assertEquals("2", text(round.getWindow().getDecorView(), R.id.score));

        final Button hrvatska = find(left, Button.class, "Hrvatska");
        // A wrong pair disables only the left term and marks it btn_bg_no. The right term stays
        // usable for a later pair, and the score stays at 2.
        hrvatska.performClick();
        beograd.performClick();
        waitFor(() -> !hrvatska.isEnabled());
        assertTrue(beograd.isEnabled());
        assertEquals(R.drawable.btn_bg_no, shadowOf(hrvatska.getBackground()).getCreatedFromResId());
        assertEquals("2", text(round.getWindow().getDecorView(), R.id.score));

        // Srbija with Beograd is right and brings the score to 4. Slovenija with Zagreb is wrong
        // and adds nothing, so the total stays 4.
        pair(left, "Srbija", beograd);
        pair(left, "Slovenija", find(right, Button.class, "Zagreb"));
        assertEquals("4", text(round.getWindow().getDecorView(), R.id.score));
        nextRound(round, GameSpojniceFinal.class, ActivityMozgalica.class);
    }

    @Test
    public void mozgalicaShowsThePictureThenChecksEachAnswer() throws Exception {
        final ActivityMozgalica round = startRound(R.id.btnMozgalica, ActivityMozgalica.class);
        // The picture loads first. After 20 seconds of looper time the image holder is hidden and
        // the question slide is shown.
        waitFor(() -> ((ImageView) round.findViewById(R.id.imageGame)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.INVISIBLE, round.findViewById(R.id.imageHolder).getVisibility());

        assertEquals("Koji broj nedostaje na slici?", text(slide(round).getView(), R.id.pitanje));
        Button right = (Button) slide(round).getView().findViewById(R.id.odgovor3);
        // A right answer gets btn_bg_yes and the ok sound. The score shows 2 only after one more
        // second of looper time.
        answer(right);
        assertEquals(R.drawable.btn_bg_yes, shadowOf(right.getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(AppController.zvuci).wasResourcePlayed(R.raw.ok));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", text(round.getWindow().getDecorView(), R.id.score));

        Button wrong = (Button) slide(round).getView().findViewById(R.id.odgovor1);
        // A wrong answer gets btn_bg_no and the fail sound, and the score stays at 2.
        answer(wrong);
        assertEquals(R.drawable.btn_bg_no, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(AppController.zvuci).wasResourcePlayed(R.raw.fail));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", text(round.getWindow().getDecorView(), R.id.score));

        nextRound(round, GameMozgalicaFinal.class, ActivityMucniGlavom.class);
    }

    @Test
    public void mucniGlavomChecksEachAnswer() throws Exception {
        final ActivityMucniGlavom round = startRound(R.id.btnMucniGlavom, ActivityMucniGlavom.class);
        // The first question arrives asynchronously, so the test waits for a slide before reading
        // its text.
        waitFor(() -> slide(round) != null);
        assertEquals("Šta je teže: kilogram perja ili kilogram željeza?", text(slide(round).getView(), R.id.pitanje));
        Button right = (Button) slide(round).getView().findViewById(R.id.odgovor3);
        answer(right);
        assertEquals(R.drawable.btn_bg_yes, shadowOf(right.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", text(round.getWindow().getDecorView(), R.id.score));

        Button wrong = (Button) slide(round).getView().findViewById(R.id.odgovor1);
        answer(wrong);
        assertEquals(R.drawable.btn_bg_no, shadowOf(wrong.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        nextRound(round, GameMucniGlavomFinal.class, ActivityZnamJa.class);
    }

    @Test
    public void znamJaAsksOneByOneAndEndsTheGameOnTheServer() throws Exception {
        MainPanel main = startMainPanel();
        GameHolder menu = openGameMenu(main);
        ActivityAsocijacije first = startNext(main, ActivityAsocijacije.class);
        final Button a1 = (Button) first.findViewById(R.id.A1);
        a1.performClick();
        waitFor(() -> a1.getText().toString().equals("JADRAN"));

        // Round buttons on the still-open menu start later rounds directly, here the last one.
        menu.getView().findViewById(R.id.btnZnamJa).performClick();
        final ActivityZnamJa round = startNext(main, ActivityZnamJa.class);
        String[] questions = {"Koji je glavni grad Bosne i Hercegovine?", "Koja rijeka teče kroz Mostar?", "Koja je najviša planina u Bosni i Hercegovini?"};
        int[] answers = {R.id.odgovor2, R.id.odgovor1, R.id.odgovor1};
        // Each question appears only after the previous answer's one-second pause, so every pass
        // waits again for a question slide.
        for (int i = 0; i < questions.length; i++) {
            waitFor(() -> slide(round) instanceof GameZnamJaSlide);
            assertEquals(questions[i], text(slide(round).getView(), R.id.pitanje));
            answer((Button) slide(round).getView().findViewById(answers[i]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After three answers the shared score is 4. It is read from MySingleton rather than from
        // a screen, because the final slide is showing by then.
        assertEquals("4", MySingleton.getInstance(round).getScore());
        assertTrue(slide(round) instanceof GameZnamJaFinal);
        // Finishing the last round must mark the player ready on the server: challenge index 2
        // gets meReady set to 1.
        waitFor(() -> challenges().optJSONObject(2).optString("meReady").equals("1"));

        touch(slide(round).getView().findViewById(R.id.btnNextGame));
        assertTrue(round.isFinishing());
    }

    @Test
    public void backPressedTwiceLeavesTheRoundForItsFinalScreen() throws Exception {
        ActivityMucniGlavom round = startRound(R.id.btnMucniGlavom, ActivityMucniGlavom.class);
        // The first back press only warns with a toast and keeps the question. The second shows
        // the round's final screen instead of closing the activity.
        round.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pritisnite još jednom da napustite igru!", ShadowToast.getTextOfLatestToast());
        assertFalse(slide(round) instanceof GameMucniGlavomFinal);

        round.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slide(round) instanceof GameMucniGlavomFinal);
    }

    @Test
    public void musicPlaysWhileAScreenIsShown() throws Exception {
        // setup runs the activity up to resume, so the music is playing; pause stops it and resume
        // starts it again.
        ActivityController<MainPanel> controller = Robolectric.buildActivity(MainPanel.class).setup();
        assertTrue(AppController.muzika.isPlaying());
        controller.pause();
        assertFalse(AppController.muzika.isPlaying());
        controller.resume();
        assertTrue(AppController.muzika.isPlaying());
    }

    @Test
    public void asocijacijeShowsItsFinalScreenOnlyOnceTheRoundIsBack() throws Exception {
        ActivityController<ActivityAsocijacije> controller = roundController(R.id.btnAsocijacije, ActivityAsocijacije.class).setup();
        ActivityAsocijacije round = controller.get();
        final Button a1 = (Button) round.findViewById(R.id.A1);
        final Button konacno = (Button) round.findViewById(R.id.konacno);
        a1.performClick();
        waitFor(() -> konacno.isEnabled());
        answer(konacno, "voda");
        waitFor(() -> konacno.getText().toString().equals("VODA"));

        // While the activity is stopped, the solved round must not show its final screen, even
        // after two seconds. It appears only once the round has been restarted and resumed.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(slide(round));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(slide(round) instanceof GameAsocijacijeFinal);
    }

    @Test
    public void mozgalicaCountdownWaitsWhilePausedAndEndsWithTheRound() throws Exception {
        ActivityController<ActivityMozgalica> controller = roundController(R.id.btnMozgalica, ActivityMozgalica.class).setup();
        final ActivityMozgalica round = controller.get();
        waitFor(() -> ((ImageView) round.findViewById(R.id.imageGame)).getDrawable() != null);
        // Pausing halts the picture countdown: 30 paused seconds bring no slide, while 20 seconds
        // after resume bring the question slide, the same span the other tests idle.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(slide(round));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(slide(round) instanceof GameMozgalicaSlide);

        final ActivityMozgalica ended = startRound(R.id.btnMozgalica, ActivityMozgalica.class);
        waitFor(() -> ((ImageView) ended.findViewById(R.id.imageGame)).getDrawable() != null);
        // Two back presses during the picture end the round. Thirty seconds later the final screen
        // is still shown rather than a question.
        ended.onBackPressed();
        ended.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(slide(ended) instanceof GameMozgalicaFinal);
    }

    @Test
    public void roundsTakeQuestionsArrivingWhileStoppedAndDropRepliesOnceClosed() throws Exception {
        // create, start and resume leave the main looper alone, so the replies come after stop
        final ActivityController<ActivityMucniGlavom> mucniGlavom = roundController(R.id.btnMucniGlavom, ActivityMucniGlavom.class).create().start().resume().pause().stop();
        // The first question arrives while the round is stopped and must be on screen after
        // restart and resume.
        waitFor(() -> slide(mucniGlavom.get()) != null);
        mucniGlavom.restart().resume();
        assertEquals("Šta je teže: kilogram perja ili kilogram željeza?", text(slide(mucniGlavom.get()).getView(), R.id.pitanje));

        final ActivityController<ActivityZnamJa> znamJa = roundController(R.id.btnZnamJa, ActivityZnamJa.class).create().start().resume().pause().stop();
        waitFor(() -> slide(znamJa.get()) != null);
        znamJa.restart().resume();
        assertEquals("Koji je glavni grad Bosne i Hercegovine?", text(slide(znamJa.get()).getView(), R.id.pitanje));

        // Rounds destroyed before their replies arrive, including one whose requests fail because
        // the server is stopped, must tolerate what comes later. letRepliesArrive drains those
        // late replies, so an error handling them would fail this test.
        roundController(R.id.btnMucniGlavom, ActivityMucniGlavom.class).create().start().resume().pause().stop().destroy();
        roundController(R.id.btnZnamJa, ActivityZnamJa.class).create().start().resume().pause().stop().destroy();
        ActivityController<ActivityZnamJa> failing = roundController(R.id.btnZnamJa, ActivityZnamJa.class);
        server.stop();
        failing.create().start().resume().pause().stop().destroy();
        letRepliesArrive();
    }

    @Test
    public void anUnreadableVerdictLetsThePlayerAnswerAgain() throws Exception {
        final ActivityMucniGlavom mucniGlavom = startRound(R.id.btnMucniGlavom, ActivityMucniGlavom.class);
        waitFor(() -> slide(mucniGlavom) != null);
        // The same helper runs once on a question slide and once on a picture round's slide, after
        // its 20-second countdown.
        answerAgainAfterAnUnreadableVerdict(slide(mucniGlavom));

        final ActivityMozgalica mozgalica = startRound(R.id.btnMozgalica, ActivityMozgalica.class);
        waitFor(() -> ((ImageView) mozgalica.findViewById(R.id.imageGame)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        answerAgainAfterAnUnreadableVerdict(slide(mozgalica));
    }

    /** A round started from the game menu's button, with the third challenge selected. */
    static <T extends FragmentActivity> T startRound(int button, Class<T> round) throws Exception {
        // setup takes the round through create, start, resume and visible, so it is ready to play.
        return roundController(button, round).setup().get();
    }

    /** The round that the game menu's button starts, not yet created. */
    static <T extends FragmentActivity> ActivityController<T> roundController(int button, Class<T> round) throws Exception {
        MainPanel main = startMainPanel();
        GameHolder menu = openGameMenu(main);
        // Opening the menu already started Asocijacije. For any other button, that intent is
        // consumed first and the button is clicked; for Asocijacije, the automatic intent itself
        // is used.
        if (button != R.id.btnAsocijacije) {
            shadowOf(main).getNextStartedActivity();
            menu.getView().findViewById(button).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(round.getName(), intent.getComponent().getClassName());
        // The activity is built but not created, so callers choose which lifecycle steps to run
        // and when.
        return Robolectric.buildActivity(round, intent);
    }

    /** Points the app's traffic at a server that answers every request with this body. */
    static HttpServer answerEverythingWith(String body) throws Exception {
        // Port 0 makes the system pick a free port on the loopback address.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            // The declared length is the UTF-8 byte count, which can differ from the body's
            // character count.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        // Only http.proxyPort is changed. The caller must later set it back to server.port(), as
        // answerAgainAfterAnUnreadableVerdict does.
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        return other;
    }

    /** An answer whose verdict can't be read leaves the question open to another try. */
    void answerAgainAfterAnUnreadableVerdict(Fragment slide) throws Exception {
        Button right = (Button) slide.getView().findViewById(R.id.odgovor3);
        // The first tap is answered with an empty JSON object, so its verdict cannot be read. The
        // test waits for the progress dialog to close to know that the reply was handled.
        HttpServer other = answerEverythingWith("{}");
        right.performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // stop(0) shuts the server down with no grace delay before the port is switched back.
        other.stop(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The second try reaches the real server and must colour the button as right, which shows
        // the first try left the question answerable.
        answer(right);
        assertEquals(R.drawable.btn_bg_yes, shadowOf(right.getBackground()).getCreatedFromResId());
    }

    /** Lets the replies to requests still in flight arrive. */
    static void letRepliesArrive() throws InterruptedException {
        // A fixed half-second sleep gives network threads time to deliver before the looper is
        // drained. A reply slower than that would be missed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a word into the associations answer dialog that the button opens. */
    static void answer(Button button, String word) {
        button.performClick();
        // Idling lets the click open the dialog, so getLatestDialog returns this button's dialog.
        // The verdict itself is awaited by the caller.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.odgovor)).setText(word);
        dialog.findViewById(R.id.dialogOk).performClick();
    }

    /** Taps an answer and waits for the server's verdict to colour it. */
    static void answer(final Button button) throws InterruptedException {
        // The comparison is by identity, so any new background object, yes or no, ends the wait.
        final Object before = button.getBackground();
        button.performClick();
        waitFor(() -> button.getBackground() != before);
    }

    /**
     * Taps a left term and then a right one. Waiting for the left button to be disabled covers
     * both outcomes, since a right pair and a wrong pair both disable it.
     */
    static void pair(LinearLayout left, String term, Button right) throws InterruptedException {
        final Button leftButton = find(left, Button.class, term);
        leftButton.performClick();
        right.performClick();
        waitFor(() -> !leftButton.isEnabled());
    }

    /** What the round shows in its frameHolder. */
    static Fragment slide(FragmentActivity round) {
        // Returns null until the round has put a fragment in frameHolder.
        return round.getSupportFragmentManager().findFragmentById(R.id.frameHolder);
    }

    /** The round's final screen follows, and its button starts the next round. */
    static void nextRound(FragmentActivity round, Class<? extends Fragment> finalScreen, Class<? extends FragmentActivity> next) throws Exception {
        // One second of looper time lets the final screen replace the last slide. The shown
        // fragment's string becomes the failure message if the type differs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment shown = slide(round);
        assertTrue(String.valueOf(shown), finalScreen.isInstance(shown));
        // The final screen's button must start the next round and finish this one.
        touch(shown.getView().findViewById(R.id.btnNextGame));
        startNext(round, next);
        assertTrue(round.isFinishing());
    }
}
