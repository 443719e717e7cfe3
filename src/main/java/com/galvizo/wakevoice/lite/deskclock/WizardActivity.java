/*
 * Shows a welcome text with a done button below it, in a vertical layout built in code without a
 * layout resource. Tapping the button finishes the activity. It stores nothing about having been
 * shown, so deciding when to open this page again rests with the code that starts it.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.wakevoice.lite.R;

/**
 * The first-launch page: a welcome and a button that closes it.
 */
public class WizardActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView text = new TextView(this);
        text.setText(R.string.wizard_text);
        layout.addView(text);

        Button doneButton = new Button(this);
        doneButton.setText(R.string.wizard_done);
        doneButton.setOnClickListener(this);
        layout.addView(doneButton);

        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
