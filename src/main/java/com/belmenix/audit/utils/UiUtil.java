package com.belmenix.audit.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belmenix.audit.R;

public class UiUtil {

    /**
     * Apply a shake animation to the provided edit text.
     * @param view      The view to be shaken
     */
    public static void shakeEditText(Context context, View view) {
    	Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(shake);
    }
    
    // This method converts dp unit to equivalent device specific value in
    // pixels.
    //parameters: dp - value to be converted in dp, context - context where the
    //method is called
    // returns int value pixel unit specific to the device
    public static int convertDpToPixels(int dp, Context context) {
        // A null context gives 0 instead of throwing.
        int px = 0;
        if (context != null) {
            Resources r = context.getResources();
            // Scales by densityDpi over the 160 default. For example, 10dp at 480dpi gives 30px.
            // The cast truncates, so positive fractions round down.
            px = (int) (dp * (r.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        }
        return px;
    }
    
    /**
     * Same conversion for fractional dp. For example, 1.5dp at 240dpi gives 2.25, which truncates
     * to 2px.
     */
    public static int convertDpToPixels(double dp, Context context) {
        int px = 0;
        if (context != null) {
            Resources r = context.getResources();
            px = (int) (dp * (r.getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        }
        return px;
    }
    
    /**
     * Get the pixel metrics of the current screen.
     * 
     * @param context
     * @return A struct containing interesting metrics like screen width &
     *         height.
     */
    public static DisplayMetrics getScreenMetrics(Context context) {
        // Without a context, an empty DisplayMetrics is returned instead of null.
        if (context != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics;
        }
        return new DisplayMetrics();
    }
    
    /**
     * Sets the title of the action mode, wrapped in a span that leaves
     * the text paint unchanged.
     * @param title The title of the action mode toolbar
     * @param mode The action mode that will reveal the contextual toolbar
     */
    public static void setActionModeTitle(CharSequence title, ActionMode mode) {
        // String.valueOf turns a null title into the text "null" instead of failing.
        String text = String.valueOf(title);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new MetricAffectingSpan() {
            @Override 
            public void updateMeasureState(TextPaint p) {}
           
            @Override
            public void updateDrawState(TextPaint tp) {}
        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mode.setTitle(spannable);
    }
    
    /**
     * @param context   Current context
     * @return          The height of the action bar in pixels.
     */
    public static int getActionBarHeight(Context context) {
        // Stays 0 when the theme does not resolve actionBarSize.
        int result = 0;
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) 
        {
            // typedValue.data holds a packed dimension, which is converted to pixels with this
            // display's metrics.
            result = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return result;
    }
}
