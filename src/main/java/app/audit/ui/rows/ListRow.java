/*
 * Base for list rows: each row gives a view type, and inflateView returns null unless a subclass
 * overrides it.
 */
package app.audit.ui.rows;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ListRow {

    public abstract int getViewType();

    public View inflateView(LayoutInflater inflater, View convertView) {
        return null;
    }

}
