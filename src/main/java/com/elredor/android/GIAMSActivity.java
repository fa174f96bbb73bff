/*
 * Menu screen with four buttons, each standing for one record type, and a count badge beside each
 * button. A tap stores a title, a GIAMS key and an app value in static fields. It then opens
 * GIAMSListActivity with those values plus segue, using request code 1. Badge counts are read from
 * static fields on DashBoardActivity. They are refreshed when the screen is created and again
 * whenever a request-code-1 result comes back.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GIAMSActivity extends AppCompatActivity {
    LinearLayout Back;
    TextView Navsegue;
    TextView Bartitle;
    /**
     * These are static, so they outlive the activity and hold the last selection; each button
     * click overwrites all three.
     */
    public static String title = "";
    public static String GIAMS = "";
    public static String app = "";
    /**
     * Starts as "Pending" and is never reassigned here; it is always sent as the "segue" extra.
     */
    public static String segue = "Pending";
    Button Afex,Capex,InternalNotes,Revisions;
    TextView AfexBadge,CapexBadge,INBadge,RevisionsBadge;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giams);
        // Only the custom view is shown, so the action bar's default title is replaced by the
        // custom_actionbar layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        Navsegue = findViewById(R.id.segue);
        // The segue label in the custom bar is hidden on this screen, and the title is fixed to
        // "GIAMS".
        Navsegue.setVisibility(View.GONE);
        Bartitle = findViewById(R.id.title);
        Bartitle.setText("GIAMS");
        Back = findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply finishes this activity, returning to whatever screen launched it.
                finish();
            }
        });

        Afex = findViewById(R.id.Afex);
        Capex = findViewById(R.id.Capex);
        InternalNotes = findViewById(R.id.InternalNotes);
        Revisions = findViewById(R.id.Revisions);

        AfexBadge = findViewById(R.id.AfexBadge);
        CapexBadge = findViewById(R.id.CapexBadge);
        INBadge = findViewById(R.id.INBadge);
        RevisionsBadge = findViewById(R.id.RevisionsBadge);

        // Must run after the four badge views are looked up above, since UpdateBadges dereferences
        // them.
        UpdateBadges();

        Afex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping AFE sends title "AFEs", GIAMS "AFE", app "AFE__c" and segue "Pending" to
                // the list screen.
                title = "AFEs";
                GIAMS = "AFE";
                app = "AFE__c";
                Navigate(title,GIAMS,app);
            }
        });

        Capex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title = "Capex";
                GIAMS = "Capex";
                app = "Capex__c";
                Navigate(title,GIAMS,app);
            }
        });

        InternalNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title = "Internal Notes";
                GIAMS = "Notes";
                app = "Internal_Note__c";
                Navigate(title,GIAMS,app);
            }
        });

        Revisions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title = "Revisions";
                GIAMS = "Revisions";
                app = "Revision__c";
                Navigate(title,GIAMS,app);
            }
        });
    }

    /**
     * The parameters shadow the static fields of the same names; every caller here passes those
     * statics, so the values match.
     */
    public void Navigate(String title,String GIAMS,String app){
        intent = new Intent(this, GIAMSListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("GIAMS", GIAMS);
        intent.putExtra("app", app);
        intent.putExtra("segue", segue);
        // Request code 1 is the value onActivityResult checks to decide whether to refresh the
        // badges.
        startActivityForResult(intent,1);
    }

    /**
     * A count of zero or less hides its badge. A positive count shows the number, so 3 shows "3".
     */
    public void UpdateBadges(){
        // Counts are read at call time. A count that dropped to 0 while the list screen was open
        // hides its badge on the next refresh.
        if(DashBoardActivity.AFECount>0) {
            AfexBadge.setText(Integer.toString(DashBoardActivity.AFECount));
            AfexBadge.setVisibility(View.VISIBLE);
        }
        else
            AfexBadge.setVisibility(View.GONE);

        if(DashBoardActivity.CapexCount>0) {
            CapexBadge.setText(Integer.toString(DashBoardActivity.CapexCount));
            CapexBadge.setVisibility(View.VISIBLE);
        }
        else
            CapexBadge.setVisibility(View.GONE);

        if(DashBoardActivity.INCount>0) {
            INBadge.setText(Integer.toString(DashBoardActivity.INCount));
            INBadge.setVisibility(View.VISIBLE);
        }
        else
            INBadge.setVisibility(View.GONE);

        if(DashBoardActivity.RCount>0) {
            RevisionsBadge.setText(Integer.toString(DashBoardActivity.RCount));
            RevisionsBadge.setVisibility(View.VISIBLE);
        }
        else
            RevisionsBadge.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the refresh, including a cancelled one, as long as the request
        // code is 1.
        if(requestCode==1) {
            // The background thread only posts work back to the UI thread, so UpdateBadges itself
            // runs on the main thread, where views may be changed.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UpdateBadges();
                        }
                    });
                }
            });
            t.start();
        }
    }
}
