package com.pelsatec.smarthome.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsatec.smarthome.R;

/**
 * The about page, from the alarm settings: the imprint page's name and version under its own title.
 */
public class AboutUsActivity extends ImprintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_imprint_title)).setText(R.string.about_us);
    }
}
