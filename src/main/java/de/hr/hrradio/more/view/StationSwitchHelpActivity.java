package de.hr.hrradio.more.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.hr.hrradio.base.view.onboarding.StationSwitchAnimationView;

/**
 * Help page of the More tab: the onboarding's station-switch animation with its explanation.
 */
public class StationSwitchHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new StationSwitchAnimationView(this));
    }
}
