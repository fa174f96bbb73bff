/*
 * Inflates the thank-you layout and finishes when the close view is tapped. It sets no result and
 * holds no state.
 */
package com.elredor.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Thanks the user after an approval and closes from its button.
 */
public class ThankYouPopUp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you_pop_up);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
