/*
 * Shows a list of tags, each row with a label and a checkbox, and keeps the ids of the checked
 * tags in the caller's mutable selectedIds set. Binding reads that set to tick each checkbox, and
 * every checkbox change writes back to the same set through onTagChecked, so the caller can read
 * selectedIds at any time to get the current choice.
 */
package app.core.listeners

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.belmenix.audit.R
import com.belmenix.audit.models.remote.RemoteTag

class TagSelectAdapter(
        private val tags: List<RemoteTag>,
        val selectedIds: MutableSet<Long>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
                LayoutInflater.from(parent.context)
                        .inflate(
                                R.layout.list_item_select_tag,
                                parent,
                                false
                        )
        val holder = SelectTagViewHolder(itemView)
        itemView.setOnClickListener(HolderToggleClickListener(holder))
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SelectTagViewHolder).apply {
            val tag = tags[position]
            label.text = tag.name
            // The listener is replaced before isChecked is set. A recycled row would otherwise
            // still carry the previous tag's listener, and setting isChecked would add or remove
            // that other tag's id.
            checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                onTagChecked(this@TagSelectAdapter, tag, compoundButton, isChecked)
            }
            checkbox.isChecked = selectedIds.contains(tag.id)
        }
    }

    override fun getItemCount(): Int = tags.size
}

/**
 * Adds the tag's id on check and removes it on uncheck; repeated calls with the same state leave
 * the set unchanged.
 */
private fun onTagChecked(it: TagSelectAdapter, tag: RemoteTag, button: CompoundButton?, checked: Boolean) {
    if (checked) {
        it.selectedIds.add(tag.id)
    } else {
        it.selectedIds.remove(tag.id)
    }
}
