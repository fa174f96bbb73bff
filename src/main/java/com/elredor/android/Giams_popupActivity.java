/*
 * Shows two HTML fragments passed in the launching intent, an executive summary and group
 * recommendations, in a full-screen popup with one WebView each. Each fragment comes from an
 * intent extra, and its WebView is hidden when the value is missing, empty or the literal text
 * "null". The Done button closes the popup without setting a result.
 */
package com.elredor.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class Giams_popupActivity extends AppCompatActivity {

    WebView ExecutiveSummaryWebView;
    WebView GroupRecommendationsWebView;
    String ExecutiveSummary="",GroupRecommendations="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_giams_popup);

        // The launching intent must carry extras, since getString is called on this bundle without
        // a null check.
        Bundle bundle =   getIntent().getExtras();
        ExecutiveSummary = bundle.getString("ExecutiveSummary");
        GroupRecommendations = bundle.getString("GroupRecommendations");

        LinearLayout Back = findViewById(R.id.Back);

        ExecutiveSummaryWebView = findViewById(R.id.ExecutiveSummaryWebView);
        // Both WebViews get the same setup: smaller text and no vertical scrollbar.
        ExecutiveSummaryWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        ExecutiveSummaryWebView.setVerticalScrollBarEnabled(false);

        GroupRecommendationsWebView = findViewById(R.id.GroupRecommendationsWebView);
        GroupRecommendationsWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        GroupRecommendationsWebView.setVerticalScrollBarEnabled(false);

        Button done = findViewById(R.id.done);
        // The listener only delegates to ClosePopup.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClosePopup();
            }
        });

        // Besides null and empty, the literal string "null" counts as missing, so a value passed
        // through as text is not rendered as HTML. Setting GONE removes the view from the layout
        // instead of leaving a blank space.
        if(ExecutiveSummary == null || ExecutiveSummary.isEmpty() || ExecutiveSummary.equals("null")){
            ExecutiveSummaryWebView.setVisibility(View.GONE);
        }
        else
            ExecutiveSummaryWebView.loadDataWithBaseURL("",ExecutiveSummary, "text/html", "UTF-8", "");

        // set the WebView with your HTML text
        if(GroupRecommendations == null || GroupRecommendations.isEmpty() || GroupRecommendations.equals("null")){
            GroupRecommendationsWebView.setVisibility(View.GONE);
        }
        else
            GroupRecommendationsWebView.loadDataWithBaseURL("",GroupRecommendations, "text/html", "UTF-8", "");
    }

    /**
     * Finishing returns to the caller with no result, so any startActivityForResult caller sees
     * RESULT_CANCELED.
     */
    private void ClosePopup(){
        this.finish();
    }
}
