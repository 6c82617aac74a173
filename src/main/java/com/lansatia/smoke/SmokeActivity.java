package com.lansatia.smoke;

import android.app.Activity;
import android.os.Bundle;

import com.lansatia.dismount.R;

/**
 * The launcher activity: it shows the main layout and creates the SmokeAudio and SmokeOpenFeint
 * that the native engine calls.
 */
public class SmokeActivity extends Activity {

    SmokeAudio smokeAudio;
    SmokeOpenFeint smokeOpenFeint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        smokeAudio = new SmokeAudio(getApplication());
        smokeOpenFeint = new SmokeOpenFeint(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        smokeAudio.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        smokeAudio.onResume();
    }
}
