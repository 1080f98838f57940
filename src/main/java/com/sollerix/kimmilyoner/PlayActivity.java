/*
 * Runs one quiz game screen: it spins a logo while connectToWeb fetches the questions, then after
 * a fixed delay shows them one at a time with shuffled choices, a 31-second countdown and a prize
 * ladder. A tap on a choice opens a confirm panel, and yes leads to a delayed checkAnswer that
 * either moves to the next question or calls finishGame, which passes the prize to ResultActivity
 * and may show a preloaded interstitial. Three jokers (50/50, phone, audience) blank labels or
 * open a panel, and flags keep each one to a single use per game. All timed steps go through one
 * Handler, and the choice labels' text is what checkAnswer, findRightAnswer and the jokers compare
 * with the question's answer.
 */
package com.sollerix.kimmilyoner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.sollerix.kimmilyoner.data.RequestTypes;
import com.sollerix.kimmilyoner.data.WebServiceClient;
import com.sollerix.kimmilyoner.data.WebServiceClientListener;
import com.sollerix.kimmilyoner.model.Question;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PlayActivity extends BaseActivity{

    /**
     * Rotates without end while questions load; startGame and the error path stop it.
     */
    private ImageView logo;
    private RotateAnimation rotateAnimation;
    /**
     * Choice buttons, paired by position with ALabel to DLabel, whose text is what gets compared
     * to the answer.
     */
    private ImageButton Abutton,Bbutton,Cbutton,Dbutton;
    private Button resetButton,yesButton,noButton,okButton;
    /**
     * Set by answerTapped and read later by checkAnswer, which paints this button green or red.
     */
    private ImageButton selectedButton;
    /**
     * Text of the chosen label, compared case-insensitively with Question.answer in checkAnswer.
     */
    private String selectedAnswer;
    /**
     * All three remaining texts always show the same countdown value.
     */
    private TextView sonKararinMi,remainingText1,remainingText2,remainingText3,lastPrizeText,yanlisCevap,ALabel,BLabel,CLabel,DLabel;
    private AutoResizeTextView questionText;
    /**
     * Filled by connectToWeb and cleared on every reset; currentQuestionIndex indexes into it.
     */
    private ArrayList<Question> tableData=new ArrayList<Question>();
    /**
     * Holds the four choices of the current question, reshuffled on each showQuestion, so a letter
     * does not map to a fixed choice.
     */
    private ArrayList<String> choices=new ArrayList<String>();
    /**
     * At most one player exists, because playSound calls killPlayer before creating a new one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Zero-based, so index 0 is the first question and also selects prizeArray[0].
     */
    private int currentQuestionIndex;
    /**
     * imBusy blocks resetGame while a request is in flight; iamBlocked makes onBackPressed do
     * nothing during the pre-game wait and the audience vote.
     */
    private boolean imBusy,iamBlocked;
    /**
     * The joker flags stay true until resetGame, so updateHeaderButtons and showQuestion keep used
     * jokers disabled across questions.
     */
    private boolean jokerPhoneRun,jokerFiftyRun,jokerAudienceRun,Agone,Bgone,Cgone,Dgone,gameIsActive;
    /**
     * Cancelled and set to null before any replacement, so only one countdown runs at a time.
     */
    private CountDownTimer countDownTimer;
    // Every delayed step goes through this handler, so leaving the screen can drop them all.
    private Handler handler=new Handler();
    private RelativeLayout headerView,onayView,oylamaView,errorView;
    private LinearLayout choiceView,diagramView;
    private ImageView fiftyButton,phoneButton,audienceButon;
    private View lineAudience,linePhone,lineFifty;
    private TextView phoneAnswer;
    private TextView aPercent,bPercent,cPercent,dPercent,aPercentValue,bPercentValue,cPercentValue,dPercentValue;
    /**
     * Seconds per question; the timer runs for defaultTime*1000 ms.
     */
    private int defaultTime=31;
    private int remainingTime=defaultTime;
    private int baraj1=4;//bir üst baraj için sonraki baraj olacak
    /**
     * Like baraj1, this is a zero-based question index used as a threshold in finishGame and
     * yesTapped.
     */
    private int baraj2=8;
    /**
     * Fifteen entries indexed by currentQuestionIndex; finishGame reads the last one as the top
     * prize.
     */
    private String[] prizeArray={
            "100 TL",
            "200 TL",
            "300 TL",
            "500 TL",
            "1.000 TL",
            "2.000 TL",
            "4.000 TL",
            "8.000 TL",
            "16.000 TL",
            "32.000 TL",
            "64.000 TL",
            "125.000 TL",
            "250.000 TL",
            "500.000 TL",
            "1 Milyon TL"
    };

    /**
     * Binds every view and listener, hides everything except the logo, then starts the logo spin,
     * the question download and the intro sound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);
        // Keeps the display awake during the timed game.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        logo=findViewById(R.id.logo);
        choiceView=findViewById(R.id.ll_answers);
        headerView=findViewById(R.id.rl_header);
        onayView=findViewById(R.id.rl_onay);
        oylamaView=findViewById(R.id.rl_oylama);
        diagramView=findViewById(R.id.ll_diagram);
        errorView=findViewById(R.id.rl_error);
        Abutton=findViewById(R.id.Abutton);
        Bbutton=findViewById(R.id.Bbutton);
        Cbutton=findViewById(R.id.Cbutton);
        Dbutton=findViewById(R.id.Dbutton);

        fiftyButton=findViewById(R.id.fiftyImage);
        phoneButton=findViewById(R.id.phoneImage);
        audienceButon=findViewById(R.id.audienceImage);
        lineAudience=findViewById(R.id.line_audience);
        linePhone=findViewById(R.id.line_phone);
        lineFifty=findViewById(R.id.line_fifty);

        yesButton=findViewById(R.id.yes_button);
        noButton=findViewById(R.id.no_button);
        resetButton=findViewById(R.id.reset_button);
        okButton=findViewById(R.id.ok_button);

        remainingText1=findViewById(R.id.remainingText1);
        remainingText2=findViewById(R.id.remainingText2);
        remainingText3=findViewById(R.id.remainingText3);
        lastPrizeText=findViewById(R.id.currentQNo);
        yanlisCevap=findViewById(R.id.yanlis_cevap);
        sonKararinMi=findViewById(R.id.son_kararinmi);
        questionText=findViewById(R.id.question);
        ALabel=findViewById(R.id.ALabel);
        BLabel=findViewById(R.id.BLabel);
        CLabel=findViewById(R.id.CLabel);
        DLabel=findViewById(R.id.DLabel);
        phoneAnswer=findViewById(R.id.phone_answer);

        aPercent=findViewById(R.id.a_percent);
        bPercent=findViewById(R.id.b_percent);
        cPercent=findViewById(R.id.c_percent);
        dPercent=findViewById(R.id.d_percent);

        aPercentValue=findViewById(R.id.a_percentvalue);
        bPercentValue=findViewById(R.id.b_percentvalue);
        cPercentValue=findViewById(R.id.c_percentvalue);
        dPercentValue=findViewById(R.id.d_percentvalue);

        lineAudience.setVisibility(View.GONE);
        linePhone.setVisibility(View.GONE);
        lineFifty.setVisibility(View.GONE);

        onayView.setVisibility(View.GONE);
        oylamaView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        //! put animation to logo
        rotateAnimation=new RotateAnimation(0,360,
                RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setDuration(3000);

        //! hide views
        headerView.setVisibility(View.GONE);
        choiceView.setVisibility(View.GONE);
        questionText.setVisibility(View.GONE);
        lastPrizeText.setVisibility(View.GONE);

        // A button
        Abutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The number picks which label's text becomes selectedAnswer in answerTapped: 1 is
                // A and 4 is D.
                answerTapped(Abutton,1);
            }
        });

        // B button
        Bbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                answerTapped(Bbutton,2);
            }
        });

        // C button
        Cbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                answerTapped(Cbutton,3);
            }
        });

        // D button
        Dbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                answerTapped(Dbutton,4);
            }
        });

        //Yes button
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                yesTapped();
            }
        });

        //No button
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                noTapped();
            }
        });

        // The same reset path runs from the end-of-game panel.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetGame();
            }
        });

        // Closes the phone or audience panel and gives back the header, question and choices;
        // background music restarts because the jokers replaced it with their own sounds.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oylamaView.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                lastPrizeText.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.VISIBLE);
                updateAnswerChoices(true);
                if(soundOn){
                    playBackGroundMusic();
                }
            }
        });

        //bind telefon joker
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneTapped();
            }
        });

        //bind 50/50 joker
        fiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiftyTapped();
            }
        });

        //bind audience joker
        audienceButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audienceTapped();
            }
        });

        // Shown with errorView after a failed download, so the player can retry.
        Button tryAgain=findViewById(R.id.connect_again);

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAgain();
            }
        });

        //create interstitial slot
         createInterstitialSlot();

        // Must run after createInterstitialSlot, which creates interstitialDetailView; loading the
        // ad now makes it likely to be ready when the game ends.
        requestInterstitialDetail();//pre-load

        animateLogo();
        // Loading starts while the logo spins; startGame reveals the game only after the data
        // arrives.
        connectToWeb();
        // The visibility state is applied again here, so the screen opens in loading mode whatever
        // the earlier steps did.
        headerView.setVisibility(View.GONE);
        choiceView.setVisibility(View.GONE);
        questionText.setVisibility(View.GONE);
        lastPrizeText.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        yanlisCevap.setVisibility(View.GONE);
        oylamaView.setVisibility(View.GONE);
        onayView.setVisibility(View.GONE);
        linePhone.setVisibility(View.GONE);
        lineAudience.setVisibility(View.GONE);
        lineFifty.setVisibility(View.GONE);

        if(soundOn){
            playSound("spielende_lang.mp3",true);
        }
    }

    /**
     * startAnimation restarts the rotation from 0 degrees each time resetGame calls it.
     */
    private void  animateLogo(){
        logo.startAnimation(rotateAnimation);
    }

    /**
     * Clearing the view's animation stops the spin without hiding the logo.
     */
    private void stopAnimationLogo(){
        logo.setAnimation(null);
    }

    /**
     * Downloads the question list; on success it waits 8 s before startGame, and on failure it
     * shows errorView and stops the logo and any sound.
     */
    private void connectToWeb(){
        // Held true until the callback arrives, so a reset tapped meanwhile is ignored.
        imBusy=true;
        String url="http://www.quiz-server.example/questions.php";
        tableData.clear();
        logo.setVisibility(View.VISIBLE);
        // The 10000 argument appears to be a timeout in milliseconds; the callback reports success
        // by a null error.
        new WebServiceClient(this,RequestTypes.QUESTIONS, url, 10000, "GET", null, new WebServiceClientListener() {
            @Override
            public void dataReady(List<?> data, String error, double statusCode) {
                if(error==null){
                    // Retries the ad load if an earlier one failed and cleared the requested flag.
                    if(!interstitialRequested)
                        requestInterstitialDetail();
                    // Back is ignored for the 8 s wait, until startGame clears the flag.
                    iamBlocked=true;
                    // Unchecked cast: the client is trusted to return Question objects for
                    // RequestTypes.QUESTIONS.
                    tableData.addAll((List<Question>)data);

                    // The 8000 ms delay leaves the intro sound and logo spin running before the
                    // first question appears.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startGame();
                        }
                    }, 8000);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    stopAnimationLogo();
                    if(soundOn)
                        killPlayer();
                }
                imBusy=false;
            }
        });
    }

    /**
     * Flips into game mode: it clears the block, marks the game active so back asks for
     * confirmation, and shows the first question.
     */
    private void startGame(){
        iamBlocked=false;
        gameIsActive=true;
        showQuestion();
        headerView.setVisibility(View.VISIBLE);
        choiceView.setVisibility(View.VISIBLE);
        questionText.setVisibility(View.VISIBLE);
        lastPrizeText.setVisibility(View.VISIBLE);
        stopAnimationLogo();
        logo.setVisibility(View.GONE);
    }

    /**
     * Prepares the screen for currentQuestionIndex by re-locking used jokers, restarting the
     * countdown, restoring the choice buttons, and filling the labels with freshly shuffled
     * choices.
     */
    private void showQuestion(){

        // updateHeaderButtons skips used jokers, so these explicit disables keep them off even if
        // they were enabled elsewhere.
        if(jokerAudienceRun) {
            audienceButon.setEnabled(false);
        }

        if(jokerPhoneRun) {
            phoneButton.setEnabled(false);
        }

        updateHeaderButtons(true);//active the buttons
        //sureyi sifirla
        resetTimer();

        // Reuses noTapped to hide the confirm panel, re-enable the answers and repaint all four
        // buttons blue.
        noTapped();//siklari tekrar etkinlestir ekrana eski haline getir.

        // For index 0 this reads "1. SORU : 100 TL".
        lastPrizeText.setText(currentQuestionIndex+1 + ". SORU : " + prizeArray[currentQuestionIndex]);

        Question question;

        question=tableData.get(currentQuestionIndex);

        questionText.setText(question.question);
        // Every label gets text again here, which undoes blanks left by a 50/50 on the previous
        // question.
        choices.clear();
        choices.add(question.choiceA);
        choices.add(question.choiceB);
        choices.add(question.choiceC);
        choices.add(question.choiceD);

        //Shuffle arrays
        Collections.shuffle(choices);

        // set the text
        ALabel.setText(choices.get(0));
        BLabel.setText(choices.get(1));
        CLabel.setText(choices.get(2));
        DLabel.setText(choices.get(3));

        //play the back ground music relative to question
        if(soundOn){
            playBackGroundMusic();
        }
    }

    /**
     * Picks one of three looping tracks at random, except on the last question in tableData, which
     * always gets its own track.
     */
    private void playBackGroundMusic(){
        int idx=randomNumberBetween(1,3);

        // idx comes from randomNumberBetween(1,3), so index 0 is never picked and only pads the
        // array.
        String[] fileNames={"","stufe_1.mp3","stufe_2.mp3","stufe_3.mp3"};

        String fileName;

        //for last
        if(currentQuestionIndex>=tableData.size()-1)
            fileName="stufe_3_letzte_frage.mp3";
        else
            fileName=fileNames[idx];

        playSound(fileName,true);
    }

    /**
     * Returns a value in [min,max] inclusive; for example (1,3) gives nextInt(3)+1, which is 1, 2
     * or 3. max must be at least min, because nextInt needs a positive bound.
     */
    private int randomNumberBetween(int min,int max){
        Random r=new Random();
        return r.nextInt(max-min+1)+min;
    }

    /**
     * Blue is the neutral state; orange, green and red mark selected, correct and wrong.
     */
    private void resetChoiceButtons(){
        Abutton.setImageResource(R.drawable.blue_button);
        Bbutton.setImageResource(R.drawable.blue_button);
        Cbutton.setImageResource(R.drawable.blue_button);
        Dbutton.setImageResource(R.drawable.blue_button);
    }

    /**
     * Resets the three labels to defaultTime and starts a fresh countdown whose onFinish ends the
     * game as a wrong answer.
     */
    private void resetTimer(){
        remainingText1.setText(""+defaultTime);
        remainingText2.setText(""+defaultTime);
        remainingText3.setText(""+defaultTime);

        remainingTime=defaultTime;

        // Dropping the old timer first keeps a previous question's onFinish from firing during
        // this one.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }

        //start timer
        countDownTimer=new CountDownTimer(defaultTime*1000,1000){
            @Override
            public void onTick(long l) {
                // Shows whole seconds left, rounded down, so 30999 ms appears as 30.
                remainingText1.setText(""+l/1000);
                remainingText2.setText(""+l/1000);
                remainingText3.setText(""+l/1000);
            }

            // Time ran out: it shows the right answer, locks every control, and after 4 s calls
            // finishGame.
            @Override
            public void onFinish() {

                remainingText1.setText("0");
                remainingText2.setText("0");
                remainingText3.setText("0");
                if(soundOn){
                    playSound("falsch.mp3", false);
                }

                // The 4 s pause shows the correct answer before the result screen opens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishGame();
                    }
                }, 4000);

                findRightAnswer();
                updateAnswerChoices(false);
                yesButton.setEnabled(false);
                noButton.setEnabled(false);
                updateHeaderButtons(false);
                headerView.setVisibility(View.VISIBLE);
                oylamaView.setVisibility(View.GONE);
                onayView.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
                lastPrizeText.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Switches to the end panel, works out the prize, and opens ResultActivity with request code
     * 100; onActivityResult resets the game when that screen returns RESULT_OK.
     */
    private void finishGame(){
        yanlisCevap.setVisibility(View.VISIBLE);
        sonKararinMi.setText("Oyun Bitti!");
        updateHeaderButtons(false);
        headerView.setVisibility(View.GONE);
        onayView.setVisibility(View.VISIBLE);
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.VISIBLE);
        lastPrizeText.setVisibility(View.GONE);
        // With gameIsActive false, onBackPressed leaves without the confirm dialog.
        gameIsActive=false;
        iamBlocked=false;

        String prize;

        // Only fetchNextQuestion sets the index past the last question, so reaching here means
        // every question was answered.
        if(currentQuestionIndex>=tableData.size()){
            //user played last one
            prize=prizeArray[prizeArray.length-1];
            yanlisCevap.setVisibility(View.GONE);

        } else if(currentQuestionIndex>baraj2) {
            // Thresholds are strict: a miss at index 9 or later pays prizeArray[8], at index 5 to
            // 8 pays prizeArray[4] ("1.000 TL"), and at index 4 or earlier pays "0 TL".
            prize=prizeArray[baraj2];
        } else if(currentQuestionIndex>baraj1) {
            prize=prizeArray[baraj1];
        } else {
            prize="0 TL";
        }

        Intent intent=new Intent(PlayActivity.this,ResultActivity.class);
        intent.putExtra("prize",prize);
        startActivityForResult(intent,100);

        // Shows the preloaded ad if it is ready, otherwise starts a load for next time.
        canOpenInterstitial();
    }

    /**
     * Returns every game field and view to its starting state and downloads a new set of
     * questions; it does nothing while a download is in flight.
     */
    private void resetGame(){
        if(!imBusy){
            if(soundOn){
                playSound("spielende_lang.mp3",true);
            }
            if(countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer=null;
            }
            remainingTime=defaultTime;
            animateLogo();
            logo.setVisibility(View.VISIBLE);
            Agone=false;
            Bgone=false;
            Cgone=false;
            Dgone=false;
            headerView.setVisibility(View.GONE);
            choiceView.setVisibility(View.GONE);
            onayView.setVisibility(View.GONE);
            oylamaView.setVisibility(View.GONE);
            questionText.setVisibility(View.GONE);
            lastPrizeText.setVisibility(View.GONE);
            jokerPhoneRun=false;
            jokerAudienceRun=false;
            jokerFiftyRun=false;

            // Shrinks the audience bars to zero height so the next vote starts empty.
            aPercent.getLayoutParams().height=0;
            aPercent.requestLayout();
            bPercent.getLayoutParams().height=0;
            bPercent.requestLayout();
            cPercent.getLayoutParams().height=0;
            cPercent.requestLayout();
            dPercent.getLayoutParams().height=0;
            dPercent.requestLayout();

            yesButton.setEnabled(true);
            noButton.setEnabled(true);
            fiftyButton.setEnabled(true);
            phoneButton.setEnabled(true);
            audienceButon.setEnabled(true);
            lineFifty.setVisibility(View.GONE);
            lineAudience.setVisibility(View.GONE);
            linePhone.setVisibility(View.GONE);
            yanlisCevap.setVisibility(View.GONE);
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
            sonKararinMi.setText("SON KARARIN MI?");
            updateHeaderButtons(true);

            aPercentValue.setText("0");
            bPercentValue.setText("0");
            cPercentValue.setText("0");
            dPercentValue.setText("0");

            // The index goes back to the first question before connectToWeb refills tableData.
            currentQuestionIndex=0;
            tableData.clear();
            connectToWeb();
        }
    }

    /**
     * Hides the error panel and goes through the full reset, which downloads again.
     */
    private void connectAgain(){
        errorView.setVisibility(View.GONE);
        resetGame();
    }

    /**
     * true enables all four choice buttons and false disables them, whatever 50/50 blanked.
     */
    private void updateAnswerChoices(boolean value){
        Abutton.setEnabled(value);
        Bbutton.setEnabled(value);
        Cbutton.setEnabled(value);
        Dbutton.setEnabled(value);
    }

    /**
     * Applies the value only to jokers not yet used, so a used joker never comes back within a
     * game.
     */
    private void updateHeaderButtons(boolean value){
        //if joker run, the button still deactive
        if(!jokerAudienceRun)
            audienceButon.setEnabled(value);
        if(!jokerPhoneRun)
            phoneButton.setEnabled(value);
        if(!jokerFiftyRun)
            fiftyButton.setEnabled(value);
    }

    /**
     * Opens the confirm panel and freezes the choices; the countdown keeps running, so the timer
     * can still end the game during confirmation.
     */
    private void answerTapped(ImageButton button,int index){

        onayView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        lastPrizeText.setVisibility(View.GONE);
        updateAnswerChoices(false);
        button.setImageResource(R.drawable.orange_button);
        selectedButton=button;
        // Reads the label text, not the choice list, so a label blanked by 50/50 would give an
        // empty answer.
        switch (index){
            case 1: selectedAnswer=ALabel.getText().toString();
                break;
            case 2: selectedAnswer=BLabel.getText().toString();
                break;
            case 3: selectedAnswer=CLabel.getText().toString();
                break;
            case 4: selectedAnswer=DLabel.getText().toString();
                break;
        }
    }

    /**
     * Confirms the choice: it stops the countdown so onFinish cannot fire during the reveal, plays
     * a build-up sound that differs at the baraj indices, and checks the answer after 2.5 s.
     */
    private void yesTapped(){
        //wait for answer
        countDownTimer.cancel();
        countDownTimer=null;
        onayView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        lastPrizeText.setVisibility(View.VISIBLE);
        updateHeaderButtons(false);
        if(soundOn){
            if(currentQuestionIndex==baraj2){
                playSound("eingeloggt_loop.mp3", false);//for baraj2
            } else if(currentQuestionIndex==baraj1){
                playSound("eingeloggt_start.mp3", false);//for baraj1
            } else {
                playSound("auswahlrunde_ergebnisse.mp3",false);
            }
        }

        // checkAnswer runs only after this delay, so the build-up sound plays before the result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAnswer();
            }
        }, 2500);

    }

    /**
     * Cancels a pending choice; it also serves showQuestion as the reset of the choice area.
     */
    private void noTapped(){
        onayView.setVisibility(View.GONE);
        headerView.setVisibility(View.VISIBLE);
        lastPrizeText.setVisibility(View.VISIBLE);
        updateAnswerChoices(true);
        resetChoiceButtons();
    }

    /**
     * Compares the confirmed label text with the question's answer, ignoring case; a match
     * advances after 3 s, and a miss shows the right answer and ends after 4 s.
     */
    private void checkAnswer(){
        Question question=tableData.get(currentQuestionIndex);
        boolean ans=question.answer.equalsIgnoreCase(selectedAnswer);
        if(ans){
            //dogru, sonraki soruya gecelim
            selectedButton.setImageResource(R.drawable.green_button);

            if(soundOn){
                playSound("richtig_stufe_2.mp3", false);
            }

            //wait 3 seconds
            // A correct answer stays green for 3 s before the next question loads.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchNextQuestion();
                }
            }, 3000);

        } else{
            //yanlis, sonu bitir
            selectedButton.setImageResource(R.drawable.red_button);

            if(soundOn){
                playSound("falsch.mp3",false);
            }

            // Marks the right button green next to the red one the player chose.
            findRightAnswer();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishGame();
                }
            }, 4000);
        }
    }

    /**
     * Advances the index; once it equals tableData.size() the game counts as won and finishGame
     * pays the top prize.
     */
    private void fetchNextQuestion(){
        currentQuestionIndex++;
        if(currentQuestionIndex>=tableData.size()){
            //kazandin

            if(soundOn){
                playSound("richtig_millionenfrage.mp3",true);
            }
            finishGame();

        } else{
            //yeni soruyu calistiralim.
            showQuestion();
        }
    }

    /**
     * Paints green the first label whose text matches the answer; if no label matches, no button
     * changes.
     */
    private void findRightAnswer(){
        Question question=tableData.get(currentQuestionIndex);

        if(question.answer.equalsIgnoreCase(ALabel.getText().toString()))
            Abutton.setImageResource(R.drawable.green_button);
        else if(question.answer.equalsIgnoreCase(BLabel.getText().toString()))
            Bbutton.setImageResource(R.drawable.green_button);
        else if(question.answer.equalsIgnoreCase(CLabel.getText().toString()))
            Cbutton.setImageResource(R.drawable.green_button);
        else if(question.answer.equalsIgnoreCase(DLabel.getText().toString()))
            Dbutton.setImageResource(R.drawable.green_button);
    }

    /**
     * Stops and frees the current player and nulls the field so a later call does nothing.
     */
    private void killPlayer(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Replaces any playing sound with the named asset file; prepare() is synchronous, so the sound
     * starts before this returns.
     */
    private void playSound(String fileName,boolean loop){
        killPlayer();
        mediaPlayer=new MediaPlayer();
        try{
            AssetFileDescriptor afd=this.getAssets().openFd(fileName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Looping is set after start, which is enough for the track to repeat.
            mediaPlayer.setLooping(loop);
        } catch (IOException e){
            // A missing or unreadable asset only logs the error; the game goes on silently.
            e.printStackTrace();
        }
    }

    /**
     * Shows the phone panel with a hint naming the correct letter; from index 6 on, the hint names
     * two letters in random order, one of them correct.
     */
    private void phoneTapped(){
        linePhone.setVisibility(View.VISIBLE);
        // The flag alone marks this joker used; showQuestion disables the button at the next
        // question.
        jokerPhoneRun=true;
        if(soundOn){
            playSound("telefonjoker_loop.mp3", true);
        }
        oylamaView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        questionText.setVisibility(View.GONE);
        lastPrizeText.setVisibility(View.GONE);
        updateAnswerChoices(false);
        phoneAnswer.setVisibility(View.VISIBLE);
        diagramView.setVisibility(View.GONE);

        Question question;
        String dogruSik="",eminim;

        question=tableData.get(currentQuestionIndex);

        // Finds the letter whose label currently holds the answer, since choices are shuffled per
        // question.
        if(question.answer.equalsIgnoreCase(ALabel.getText().toString()))
            dogruSik="A";
        else if(question.answer.equalsIgnoreCase(BLabel.getText().toString()))
            dogruSik="B";
        else if(question.answer.equalsIgnoreCase(CLabel.getText().toString()))
            dogruSik="C";
        else if(question.answer.equalsIgnoreCase(DLabel.getText().toString()))
            dogruSik="D";

        eminim="Eminim, doğru cevap " + dogruSik;

        //yanlis cevap vermesi riski
        if(currentQuestionIndex>5){
            // Adds a random wrong letter whose label is not blank, so after a 50/50 it names the
            // choice still on screen.
            String diger=genrateRandomOtherChoiceForPhone(dogruSik);
            ArrayList<String> letters=new ArrayList<String>();
            letters.add(dogruSik);
            letters.add(diger);
            Collections.shuffle(letters);
            // Shuffling the pair keeps the correct letter from always coming first.
            eminim="Emin değilim, " + letters.get(0) + " ya da " + letters.get(1);
        }
        phoneAnswer.setText(eminim);
    }

    /**
     * Collects the letters other than rightChoice whose labels still have text and returns one at
     * random; after a 50/50 only one such letter is left.
     */
    private String genrateRandomOtherChoiceForPhone(String rightChoice){
        ArrayList<String> leters=new ArrayList<String>();
        if(rightChoice.equalsIgnoreCase("A")) {
            if(BLabel.getText().toString().length()>0)
                leters.add("B");
            if(CLabel.getText().toString().length()>0)
                leters.add("C");
            if(DLabel.getText().toString().length()>0)
                leters.add("D");
        } else if(rightChoice.equalsIgnoreCase("B")) {
            if(ALabel.getText().toString().length()>0)
                leters.add("A");
            if(CLabel.getText().toString().length()>0)
                leters.add("C");
            if(DLabel.getText().toString().length()>0)
                leters.add("D");
        } else if(rightChoice.equalsIgnoreCase("C")) {
            if(ALabel.getText().toString().length()>0)
                leters.add("A");
            if(BLabel.getText().toString().length()>0)
                leters.add("B");
            if(DLabel.getText().toString().length()>0)
                leters.add("D");
        } else if(rightChoice.equalsIgnoreCase("D")) {
            if(ALabel.getText().toString().length()>0)
                leters.add("A");
            if(CLabel.getText().toString().length()>0)
                leters.add("C");
            if(BLabel.getText().toString().length()>0)
                leters.add("B");
        }
        Collections.shuffle(leters);
        // After the shuffle, a random index from 0 to size-1 picks one letter.
        int idx=randomNumberBetween(0,leters.size()-1);

        return leters.get(idx);
    }

    /**
     * Blanks the first two wrong labels in A to D order and keeps the correct one and the
     * remaining wrong one; for example, with the answer under B, A and C are blanked and B and D
     * remain.
     */
    private void fiftyTapped(){
        if(soundOn){
            playSound("50_50.mp3", false);
            // Background music comes back 1 s after the short 50/50 sound.
            handler.postDelayed(new Runnable(){
                public void run(){
                    playBackGroundMusic();
                }
            },1000);
        }
        jokerFiftyRun=true;
        fiftyButton.setEnabled(false);
        lineFifty.setVisibility(View.VISIBLE);
        String text;
        Question question=tableData.get(currentQuestionIndex);
        // Counts blanked labels; each later label is checked only while fewer than two are gone.
        int count=0;

        text=ALabel.getText().toString();
        if(!question.answer.equalsIgnoreCase(text)){
            ALabel.setText("");
            Agone=true;
            count++;
        }

        if(count<2){
            text=BLabel.getText().toString();
            if(!question.answer.equalsIgnoreCase(text)){
                BLabel.setText("");
                Bgone=true;
                count++;
            }
        }

        if(count<2){
            text=CLabel.getText().toString();
            if(!question.answer.equalsIgnoreCase(text)){
                CLabel.setText("");
                Cgone=true;
                count++;
            }
        }

        if(count<2){
            text=DLabel.getText().toString();
            if(!question.answer.equalsIgnoreCase(text)){
                DLabel.setText("");
                Dgone=true;
                count++;
            }
        }
    }


    /**
     * Shows the audience panel and runs three timed sound steps, start, loop after 1 s and end 1 s
     * later, with back blocked until playAudienceEnd finishes.
     */
    private void audienceTapped(){
        iamBlocked=true;

        if(soundOn){
            playSound("publikumsjoker_start.mp3",false);
        }

        lineAudience.setVisibility(View.VISIBLE);

        oylamaView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.GONE);
        questionText.setVisibility(View.GONE);
        lastPrizeText.setVisibility(View.GONE);
        updateAnswerChoices(false);
        phoneAnswer.setVisibility(View.GONE);
        diagramView.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable(){
            public void run(){
                playAudienceLoop();
            }
        },1000);

    }

    /**
     * Second audience step: plays the loop sound and schedules the end step 1 s later.
     */
    private void playAudienceLoop(){
        if(soundOn){
            playSound("publikumsjoker_loop.mp3",false);
        }

        handler.postDelayed(new Runnable(){
            public void run(){
                playAudienceEnd();
            }
        },1000);

    }

    /**
     * Last audience step: on first use it draws a share for the correct choice that shrinks as the
     * index grows, splits the rest at random among the other non-blank labels, and sizes the bars
     * to match.
     */
    private void playAudienceEnd(){
        if(soundOn){
            playSound("publikumsjoker_ende.mp3",false);
        }

        // Percentages are drawn only once per game; a later call just clears the block.
        if(!jokerAudienceRun){

            Question question;
            // point starts as the correct choice's share: 85–95 before index 4, 70–85 at 4–7,
            // 50–70 at 8–11 and 1–50 after.
            int point,aPoint=0,bPoint=0,cPoint=0,dPoint=0;

            if(currentQuestionIndex<4)
                point=randomNumberBetween(85,95);
            else if(currentQuestionIndex>=4 && currentQuestionIndex<8)
                point=randomNumberBetween(70,85);
            else if(currentQuestionIndex>=8 && currentQuestionIndex<12)
                point=randomNumberBetween(50,70);
            else
                point=randomNumberBetween(1,50);

            question=tableData.get(currentQuestionIndex);

            // For example, A correct with point 90 leaves 10; B draws 1–10, say 4, leaving 6; C
            // draws 1–6, say 2, leaving 4; D takes the last 4, for a total of 100.
            if(question.answer.equalsIgnoreCase(ALabel.getText().toString())){
                aPoint=point;
                point=100-aPoint;

                // Blank labels get 0 and are skipped, so after a 50/50 the single remaining wrong
                // choice takes its share from what is left.
                if(BLabel.getText().toString().length()>0 && point>0){
                    bPoint=randomNumberBetween(1,point);
                    point=100-aPoint-bPoint;
                }

                if(CLabel.getText().toString().length()>0 && point>0){
                    cPoint=randomNumberBetween(1,point);
                    point=100-aPoint-bPoint-cPoint;
                }

                if(DLabel.getText().toString().length()>0 && point>0){
                    dPoint=point;
                }

            } else if(question.answer.equalsIgnoreCase(BLabel.getText().toString())){
                bPoint=point;
                point=100-bPoint;

                if(ALabel.getText().toString().length()>0 && point>0){
                    aPoint=randomNumberBetween(1,point);
                    point=100-aPoint-bPoint;
                }

                if(CLabel.getText().toString().length()>0 && point>0){
                    cPoint=randomNumberBetween(1,point);
                    point=100-aPoint-bPoint-cPoint;
                }

                if(DLabel.getText().toString().length()>0 && point>0){
                    dPoint=point;
                }

            } else if(question.answer.equalsIgnoreCase(CLabel.getText().toString())){
                cPoint=point;
                point=100-cPoint;

                if(ALabel.getText().toString().length()>0 && point>0){
                    aPoint=randomNumberBetween(1,point);
                    point=100-aPoint-cPoint;
                }

                if(BLabel.getText().toString().length()>0 && point>0){
                    bPoint=randomNumberBetween(1,point);
                    point=100-aPoint-bPoint-cPoint;
                }

                if(DLabel.getText().toString().length()>0 && point>0){
                    dPoint=point;
                }

            } else if(question.answer.equalsIgnoreCase(DLabel.getText().toString())) {
                dPoint=point;
                point=100-dPoint;

                if(ALabel.getText().toString().length()>0 && point>0){
                    aPoint=randomNumberBetween(1,point);
                    point=100-aPoint-dPoint;
                }

                if(BLabel.getText().toString().length()>0 && point>0){
                    bPoint=randomNumberBetween(1,point);
                    point=100-aPoint-bPoint-dPoint;
                }

                if(CLabel.getText().toString().length()>0 && point>0){
                    cPoint=point;
                }

            }

            //graph and texts
            aPercentValue.setText("% "+aPoint);
            bPercentValue.setText("% "+bPoint);
            cPercentValue.setText("% "+cPoint);
            dPercentValue.setText("% "+dPoint);

            // Bar height is the diagram's current pixel height scaled by the share; 400 px at 90%
            // gives 360 px.
            int viewHeight=diagramView.getHeight(),height;

            height=viewHeight*aPoint/100;
            aPercent.getLayoutParams().height=height;
            aPercent.requestLayout();

            height=viewHeight*bPoint/100;
            bPercent.getLayoutParams().height=height;
            bPercent.requestLayout();

            height=viewHeight*cPoint/100;
            cPercent.getLayoutParams().height=height;
            cPercent.requestLayout();

            height=viewHeight*dPoint/100;
            dPercent.getLayoutParams().height=height;
            dPercent.requestLayout();

        }//end of if(!jokerAudienceRun)
        // Marks the joker used and clears the block set in audienceTapped.
        jokerAudienceRun=true;
        iamBlocked=false;
    }

    /**
     * Request code 100 comes from finishGame; a RESULT_OK return from ResultActivity starts a new
     * game.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        if(resultCode== Activity.RESULT_OK&&requestCode==100){
            resetGame();
        }
    }

    /**
     * Asks before leaving a running game; yes clears gameIsActive and calls onBackPressed again,
     * which then takes the exit branch.
     */
    private void confirmExit(){
        new AlertDialog.Builder(this)
                .setTitle("Kapat")
                .setMessage("Oyundan çıkmak istediğinize emin misiniz?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        gameIsActive=false;
                        onBackPressed();
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //noop;
                    }})
                .show();
    }

    /**
     * Ignores back while iamBlocked is set, asks for confirmation while a game is active, and
     * otherwise cleans up and leaves.
     */
    @Override
    public void onBackPressed(){
        if(!iamBlocked){
            if(gameIsActive){
                confirmExit();
            } else {
                // The delayed steps and the timer are stopped and the player released before
                // leaving, so none of them keeps running after the activity closes.
                handler.removeCallbacksAndMessages(null);
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                killPlayer();

                super.onBackPressed();
            }
        }
    }
    ///////////////////////////////////////////   interstitial advertising /////////////////////////

    private InterstitialAd interstitialDetailView;
    /**
     * interstitialReady is set when an ad has loaded; interstitialRequested keeps a second load
     * from starting while one is pending.
     */
    private boolean interstitialReady,interstitialRequested;
    /**
     * Creates the ad object and its listener; it must run before any requestInterstitialDetail
     * call.
     */
    private void createInterstitialSlot(){
        interstitialDetailView=new InterstitialAd(this);
        interstitialDetailView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialDetailView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(interstitialDetailView.isLoaded()){
                    interstitialReady=true;
                }
            }


            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load clears both flags, so the next successful download or
                // canOpenInterstitial tries again.
                interstitialReady=false;
                interstitialRequested=false;
            }
        });

    }

    /**
     * Starts an ad load and marks it pending until the listener reports success or failure.
     */
    private void requestInterstitialDetail(){
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialDetailView.loadAd(adRequest);
        interstitialRequested=true;
    }

    /**
     * Clearing both flags after showing makes the next canOpenInterstitial start a fresh load.
     */
    private void showInterstitialDetail(){
        interstitialDetailView.show();
        interstitialReady=false;
        interstitialRequested=false;
    }

    /**
     * Shows a ready ad, or starts loading one when no request is pending, so a finished game never
     * waits on the network.
     */
    private void canOpenInterstitial(){
        if(interstitialReady){
            showInterstitialDetail();
        } else if(!interstitialRequested){
            requestInterstitialDetail();
        }
    }

    /**
     * Passes this screen's path to sendHitsToGoogleAnalytics on every resume.
     */
    @Override
    public void onResume(){
        super.onResume();
        sendHitsToGoogleAnalytics("android/play");
    }

    /**
     * The same cleanup runs in onBackPressed, but this one also covers a close by the system.
     */
    @Override
    protected void onDestroy(){
        // A screen closed by the system or recreated leaves no steps, timer or player behind.
        handler.removeCallbacksAndMessages(null);
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
        killPlayer();
        super.onDestroy();
    }
}
