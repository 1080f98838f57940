/*
 * Tests the fifty-fifty, phone and audience jokers through the game helpers. Each test serves 15
 * questions, waits for the first one, taps a joker's image and then reads the choice labels, the
 * voting panel or the sounds recorded during setup. A choice blanked by a joker is found by its
 * empty label text, since the label view itself stays in place.
 */
package com.sollerix.kimmilyoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class JokersTest extends GameTest {

    /** The choices A-D that still show a text. */
    List<Integer> choicesOnScreen() {
        // Indices 0 to 3 of the choices whose label still reads something, in A to D order; after
        // fifty-fifty this holds exactly two.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (!text(LETTERS[i]).isEmpty()) {
                shown.add(i);
            }
        }
        return shown;
    }

    String letter(int choice) {
        // Adds the index to the char 'A', so 0 gives "A" and 3 gives "D".
        return String.valueOf((char) ('A' + choice));
    }

    @Test
    public void fiftyFiftyBlanksTwoWrongChoicesOnceAGame() throws Exception {
        startGame(15);
        int right = rightChoice();

        tap(R.id.fiftyImage);
        List<Integer> left = choicesOnScreen();
        assertEquals(2, left.size());
        assertTrue(left.contains(right));
        assertTrue(shown(R.id.line_fifty));

        // The right answer brings the next question, which must show all four labels again while
        // the joker stays disabled, so it is spent for the rest of the game.
        answerRight();
        assertEquals(Arrays.asList(0, 1, 2, 3), choicesOnScreen());
        assertFalse(activity.findViewById(R.id.fiftyImage).isEnabled());
    }

    @Test
    public void thePhoneFriendIsSureAtFirstAndNamesTwoLettersFromTheSeventhQuestion() throws Exception {
        startGame(15);
        tap(R.id.phoneImage);
        assertTrue(shown(R.id.rl_oylama));
        assertTrue(shown(R.id.phone_answer));
        assertFalse(activity.findViewById(BUTTONS[0]).isEnabled());
        assertEquals("Eminim, doğru cevap " + letter(rightChoice()), text(R.id.phone_answer));
        tap(R.id.ok_button);
        assertFalse(shown(R.id.rl_oylama));
        assertTrue(activity.findViewById(BUTTONS[0]).isEnabled());

        // A wrong answer and play again start a new game, which gives back an unused phone joker
        // for the later part of this test.
        playAgain(answerWrongAndOpenResult());
        awaitQuestion();
        // Six right answers move the game from question 1 to question 7, where the friend is
        // expected to be unsure.
        for (int i = 0; i < 6; i++) {
            answerRight();
        }
        // Fifty-fifty comes first so that two letters are left; the unsure friend must then name
        // exactly those two.
        tap(R.id.fiftyImage);
        List<String> lettersLeft = new ArrayList<>();
        for (int choice : choicesOnScreen()) {
            lettersLeft.add(letter(choice));
        }
        tap(R.id.phoneImage);
        Matcher answer = Pattern.compile("Emin değilim, ([A-D]) ya da ([A-D])").matcher(text(R.id.phone_answer));
        assertTrue(text(R.id.phone_answer), answer.matches());
        // Both lists hold two letters, so containsAll passes only when the named pair is the
        // remaining pair, in either order.
        assertTrue(Arrays.asList(answer.group(1), answer.group(2)).containsAll(lettersLeft));
    }

    @Test
    public void theAudienceVotesAddUpToAHundredWithTheRightAnswerAhead() throws Exception {
        startGame(15);
        int right = rightChoice();
        tap(R.id.fiftyImage);
        pass(1000);

        tap(R.id.audienceImage);
        // Back while the voting panel is up must neither raise the exit dialog nor close the
        // screen.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
        pass(2000);

        int[] percentValues = {R.id.a_percentvalue, R.id.b_percentvalue, R.id.c_percentvalue, R.id.d_percentvalue};
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            // A value reads like "% 90"; dropping the two-character prefix leaves the number.
            int votes = Integer.parseInt(text(percentValues[i]).substring("% ".length()));
            // The right choice gets 85 to 95 votes, each blanked choice 0, and all four add up to
            // exactly 100.
            if (i == right) {
                assertTrue(votes >= 85 && votes <= 95);
            }
            if (text(LETTERS[i]).isEmpty()) {
                assertEquals(0, votes);
            }
            sum += votes;
        }
        assertEquals(100, sum);
        assertTrue(sounds.containsAll(Arrays.asList(
                "publikumsjoker_start.mp3", "publikumsjoker_loop.mp3", "publikumsjoker_ende.mp3")));

        tap(R.id.ok_button);
        assertFalse(shown(R.id.rl_oylama));
        assertTrue(shown(R.id.question));
    }
}
