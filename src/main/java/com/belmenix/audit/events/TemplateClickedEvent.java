/*
 * Immutable pair of a RemoteTemplate and the button pressed for it: preview, buy, download or
 * create an audit. Both are set in the constructor and read through getters.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.models.remote.RemoteTemplate;

public class TemplateClickedEvent {

    private RemoteTemplate mTemplate;

    private TemplateActionBtnType mActionBtnType;

    public TemplateClickedEvent(RemoteTemplate template, TemplateActionBtnType actionBtnType) {
        mTemplate = template;
        mActionBtnType = actionBtnType;
    }

    public RemoteTemplate getTemplate() {
        return mTemplate;
    }

    public TemplateActionBtnType getActionBtnType() {
        return mActionBtnType;
    }

    public enum TemplateActionBtnType {
        PREVIEW,
        BUY,
        DOWNLOAD,
        CREATE_AUDIT,
    }
}
