/*
 * Pairs a RemoteTemplate with the button pressed, one of preview, buy, download or create audit;
 * both are final, set by the constructor and exposed through getters.
 */
package app.events;

import com.belmenix.audit.models.remote.RemoteTemplate;

public class TemplateClickEvent {
    private final RemoteTemplate mTemplate;
    private final TemplateButtonType mActionBtnType;

    public TemplateClickEvent(RemoteTemplate template, TemplateButtonType buttonType) {
        this.mTemplate = template;
        this.mActionBtnType = buttonType;
    }

    public TemplateButtonType getButtonType() {
        return mActionBtnType;
    }

    public RemoteTemplate getTemplate() {
        return mTemplate;
    }

    public enum TemplateButtonType {
        PREVIEW,
        BUY,
        DOWNLOAD,
        CREATE_AUDIT
    }
}
