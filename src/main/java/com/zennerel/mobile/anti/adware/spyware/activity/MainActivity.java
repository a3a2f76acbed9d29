/*
 * Launcher screen. Each time it comes to the front it sends a screen-view hit for the main screen.
 * A tap on its scan button first sends an action event and then opens the results screen. Both
 * hits go through AnalyticsService, so its application must be set before this activity runs.
 */
package com.zennerel.mobile.anti.adware.spyware.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennerel.mobile.anti.adware.spyware.Constant;
import com.zennerel.mobile.anti.adware.spyware.R;
import com.zennerel.mobile.anti.adware.spyware.service.AnalyticsService;

/**
 * Launcher screen with one button that starts the scan.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsService.hitEvent(Constant.ACTION, Constant.ACTION_SCAN);
                startActivity(new Intent(MainActivity.this, ResultsActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Send a screen view when the Activity is displayed to the user.
        AnalyticsService.hitScreen(Constant.SCREEN_MAIN);
    }
}
