package com.elredor.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 WebView that keeps scrolling parents from intercepting its touch events.
 */

public class TouchyWebView extends WebView {

    public TouchyWebView(Context context){
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attr){
        super(context, attr);
    }

    public TouchyWebView(Context context, AttributeSet attr, int defStyleAttr){
        super(context, attr, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY){
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        //Workaround for scrolling in webview. If webview supports scrolling parents shouldn't be able to intercept touch event;
        //on a short page, or at the edge where the scroll is clamped, they may take it.
        requestDisallowInterceptTouchEvent(!clampedY && computeVerticalScrollRange() > getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only content taller than the view claims the gesture, so short pages still let parents
        // scroll.
        if(computeVerticalScrollRange() > getMeasuredHeight()) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
