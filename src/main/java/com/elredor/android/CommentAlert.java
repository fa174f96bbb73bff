/*
 * Collects a free-text comment on its own screen and hands it back to the activity that started it
 * for a result. On open, the text field takes focus and the soft keyboard is asked to show.
 * Confirm returns the typed text under the "Comments" extra with RESULT_OK. Cancel only closes the
 * screen, so the caller gets the default canceled result and no data.
 */
package com.elredor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class CommentAlert extends AppCompatActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Write A Comment");
        setContentView(R.layout.custom_comment_alert);

        final EditText Comments = findViewById(R.id.Comments);
        Button Cancel = findViewById(R.id.Cancel);
        Button Confirm = findViewById(R.id.Confirm);

        Comments.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // An empty field still returns RESULT_OK, with an empty string as the extra.
                i.putExtra("Comments", Comments.getText().toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
