/*
 * Shows the splash layout for DELAY_MILLIS, two seconds. A Runnable posted to the main looper then
 * starts MainActivity and finishes this activity, so Back does not return to the splash.
 */
package com.renrito.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WelcomeActivity extends Activity {
    // 启动页显示时间
    private static final long DELAY_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }, DELAY_MILLIS);
    }
}
