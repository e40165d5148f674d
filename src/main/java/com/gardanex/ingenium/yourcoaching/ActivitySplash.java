/*
 * Shows the splash layout and at once opens MainActivity, passing the app_url string resource as
 * the "url" extra. It then finishes, so Back does not return to the splash.
 */
package com.gardanex.ingenium.yourcoaching;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        openMainActivity(getString(R.string.app_url));
    }

    public void openMainActivity(String url) {
        Intent i = new Intent(ActivitySplash.this, MainActivity.class);
        i.putExtra("url",url);
        startActivity(i);
        finish();
    }
}
