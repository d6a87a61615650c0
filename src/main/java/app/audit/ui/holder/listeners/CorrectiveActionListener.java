package app.audit.ui.holder.listeners;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

/**
 * Clicks and edits on a corrective action card of an audit item, by adapter position.
 */
public interface CorrectiveActionListener {

    /**
     * Every callback gets the card's adapter position along with its corrective action, so the
     * receiver can update that row without searching for it.
     */
    void onAddMediaProblemClicked(int position, RemoteCorrectiveAction correctiveAction);

    void onCorrectiveActionUpdated(int position, RemoteCorrectiveAction correctiveAction);

    void onDeletCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction);

    void onFinishCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction);

    void onReopenCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction);

    void onResponsablePersonCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction);
}
