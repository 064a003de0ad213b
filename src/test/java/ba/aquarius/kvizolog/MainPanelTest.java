/*
 * Drives the main panel under Robolectric against the test server in the inherited server field.
 * It covers the challenge list, the per-challenge popup and its server actions, the
 * possible-challenges grid, the two ranking lists and the game menu. Each test starts a fresh
 * panel with startMainPanel, clicks views, then either drains the main looper or waits with
 * waitFor for a server reply before asserting. Several tests read the server back through
 * serverGet or challenges() to prove that a click changed its data and did not only update the
 * screen.
 */
package ba.aquarius.kvizolog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import ba.aquarius.kvizolog.model.myChallenge;

import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainPanelTest extends KvizologTest {

    @Test
    public void startListsTheChallengesWithNamesAndStatuses() throws Exception {
        MainPanel main = startMainPanel();
        ListView list = (ListView) main.findViewById(R.id.myChallenges);

        // The list holds five challenges. Positions 0 to 3 cover the four status texts, and
        // position 4 checks a name. getView(position, null, list) builds a fresh row, so the
        // checks do not depend on which rows the ListView has laid out.
        assertEquals(5, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Amra Hodžić", text(first, R.id.name));
        assertEquals("te izaziva na dvoboj", text(first, R.id.status));
        assertEquals("Igrač još nije završio igru", text(list.getAdapter().getView(1, null, list), R.id.status));
        assertEquals("Igra spremna", text(list.getAdapter().getView(2, null, list), R.id.status));
        assertEquals("Oba igrača su završila igru.", text(list.getAdapter().getView(3, null, list), R.id.status));
        assertEquals("Kvizolog igrač", text(list.getAdapter().getView(4, null, list), R.id.name));
    }

    @Test
    public void popupShowsTheButtonsThatEachStatusAllows() throws Exception {
        MainPanel main = startMainPanel();
        // play, remove, repeat, notify for: he is ready, I am ready, neither, both
        String[] shown = {"1000", "0101", "1000", "0110"};
        int[] buttons = {R.id.usrChallPlay, R.id.usrChallRemove, R.id.usrChallRepeat, R.id.usrChallNotify};
        for (int position = 0; position < shown.length; position++) {
            View popup = tapChallenge(main, position).getView();
            for (int b = 0; b < buttons.length; b++) {
                // The message names the challenge and button index, so a failure points to one
                // cell of the table.
                assertEquals("challenge " + position + ", button " + b, shown[position].charAt(b) == '1',
                        popup.findViewById(buttons[b]).getVisibility() == View.VISIBLE);
            }
            // Popping the back stack and idling the looper runs the pending transaction, so each
            // popup is gone before the next tap opens another.
            main.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void popupRemovesTheChallengeOnlyOnALongPress() throws Exception {
        MainPanel main = startMainPanel();
        View remove = tapChallenge(main, 1).getView().findViewById(R.id.usrChallRemove);

        // A plain click must only show the hint toast. The server still listing id 2 proves
        // nothing was deleted.
        remove.performClick();
        assertEquals("Pritisnite i držite dugme da bi ste obrisali izazov!", ShadowToast.getTextOfLatestToast());
        assertTrue(serverGet("/game/mychallenges?json=on").contains("\"id\":\"2\""));

        // A long press deletes the challenge. Afterwards the server no longer lists id 2, the
        // fragment tagged popup is gone, and the list drops from 5 to 4 entries, so the entry that
        // was at position 2 moves up to position 1.
        remove.performLongClick();
        waitFor(() -> "Dvoboj je obrisan!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverGet("/game/mychallenges?json=on").contains("\"id\":\"2\""));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("popup"));
        final ListView list = (ListView) main.findViewById(R.id.myChallenges);
        waitFor(() -> list.getCount() == 4);
        assertEquals("Selma Kovač", ((myChallenge) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void popupRepeatsWithTheSameTokensAndRemindsTheOpponent() throws Exception {
        MainPanel main = startMainPanel();
        // Position 3 is the finished game, the status whose popup shows repeat ("0110"). Repeating
        // appends a sixth challenge, index 5, against the same user 104 with the same 4 tokens.
        tapChallenge(main, 3).getView().findViewById(R.id.usrChallRepeat).performClick();
        waitFor(() -> "Izazov je poslan!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject repeated = challenges().getJSONObject(5);
        assertEquals("104", repeated.getString("user"));
        assertEquals("4", repeated.getString("tokeni"));

        main.getSupportFragmentManager().popBackStack();
        // Position 1 shows notify. Its request dialog comes pre-filled with the opponent's id 102,
        // and Send must end in the confirmation toast.
        tapChallenge(main, 1).getView().findViewById(R.id.usrChallNotify).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals("102", find(content(request), EditText.class, null).getText().toString());
        find(content(request), Button.class, "Send").performClick();
        assertEquals("Zahtjev poslan!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupClosedBeforeItsRequestsReturnLeavesTheScreensAlone() throws Exception {
        MainPanel main = startMainPanel();
        UserDetailsPopup popup = tapChallenge(main, 3);
        Fragment possible;
        // the stand-in server answers under its own lock, so the replies wait for the popup to close
        synchronized (server) {
            // While the lock is held, both requests are in flight as the popup is dismissed and
            // the panel switches to the possible-challenges screen.
            popup.getView().findViewById(R.id.usrChallRepeat).performClick();
            popup.getView().findViewById(R.id.usrChallRemove).performLongClick();
            popup.dismiss();
            possible = show(main, R.id.btnIzazovi);
        }
        // Both replies still arrive and toast. The container must still hold the screen opened
        // during the wait, so late replies must neither replace it nor pop it.
        waitFor(() -> ShadowToast.showedToast("Izazov je poslan!") && ShadowToast.showedToast("Dvoboj je obrisan!"));
        assertEquals(possible, main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void newChallengeStakesTheChosenTokensUpToTheServersLimit() throws Exception {
        MainPanel main = startMainPanel();
        PossibleChallenges possible = (PossibleChallenges) show(main, R.id.btnIzazovi);
        final AbsListView grid = (AbsListView) possible.getView().findViewById(R.id.possibleChallenges);
        // The grid fills asynchronously with two candidates, so the test waits for the count
        // before reading them.
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Lejla Hadžić", ((myChallenge) grid.getAdapter().getItem(0)).getName());

        // Tapping position 1 opens a token dialog whose max comes from the server, 20 here. With
        // max 20, a seek bar progress of 50 must show 10 tokens.
        grid.performItemClick(null, 1, 1);
        waitFor(() -> possible.fragment.getDialog() != null);
        assertEquals(20, possible.fragment.max);
        Dialog dialog = possible.fragment.getDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(50);
        assertEquals("10", text(content(dialog), R.id.tokens));
        dialog.findViewById(R.id.dialogOk).performClick();
        // Accepting removes the challenged player from the grid and appends challenge index 5 for
        // user 106 with the 10 chosen tokens.
        waitFor(() -> grid.getCount() == 1);
        JSONObject created = challenges().getJSONObject(5);
        assertEquals("106", created.getString("user"));
        assertEquals("10", created.getString("tokeni"));

        grid.performItemClick(null, 0, 0);
        waitFor(() -> possible.fragment.getDialog() != null);
        // The remaining candidate's limit is 15. OK is pressed without touching the seek bar, and
        // the grid must then be empty.
        assertEquals(15, possible.fragment.max);
        possible.fragment.getDialog().findViewById(R.id.dialogOk).performClick();
        waitFor(() -> grid.getCount() == 0);

        // A freshly opened screen with no candidates left shows the alert view instead of an empty
        // grid.
        PossibleChallenges empty = (PossibleChallenges) show(main, R.id.btnIzazovi);
        waitFor(() -> empty.getView().findViewById(R.id.alert).getVisibility() == View.VISIBLE);
    }

    @Test
    public void possibleChallengesShowTheAlertWhenTheLoadFails() throws Exception {
        MainPanel main = startMainPanel();
        // Stopping the server makes the load fail. The screen must report that with the same alert
        // view it uses for an empty result.
        server.stop();
        PossibleChallenges possible = (PossibleChallenges) show(main, R.id.btnIzazovi);
        waitFor(() -> possible.getView().findViewById(R.id.alert).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invitedFriendsGetATwoTokenChallengeEach() throws Exception {
        MainPanel main = startMainPanel();
        PossibleChallenges possible = (PossibleChallenges) show(main, R.id.btnIzazovi);
        final AbsListView grid = (AbsListView) possible.getView().findViewById(R.id.possibleChallenges);
        waitFor(() -> grid.getCount() == 2);
        Button invite = (Button) possible.getView().findViewById(R.id.button);

        // The first invite dialog is cancelled and must create nothing. The second sends ids 108
        // and 106.
        touch(invite);
        find(content(ShadowDialog.getLatestDialog()), Button.class, "Cancel").performClick();
        touch(invite);
        Dialog request = ShadowDialog.getLatestDialog();
        find(content(request), EditText.class, null).setText("108, 106");
        find(content(request), Button.class, "Send").performClick();

        waitFor(() -> grid.getCount() == 1);
        // Only 106 was on the grid, so 105 stays. Both invited ids still get a challenge: the
        // server grows from 5 to 7 entries, each staking 2 tokens.
        assertEquals("only the invited friend leaves the list", "105", ((myChallenge) grid.getAdapter().getItem(0)).getUser());
        waitFor(() -> challenges().length() == 7);
        JSONArray challenges = challenges();
        assertEquals("2", challenges.getJSONObject(5).getString("tokeni"));
        assertEquals("2", challenges.getJSONObject(6).getString("tokeni"));
    }

    @Test
    public void friendsRankingListsTheGraphScores() throws Exception {
        MainPanel main = startMainPanel();
        final ListView list = (ListView) show(main, R.id.btnRangLista).getView().findViewById(R.id.possibleChallenges);
        // With the active session in place, the ranking shows six entries with graph scores, the
        // first scoring 210.
        waitFor(() -> list.getCount() == 6);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Amra Hodžić", text(first, R.id.name));
        assertEquals("210", text(first, R.id.score));
    }

    @Test
    public void friendsRankingWithoutASessionListsTheServersResults() throws Exception {
        MainPanel main = startMainPanel();
        // Clearing the session makes the ranking fall back to the server's list, which has seven
        // entries, the same count the winners list shows.
        Session.setActiveSession(null);
        final ListView list = (ListView) show(main, R.id.btnRangLista).getView().findViewById(R.id.possibleChallenges);
        waitFor(() -> list.getCount() == 7);
        assertEquals("Kenan Kvizović", ((myChallenge) list.getAdapter().getItem(2)).getName());
    }

    @Test
    public void winnersListsTheServersResults() throws Exception {
        MainPanel main = startMainPanel();
        final ListView list = (ListView) show(main, R.id.btnNajbolji).getView().findViewById(R.id.possibleChallenges);
        waitFor(() -> list.getCount() == 7);
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("Kenan Kvizović", text(third, R.id.name));
        assertEquals("150", text(third, R.id.score));
    }

    @Test
    public void gameMenuStartsTheRoundsAndClosesBackToTheList() throws Exception {
        final MainPanel main = startMainPanel();
        final GameHolder menu = openGameMenu(main);
        View view = menu.getView();
        // Opening the menu shows 3 in the logcat view and immediately starts the first round.
        // getNextStartedActivity removes each intent it returns, so later checks see only newer
        // starts.
        assertEquals("3", text(view, R.id.logcat));
        assertEquals(ActivityAsocijacije.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        int[] buttons = {R.id.btnAsocijacije, R.id.btnSpojnice, R.id.btnMozgalica, R.id.btnMucniGlavom, R.id.btnZnamJa};
        Class<?>[] rounds = {ActivityAsocijacije.class, ActivitySpojnice.class, ActivityMozgalica.class, ActivityMucniGlavom.class, ActivityZnamJa.class};
        // Each round button must start its own activity. buttons and rounds are matched by index.
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            assertEquals(rounds[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The ad button must open a view intent for the ad link instead of starting a round.
        view.findViewById(R.id.reklama).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://bit.ly/1BuRtHz", ad.getDataString());

        // setChallenge reloads the selected challenge. The logcat text then begins with the
        // challenge number 3 and the opponent's name.
        menu.setChallenge();
        waitFor(() -> text(menu.getView(), R.id.logcat).startsWith("Dvoboj 3: Selma Kovač"));

        // Touching btnReklama closes the menu and leaves the container empty.
        touch(view.findViewById(R.id.btnReklama));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container));

        // Because earlier intents were consumed, a null here means reopening the menu queued no
        // new start.
        openGameMenu(main);
        assertNull("the first round starts by itself only once", shadowOf(main).getNextStartedActivity());
    }

    /** A MainPanel button, and the screen it shows in the container. */
    static Fragment show(MainPanel main, int button) {
        // Idling runs the click's fragment transaction. Without it, findFragmentById would return
        // the previous fragment or null.
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
