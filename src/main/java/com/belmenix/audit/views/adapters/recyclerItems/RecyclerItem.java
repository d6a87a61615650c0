/*
 * Base for list row entries. Each subclass must report an int view type and may override getView,
 * which otherwise returns null.
 */
package com.belmenix.audit.views.adapters.recyclerItems;

import android.view.LayoutInflater;
import android.view.View;

public abstract class RecyclerItem {
    public abstract int getViewType();

    public View getView(LayoutInflater inflater, View convertView) {
        return null;
    }
}
