/*
 * Reports a click on a template by id and which action button was pressed.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

import com.belmenix.audit.events.TemplateClickedEvent;

public interface  TemplateViewHolderListener{

    void onClick( int id, TemplateClickedEvent.TemplateActionBtnType actionBtnType );

}
