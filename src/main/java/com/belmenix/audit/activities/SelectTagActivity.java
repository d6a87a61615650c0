/*
 * Keeps the chosen tag ids in mSelectedIds for the whole screen. The set is seeded from saved
 * state or the intent, shared with each TagSelectAdapter, saved on rotation and read by Done. The
 * tag list comes from TagsViewModel as LiveData, and each emission refills mTags and sets a fresh
 * adapter over it. Done turns the id set back into tag objects in list order.
 */
package com.belmenix.audit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTag;

import app.audit.query.TagsViewModel;
import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.TagSelectAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the company's department tags with a check box each. Started for a result with the ids
 * of the tags already chosen ("com.belmenix.audit.selected_ids", long[]); "Done" returns the
 * checked tags ("com.belmenix.audit.selected_tags", ArrayList of RemoteTag).
 */
public class SelectTagActivity extends BaseToolbarActivity {

    public static final String EXTRA_SELECTED_IDS = "com.belmenix.audit.selected_ids";
    public static final String EXTRA_SELECTED_TAGS = "com.belmenix.audit.selected_tags";

    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which onSaveInstanceState
     * writes out as is.
     */
    private final Set<Long> mSelectedIds = new LinkedHashSet<>();
    private final List<RemoteTag> mTags = new ArrayList<>();
    private RecyclerView mRecyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so checks changed before a rotation are not reset to
        // the caller's original choice.
        long[] selectedIds = savedInstanceState != null
                ? savedInstanceState.getLongArray(EXTRA_SELECTED_IDS)
                : getIntent().getLongArrayExtra(EXTRA_SELECTED_IDS);
        if (selectedIds != null) {
            for (long id : selectedIds) {
                mSelectedIds.add(id);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.select_tags);
        }

        mRecyclerView = findViewById(R.id.select_tag_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        TagsViewModel model = new ViewModelProvider(this).get(TagsViewModel.class);
        // The observer is tied to this activity's lifecycle, so it runs only while the screen is
        // started and is removed on destroy.
        model.getTags().observe(this, tags -> {
            mTags.clear();
            if (tags != null) {
                mTags.addAll(tags);
            }
            // A new adapter on each emission shows the fresh list, and the selection survives
            // because the same set is passed each time.
            mRecyclerView.setAdapter(new TagSelectAdapter(mTags, mSelectedIds));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            ArrayList<RemoteTag> selectedTags = new ArrayList<>();
            // Only loaded tags can be returned: selected ids {3, 7} with tags [1, 3, 5] give just
            // tag 3, and pressing Done before any tags load returns an empty list.
            for (RemoteTag tag : mTags) {
                if (mSelectedIds.contains(tag.getId())) {
                    selectedTags.add(tag);
                }
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_SELECTED_TAGS, selectedTags);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The array is sized from the set so every id fits, and insertion order is kept: {7, 3}
        // becomes [7, 3].
        long[] ids = new long[mSelectedIds.size()];
        int i = 0;
        for (Long id : mSelectedIds) {
            ids[i++] = id;
        }
        outState.putLongArray(EXTRA_SELECTED_IDS, ids);
    }
}
