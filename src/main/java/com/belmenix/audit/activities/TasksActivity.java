package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;

import app.core.listeners.BaseToolbarActivity;

/**
 * The user's tasks: the notifications of TasksFragment, in the layout. The fragment finishes it when it opens a task.
 */
public class TasksActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_tasks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is TasksFragment in the layout; only the title is set here.
        setTitle(R.string.tasks);
    }
}
