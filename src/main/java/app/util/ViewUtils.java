package app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.ActionMode;
import android.widget.EditText;

/**
 * Small helpers for views: filling edit texts without disturbing the user, action mode titles.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Sets the text of an edit text and keeps the cursor at its end.
     */
    public static void setText(EditText editText, String text) {
        editText.setText(text);
        // The cursor is moved only for the focused field; a null text sets no selection.
        if (text != null && editText.isFocused()) {
            // The shown text can be shorter than text, for example after an input filter.
            // setSelection past its end throws.
            editText.setSelection(Math.min(text.length(), editText.getText().length()));
        }
    }

    /**
     * Sets the text of an edit text only when it differs from what it shows, so the cursor and an
     * ongoing edit are left alone.
     */
    public static void setTextIfChanged(EditText editText, String text) {
        // Null text counts as empty, so null and "" are the same and do not reset the field.
        String current = editText.getText() != null ? editText.getText().toString() : "";
        String wanted = text != null ? text : "";
        if (!current.equals(wanted)) {
            // Passes wanted, so null is shown as an empty field.
            setText(editText, wanted);
        }
    }

    /**
     * Sets the title of an action mode (the contextual toolbar).
     */
    public static void setActionModeTitle(String title, ActionMode mode) {
        // A null title becomes the text "null".
        String text = String.valueOf(title);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint p) {
            }

            @Override
            public void updateDrawState(TextPaint tp) {
            }
        }, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mode.setTitle(spannable);
    }
}
