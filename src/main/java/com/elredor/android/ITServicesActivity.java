/*
 * Entry screen for IT tickets with two buttons, service requests and change requests. Each button
 * opens the ticket list with a boolean saying which kind to show. Badges next to the buttons show
 * pending counts read from static fields on DashBoardActivity. The badges refresh when the list
 * activity returns.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ITServicesActivity extends AppCompatActivity {

    Intent intent;
    LinearLayout Back;
    Button ServiceRequest,ChangeRequest;
    TextView SRBadge,CRBadge;

    /**
     * True selects service requests and false selects change requests. Each button sets this
     * before calling OnClick, which reads it when building the intent.
     */
    boolean ITServiceType = true ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("IT Services");
        setContentView(R.layout.activity_itservices);

        final androidx.appcompat.app.ActionBar abar = getSupportActionBar();
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setCustomView(R.layout.custom_actionbar);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        Back = findViewById(R.id.Back);
        TextView segue = findViewById(R.id.segue);

        // The segue view from the shared layout is not used on this screen.
        segue.setVisibility(View.GONE);


        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ServiceRequest = findViewById(R.id.ServiceRequest);
        ChangeRequest = findViewById(R.id.ChangeRequeset);

        SRBadge = findViewById(R.id.SRBadge);
        CRBadge = findViewById(R.id.CRBadge);

        // Badges are filled once on creation and again after returning from the ticket list.
        UpdateBadges();

        ServiceRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               ITServiceType=true;

                OnClick();
            }
        });

        ChangeRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITServiceType=false;
                OnClick();
            }
        });
    }


    /**
     * Each badge shows its count only when it is above zero, for example SRCount 3 shows "3",
     * while 0 hides the badge. Integer.toString is needed because setText(int) would treat the
     * number as a string resource id.
     */
    public void UpdateBadges(){
        if(DashBoardActivity.SRCount>0) {
            SRBadge.setText(Integer.toString(DashBoardActivity.SRCount));
            SRBadge.setVisibility(View.VISIBLE);
        }
        else
            SRBadge.setVisibility(View.GONE);

        if((DashBoardActivity.CRCount)>0) {
            CRBadge.setText(Integer.toString(DashBoardActivity.CRCount));
            CRBadge.setVisibility(View.VISIBLE);
        }
        else
            CRBadge.setVisibility(View.GONE);
    }

    private void OnClick()
    {
        intent = new Intent(this, TicketsListActivity.class);
        intent.putExtra("ITServiceType",ITServiceType);
        // Request code 1 is the one matched in onActivityResult to trigger the badge refresh.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code for this request refreshes the badges, including a back press. The
        // thread only posts UpdateBadges to the UI thread, where the view changes must happen.
        if (requestCode == 1)
        {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    ITServicesActivity.this.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            UpdateBadges();
                        }
                    });
                }
            });
            t.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up item closes this screen like back; other items go to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
