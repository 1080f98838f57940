/*
 * Plays whole games on the play screen and checks its timing against the main looper's clock.
 * After the questions arrive the first one shows at 8 s and the answer clock starts at 31 s; a
 * confirmed answer turns green or red at 2.5 s, a right one brings the next question 3 s later,
 * and a wrong one or a timeout asks for the result screen 4 s after the colour shows. Other tests
 * cover the prize levels, the error panel and its retry, back handling, teardown, the stored sound
 * setting and the tracker logs.
 */
package com.sollerix.kimmilyoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.animation.RotateAnimation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PlayActivityTest extends GameTest {

    @Test
    public void startSpinsTheLogoPlaysTheIntroAndAsksForQuestions() throws Exception {
        // Only the number of requests is checked here, so the file named by the system property
        // may hold any question set.
        serveNamedFile();
        launch();

        assertTrue(activity.getApplication() instanceof MainApp);
        // The first log line under the tag "Fabric" must be the one written when the application
        // starts.
        assertEquals("started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        assertTrue(activity.findViewById(R.id.logo).getAnimation() instanceof RotateAnimation);
        assertTrue(shown(R.id.logo));
        for (int hidden : new int[] {R.id.rl_header, R.id.currentQNo, R.id.question, R.id.ll_answers,
                R.id.rl_onay, R.id.rl_oylama, R.id.rl_error}) {
            assertFalse(shown(hidden));
        }
        // While the questions load, the intro track is the only sound played.
        assertEquals(Collections.singletonList("spielende_lang.mp3"), sounds);
        awaitResponse();
        // A single request fetches the whole question set.
        assertEquals(1, server.served());
    }

    @Test
    public void theFirstQuestionShowsEightSecondsAfterTheQuestionsCome() throws Exception {
        serveQuestions(15);
        launch();
        awaitResponse();
        // At 7.9 s the question is still hidden; the next 100 ms reach the 8 s mark.
        pass(7900);
        assertFalse(shown(R.id.question));
        pass(100);

        assertTrue(shown(R.id.question));
        assertFalse(shown(R.id.logo));
        assertEquals("1. SORU : 100 TL", text(R.id.currentQNo));
        assertEquals("Soru 1", text(R.id.question));
        // Compared as sets, so the test does not depend on which of A to D holds the right answer.
        assertEquals(new HashSet<>(Arrays.asList("Doğru 1", "Yanlış 1 a", "Yanlış 1 b", "Yanlış 1 c")),
                new HashSet<>(Arrays.asList(text(R.id.ALabel), text(R.id.BLabel), text(R.id.CLabel), text(R.id.DLabel))));
        // 31 s less the moment it takes to show
        assertEquals("30", text(R.id.remainingText1));
        // One second later all three countdown texts read 29 together.
        pass(1000);
        assertEquals("29", text(R.id.remainingText1));
        assertEquals("29", text(R.id.remainingText2));
        assertEquals("29", text(R.id.remainingText3));
    }

    @Test
    public void aRightAnswerTurnsGreenAndTheNextQuestionFollows() throws Exception {
        startGame(15);
        int right = rightChoice();

        // Tapping a choice marks it orange, opens the confirmation panel and disables the other
        // buttons; no restores the blue button.
        tap(BUTTONS[right]);
        assertEquals(R.drawable.orange_button, shownDrawable(right));
        assertTrue(shown(R.id.rl_onay));
        assertEquals("SON KARARIN MI?", text(R.id.son_kararinmi));
        assertFalse(activity.findViewById(BUTTONS[(right + 1) % 4]).isEnabled());
        tap(R.id.no_button);
        assertFalse(shown(R.id.rl_onay));
        assertEquals(R.drawable.blue_button, shownDrawable(right));

        tap(BUTTONS[right]);
        tap(R.id.yes_button);
        // The colour changes exactly at 2500 ms after yes: orange at 2499, green at 2500.
        pass(2499);
        assertEquals(R.drawable.orange_button, shownDrawable(right));
        pass(1);
        assertEquals(R.drawable.green_button, shownDrawable(right));
        // 3000 ms after turning green the next question shows, and the button is blue again.
        pass(3000);
        assertEquals("2. SORU : 200 TL", text(R.id.currentQNo));
        assertEquals("Soru 2", text(R.id.question));
        assertEquals(R.drawable.blue_button, shownDrawable(right));
    }

    @Test
    public void aWrongAnswerTurnsRedShowsTheRightOneAndEndsTheGame() throws Exception {
        startGame(15);
        int right = rightChoice();
        // Adding 1 modulo 4 always gives a different index, e.g. right 3 gives wrong 0.
        int wrong = (right + 1) % 4;

        answer(wrong);
        assertEquals(R.drawable.red_button, shownDrawable(wrong));
        assertEquals(R.drawable.green_button, shownDrawable(right));
        // The result screen is requested exactly 4000 ms after the answer shows: nothing at 3999,
        // the request at 4000.
        pass(3999);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        pass(1);
        Activity result = openResult();
        assertEquals("0 TL", prizeOn(result));
        // The interstitial logs one line for each time it is shown, so the game's end shows it
        // once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void theGameEndsWithThePrizeOfTheLastSafeLevel() throws Exception {
        startGame(15);
        // After k right answers the wrong one comes at question k+1: 4 right gives 0 TL, 5 or 8
        // right give 1.000 TL, 9 right give 16.000 TL.
        List<Integer> wrongAt = Arrays.asList(4, 5, 8, 9);
        List<String> prizes = Arrays.asList("0 TL", "1.000 TL", "1.000 TL", "16.000 TL");
        for (int game = 0; game < wrongAt.size(); game++) {
            // Each later game follows play again and must wait for its new question set.
            if (game > 0) {
                awaitQuestion();
            }
            for (int i = 0; i < wrongAt.get(game); i++) {
                answerRight();
            }
            assertEquals(wrongAt.get(game) + 1, questionNumber());
            Activity result = answerWrongAndOpenResult();
            assertEquals(prizes.get(game), prizeOn(result));
            playAgain(result);
        }
    }

    @Test
    public void answeringEveryLoadedQuestionWinsTheMillion() throws Exception {
        // With three questions loaded, answering all three wins the top prize, so the game ends
        // with the set rather than at question 15.
        startGame(3);
        answerRight();
        answerRight();
        answerRight();

        Activity result = openResult();
        assertEquals("1 Milyon TL", prizeOn(result));
    }

    @Test
    public void atZeroTheRightAnswerShowsAndTheGameEnds() throws Exception {
        startGame(15);
        int right = rightChoice();

        // At 30.8 s the right answer is still blue; at 31 s the counter reads 0 and the right
        // answer shows green and disabled.
        pass(30800);
        assertEquals(R.drawable.blue_button, shownDrawable(right));
        pass(200);
        assertEquals("0", text(R.id.remainingText1));
        assertEquals(R.drawable.green_button, shownDrawable(right));
        assertFalse(activity.findViewById(BUTTONS[right]).isEnabled());
        // A timeout then asks for the result screen 4 s later, like a wrong answer.
        pass(4000);
        Activity result = openResult();
        assertEquals("0 TL", prizeOn(result));
    }

    @Test
    public void playAgainLoadsNewQuestions() throws Exception {
        startGame(15);
        // Play again brings the spinning logo back and sends a second request, so each game loads
        // its own set; the jokers are enabled again.
        playAgain(answerWrongAndOpenResult());

        assertTrue(shown(R.id.logo));
        assertFalse(shown(R.id.question));
        awaitQuestion();
        assertEquals(2, server.served());
        assertEquals("1. SORU : 100 TL", text(R.id.currentQNo));
        assertTrue(activity.findViewById(R.id.fiftyImage).isEnabled());
    }

    @Test
    public void anUnreachableServerOrBadDataShowsTheErrorPanelUntilTryAgainLoads() throws Exception {
        // Nothing listens on port 80 yet, so the request fails; the error panel shows and the logo
        // stops spinning.
        launch();
        awaitResponse();
        assertTrue(shown(R.id.rl_error));
        assertNull(activity.findViewById(R.id.logo).getAnimation());

        // A row with only a question and one answer counts as bad data; serve also starts the
        // server on port 80 from here on.
        serve("[[\"Soru 1\", \"Doğru 1\"]]");
        // Try again hides the panel while it loads, and the bad data then brings the panel back.
        tap(R.id.connect_again);
        assertFalse(shown(R.id.rl_error));
        awaitResponse();
        assertTrue(shown(R.id.rl_error));

        // The running server reads its file anew for each request, so rewriting it is enough for
        // the next try to get 15 questions.
        serveQuestions(15);
        tap(R.id.connect_again);
        awaitQuestion();
        assertFalse(shown(R.id.rl_error));
        assertEquals("Soru 1", text(R.id.question));
    }

    @Test
    public void backAsksDuringAGameAndIsIgnoredWhileItLoads() throws Exception {
        serveQuestions(15);
        launch();
        awaitResponse();
        // Before the 8 s have passed no question shows, and back is ignored.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        pass(8000);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oyundan çıkmak istediğinize emin misiniz?", shadowOf(dialog).getMessage().toString());
        // Staying in the game keeps the clock running: it goes from 30 to 29 a second after the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(1000);
        assertFalse(activity.isFinishing());
        assertEquals("29", text(R.id.remainingText1));

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running pending main looper tasks lets the finish asked for by the positive button take
        // effect.
        pass(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOutsideAGameLeavesAtOnce() throws Exception {
        // With no server the game never starts, so back closes the screen without asking.
        launch();
        awaitResponse();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenClosedByTheSystemLeavesNoMusicOrClockRunning() throws Exception {
        startGame(15);
        // The music player is private, so it is read by reflection before teardown.
        Field player = PlayActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer music = (MediaPlayer) player.get(activity);
        // END means the player was released; 40 s is past the 31 s answer time, and no
        // "falsch.mp3" shows the countdown no longer runs.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        pass(40000);
        assertFalse(sounds.contains("falsch.mp3"));
    }

    @Test
    public void soundStartsOnAndASavedOffIsKeptAcrossStarts() throws Exception {
        serveQuestions(15);
        launch();
        assertTrue(activity.soundOn);
        activity.soundOn = false;
        activity.saveSoundStatus();
        // The setting is stored in the preferences named after the app under "soundOn", with true
        // when nothing is stored.
        assertFalse(activity.getSharedPreferences(activity.getString(R.string.app_name), 0).getBoolean("soundOn", true));
        // Cleared so that only the second launch's sounds are checked.
        sounds.clear();

        launch();
        assertFalse(activity.soundOn);
        awaitQuestion();
        assertTrue(shown(R.id.question));
        // With sound off, neither the intro nor any game sound is played.
        assertEquals(Collections.emptyList(), sounds);
    }

    @Test
    public void eachScreenSendsItsNameToTheTracker() throws Exception {
        startGame(15);
        answerWrongAndOpenResult();

        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // Keeps the last space-separated word of each tracker line, the screen's name.
            hits.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        }
        // The play screen reports first, then the result screen, each once.
        assertEquals(Arrays.asList("android/play", "android/result"), hits);
    }
}
