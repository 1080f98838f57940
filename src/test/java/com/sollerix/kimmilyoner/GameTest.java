package com.sollerix.kimmilyoner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import quizserver.QuestionServer;

/**
 * Plays the game as its user does: PlayActivity from the launcher intent, the stand-in question
 * server on this machine serving a file the test writes, taps on the real views, and the main
 * looper's clock moved on. Question i (1-based) is "Soru i" with the right answer "Doğru i".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    static final int[] LETTERS = {R.id.ALabel, R.id.BLabel, R.id.CLabel, R.id.DLabel};
    static final int[] BUTTONS = {R.id.Abutton, R.id.Bbutton, R.id.Cbutton, R.id.Dbutton};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The asset names of the sounds played, in order. */
    final List<String> sounds = new ArrayList<>();
    Path questionFile;
    QuestionServer server;
    ActivityController<? extends Activity> controller;
    PlayActivity activity;
    /** The intent with which the play screen opened the result screen. */
    Intent resultRequest;

    @Before
    public void setUpHost() throws IOException {
        // The host needs to be told what the media files hold; the assets are told apart by their
        // offset in the packaged resources.
        Map<Long, String> assetAt = new HashMap<>();
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (name.endsWith(".mp3")) {
                try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
                    assetAt.put(afd.getStartOffset(), name);
                }
            }
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            sounds.add(assetAt.get(offset));
            return assetAt.get(offset);
        });
        ShadowView.setUseRealViewAnimations(true);
        // A looping track that ends while the clock is moved on hangs the host's player; ten
        // minutes outlast every game here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        questionFile = folder.newFile("questions.json").toPath();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the first count questions of the test set. */
    void serveQuestions(int count) throws IOException {
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            rows.append(i > 1 ? "," : "").append(String.format(
                    "[\"Soru %d\",\"Doğru %d\",\"Yanlış %d a\",\"Yanlış %d b\",\"Yanlış %d c\"]", i, i, i, i, i));
        }
        serve(rows.append("]").toString());
    }

    void serve(String body) throws IOException {
        Files.write(questionFile, body.getBytes(StandardCharsets.UTF_8));
        if (server == null) {
            server = new QuestionServer(80, questionFile);
        }
    }

    /** Serves the question file named with -Dquestions=FILE, else the one in stubs/. */
    void serveNamedFile() throws IOException {
        server = new QuestionServer(80, Paths.get(System.getProperty("questions", "stubs/questions.json")));
    }

    /** Starts the app from its launcher icon. */
    void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        controller = Robolectric.buildActivity(screen, launcher).setup();
        activity = (PlayActivity) controller.get();
    }

    /**
     * Waits in real time, the clock standing, until the app has handled the question response:
     * by its own account it is busy until then, whether the response was good or not.
     */
    void awaitResponse() throws Exception {
        Field busy = PlayActivity.class.getDeclaredField("imBusy");
        busy.setAccessible(true);
        for (int i = 0; i < 4000 && busy.getBoolean(activity); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the questions and the 8 s before the first one shows. */
    void awaitQuestion() throws Exception {
        awaitResponse();
        pass(8000);
    }

    void startGame(int questions) throws Exception {
        serveQuestions(questions);
        launch();
        awaitQuestion();
        assertTrue(shown(R.id.question));
    }

    void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        assertTrue("tapped a disabled view", activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    /** The index (0 for A) of the choice that reads the given text, or -1. */
    int choiceReading(String choice) {
        for (int i = 0; i < 4; i++) {
            if (text(LETTERS[i]).equals(choice)) {
                return i;
            }
        }
        return -1;
    }

    int rightChoice() {
        return choiceReading("Doğru " + questionNumber());
    }

    int questionNumber() {
        return Integer.parseInt(text(R.id.question).substring("Soru ".length()));
    }

    /** Taps a choice and confirms it with yes. */
    void answer(int choice) {
        tap(BUTTONS[choice]);
        tap(R.id.yes_button);
        pass(2500);
    }

    void answerRight() {
        answer(rightChoice());
        pass(3000);
    }

    int shownDrawable(int choice) {
        return shadowOf(((ImageButton) activity.findViewById(BUTTONS[choice])).getDrawable())
                .getCreatedFromResId();
    }

    /** Ends a game with a wrong answer and opens the result screen as the app asks for it. */
    Activity answerWrongAndOpenResult() {
        answer((rightChoice() + 1) % 4);
        pass(4000);
        return openResult();
    }

    Activity openResult() {
        resultRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ResultActivity.class.getName(), resultRequest.getComponent().getClassName());
        return Robolectric.buildActivity(ResultActivity.class, resultRequest).setup().get();
    }

    String prizeOn(Activity result) {
        return ((TextView) result.findViewById(R.id.prize)).getText().toString();
    }

    /** Taps the result screen's play button and hands its result back to the play screen. */
    void playAgain(Activity result) {
        result.findViewById(R.id.play).performClick();
        assertTrue(result.isFinishing());
        ShadowActivity shadowResult = shadowOf(result);
        shadowOf(activity).receiveResult(resultRequest, shadowResult.getResultCode(), shadowResult.getResultIntent());
    }
}
