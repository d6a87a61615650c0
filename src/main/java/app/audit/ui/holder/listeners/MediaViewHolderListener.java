package app.audit.ui.holder.listeners;

/**
 * Clicks on a media thumbnail of a {@link app.audit.ui.holder.MediaViewHolder}: the thumbnail
 * itself and its delete button, by adapter position.
 */
public interface MediaViewHolderListener {

    /**
     * Only adapter positions are passed; the receiver maps them to its media.
     */
    void onClick(int position);

    void onDeleteClick(int position);

}
