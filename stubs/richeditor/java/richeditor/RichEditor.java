/*
 * Stand-in for the app's renamed fork of the wasabeef RichEditor (package "richeditor", obfuscated
 * members), which is not published. It is the served jp.wasabeef:richeditor-android:2.0.0 view under
 * the fork's names: b(String) runs a "javascript:RE...." command (wasabeef's exec), and RE.inserTable,
 * which the fork's rich_editor.js added, is defined here on top of the stock RE.insertHTML.
 */
package richeditor;

import android.content.Context;
import android.util.AttributeSet;

public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    /** The fork's text change listener; its callback has a default so callers may leave it empty. */
    public interface a extends jp.wasabeef.richeditor.RichEditor.OnTextChangeListener {
        @Override
        default void onTextChange(String text) {
        }
    }

    private static final String INSERT_TABLE_JS = "javascript:if(!RE.inserTable){RE.inserTable=function(rows,cols){"
            + "var html='<table border=\"1\" style=\"border-collapse:collapse;width:100%\">';"
            + "for(var r=0;r<parseInt(rows);r++){html+='<tr>';"
            + "for(var c=0;c<parseInt(cols);c++){html+='<td>&nbsp;</td>';}html+='</tr>';}"
            + "html+='</table><br>';RE.insertHTML(html);};}";

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Runs an editor command such as "javascript:RE.setBold();". */
    public void b(String trigger) {
        if (trigger.contains("RE.inserTable")) {
            exec(INSERT_TABLE_JS);
        }
        exec(trigger);
    }

    public void setOnTextChangeListener(a listener) {
        super.setOnTextChangeListener(listener);
    }
}
