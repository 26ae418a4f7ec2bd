/*
 * Shows a randomly chosen banner behind three loading icons, which cycle through ten gold frames
 * for five seconds before the activity opens MainActivity and closes itself. All ten frames are
 * decoded once in onCreate, so each timer tick only swaps bitmaps. onDestroy cancels the timer,
 * which stops onFinish from starting MainActivity after the splash has gone.
 */
package com.velviria.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.util.Random;

public class SplashActivity extends AppCompatActivity{

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Random r = new Random();
        int min = 1;
        int max = 10;
        // nextInt(10) yields 0 to 9, so adding 1 picks a banner number from 1 to 10 inclusive.
        int bannerNumber = r.nextInt(max - min + 1) + min;
        String imageName = "banner" + bannerNumber;
        // The banner is resolved by name at runtime rather than through a generated R field.
        int resID = getResources().getIdentifier(imageName , "drawable", getPackageName());

        final Bitmap gold_1 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_1);
        final Bitmap gold_2 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_2);
        final Bitmap gold_3 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_3);
        final Bitmap gold_4 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_4);
        final Bitmap gold_5 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_5);
        final Bitmap gold_6 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_6);
        final Bitmap gold_7 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_7);
        final Bitmap gold_8 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_8);
        final Bitmap gold_9 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_9);
        final Bitmap gold_10 = BitmapFactory.decodeResource(getResources(), R.drawable.gold_10);

        ImageView splashBackground = findViewById(R.id.splash_background);
        splashBackground.setImageResource(resID);

        final ImageView loadImage1 = findViewById(R.id.load_image1);
        final ImageView loadImage2 = findViewById(R.id.load_image2);
        final ImageView loadImage3 = findViewById(R.id.load_image3);

        // A one-element array lets the anonymous timer change the counter, since a captured local
        // int could not be reassigned.
        final int[] count = {0};
        // A 5000 ms total with 100 ms ticks gives about 50 ticks, roughly five passes through the
        // ten frames.
        countDownTimer = new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long l) {
                count[0]++;
                // Wraps back to frame 1 after frame 10, so the count stays between 1 and 10 and
                // the default case is not reached.
                if (count[0] == 11){
                    count[0] = 1;
                }
                Bitmap icon;
                switch (count[0]) {
                    case 1: icon = gold_1; break;
                    case 2: icon = gold_2; break;
                    case 3: icon = gold_3; break;
                    case 4: icon = gold_4; break;
                    case 5: icon = gold_5; break;
                    case 6: icon = gold_6; break;
                    case 7: icon = gold_7; break;
                    case 8: icon = gold_8; break;
                    case 9: icon = gold_9; break;
                    case 10: icon = gold_10; break;
                    default: icon = gold_1; break;
                }
                // All three icons show the same frame on each tick.
                loadImage1.setImageBitmap(icon);
                loadImage2.setImageBitmap(icon);
                loadImage3.setImageBitmap(icon);
            }

            @Override
            public void onFinish() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // finish removes the splash from the back stack, so pressing Back in MainActivity
                // does not return here.
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks and onFinish if the activity is destroyed before five
        // seconds pass.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
