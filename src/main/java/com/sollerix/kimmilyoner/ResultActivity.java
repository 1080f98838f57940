/*
 * Shows the text passed in the "prize" intent extra. When the play button is tapped it finishes
 * with RESULT_OK, so the launching activity can act on the result. Each resume logs an
 * "android/result" screen view.
 */
package com.sollerix.kimmilyoner;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);

        String prizeText = getIntent().getStringExtra("prize");
        TextView prize = findViewById(R.id.prize);
        prize.setText(prizeText);

        ImageButton play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller gets RESULT_OK with no data intent.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        sendHitsToGoogleAnalytics("android/result");
    }
}
