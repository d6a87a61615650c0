/*
 * Stand-in for the app's renamed fork of the wasabeef RichEditor (package "richeditor"), which is
 * not published. It is the served jp.wasabeef:richeditor-android:2.0.0 view; what the fork adds is
 * its table command, RE.inserTable in the fork's rich_editor.js, defined here on top of the stock
 * RE.insertHTML before the first call that uses it.
 */
package richeditor;

import android.content.Context;
import android.util.AttributeSet;

public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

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

    @Override
    public void loadUrl(String url) {
        if (url.contains("RE.inserTable")) {
            super.loadUrl(INSERT_TABLE_JS);
        }
        super.loadUrl(url);
    }
}
