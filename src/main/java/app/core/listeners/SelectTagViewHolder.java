/*
 * RecyclerView row holder for a selectable tag. It looks up the label and the checkbox once at
 * construction, so an adapter can bind each row through the getters without calling findViewById
 * again on every bind.
 */
package app.core.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public final class SelectTagViewHolder extends RecyclerView.ViewHolder {
    private final CheckBox checkbox;
    private final TextView label;

    public SelectTagViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.select_tag_label);
        this.label = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.select_tag_checkbox);
        this.checkbox = (CheckBox) findViewById2;
    }

    public final CheckBox getCheckbox() {
        return this.checkbox;
    }

    public final TextView getLabel() {
        return this.label;
    }
}
