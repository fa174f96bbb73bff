/*
 * Shows the activity_es_popup layout full screen with no title bar and asks for confirmation
 * before an approve or a reject. Each button opens a dialog that names the action. Confirm
 * finishes the activity and shows a toast, while the No button only closes the dialog. No request
 * is sent and no result is set, so a caller that started it for a result receives the default
 * cancelled code.
 */
package com.elredor.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ES_popupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_es_popup);
        setTitle("Alex Sample");
        Button Approve_Button = findViewById(R.id.Approve);
        Button Reject_Button = findViewById(R.id.Reject);

        Approve_Button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                PopupAlert("Approve","Approved..");

            }
        });

        Reject_Button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                PopupAlert("Reject", "Rejected..");

            }
        });

    }
    private void ClosePopup(){
        this.finish();
    }

    /**
     * Approved is the verb inserted into the question, and Message is the toast text. Message is
     * final because the click listener reads it after this method returns.
     */
    private void PopupAlert(String Approved,final String Message){

        new AlertDialog.Builder(this)
                .setTitle("Alex Sample")
                .setMessage("Are you sure you want to " + Approved + " ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        // The toast is shown after finish has been called. It still appears
                        // because a toast is not tied to the activity's window.
                        ClosePopup();

                        Toast.makeText(ES_popupActivity.this, Message ,
                                Toast.LENGTH_SHORT).show();
                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }
}
