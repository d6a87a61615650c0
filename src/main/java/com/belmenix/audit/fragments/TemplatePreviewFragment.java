/*
 * Shows one template's title, its HTML scope and its checklist items grouped under headings. The
 * local template id from the arguments is given to a ViewModel factory, and the resulting LiveData
 * delivers the template. Each emission stores the template, may start a single item sync, and
 * redraws the screen. mNeedRefresh is set on every resume, so at most one item sync runs per
 * resume, as soon as a template is known.
 */
package com.belmenix.audit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.viewmodels.TemplatePreviewViewModel;
import com.belmenix.audit.viewmodels.TemplatePreviewViewModelFactory;

import app.audit.adapter.SectionListAdapter;
import app.audit.tasks.OfflineSyncKt;
import app.audit.ui.BaseFragment;
import app.audit.ui.rows.ChecklistItemRow;
import app.audit.ui.rows.HeaderRow;
import app.audit.ui.rows.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays the preview of a template: its title, scope and checklist items.
 */
public class TemplatePreviewFragment extends BaseFragment {

    private RemoteTemplate mTemplate;
    private TextView mTitleTv;
    private TextView mScopeHeaderTv;
    private WebView mScopeTv;
    private ListView mTemplateItemLv;
    private SectionListAdapter mTemplateItemAdapter;
    /**
     * True from onResume until the first item sync request after it; this limits sync requests to
     * one per resume.
     */
    private boolean mNeedRefresh = false;
    private long mLocalTemplateId;

    /**
     * The id is unboxed for putLong, so it must not be null.
     */
    public static TemplatePreviewFragment newInstance(Long localTemplateId) {
        final TemplatePreviewFragment fragment = new TemplatePreviewFragment();
        final Bundle args = new Bundle();

        args.putLong(ARGUMENTS.IN_LOCAL_TEMPLATE_ID, localTemplateId);
        fragment.setArguments(args);

        return fragment;
    }

    public RemoteTemplate getmTemplate() {
        return mTemplate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLong returns 0 when the key is absent.
        mLocalTemplateId = getArguments().getLong(ARGUMENTS.IN_LOCAL_TEMPLATE_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_template_preview, container, false);
        // The title and scope live in a separate header view added to the ListView, so they scroll
        // together with the checklist rows.
        final View headerView = inflater.inflate(R.layout.header_template_preview, null, false);

        mTitleTv = (TextView) headerView.findViewById(R.id.fragment_template_preview_title_tv);
        mScopeHeaderTv = (TextView) headerView.findViewById(R.id.fragment_template_preview_scope_header_tv);
        mScopeTv = (WebView) headerView.findViewById(R.id.fragment_template_preview_scope_tv);
        mTemplateItemLv = (ListView) view.findViewById(R.id.fragment_template_preview_checklist_lv);

        mTemplateItemAdapter = new SectionListAdapter(getActivity());

        // The header is added before setAdapter; on older platform versions adding it afterwards
        // throws.
        mTemplateItemLv.addHeaderView(headerView);
        mTemplateItemLv.setAdapter(mTemplateItemAdapter);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory hands the local id to the ViewModel; the observer is tied to this fragment's
        // lifecycle.
        ViewModelProviders.of(this, new TemplatePreviewViewModelFactory(mLocalTemplateId))
                .get(TemplatePreviewViewModel.class)
                .getTemplate()
                .observe(this, this::setTemplate);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the template has not loaded yet, the flag stays set and setTemplate performs the sync
        // when the template arrives.
        mNeedRefresh = true;

        refreshIfNeeded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes menu items that are already present, so only the preview menu is
        // shown.
        menu.clear();

        inflater.inflate(R.menu.template_preview, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setTemplate(RemoteTemplate template) {
        mTemplate = template;

        // The sync request is made before the redraw; the redraw shows whatever items the current
        // template holds.
        refreshIfNeeded();
        updateUi();
    }

    private void refreshIfNeeded() {
        // For example, on resume with a template loaded, the sync starts and the flag drops to
        // false, so emissions caused by that sync redraw without starting another sync until the
        // next resume.
        if (mNeedRefresh && mTemplate != null) {
            if (mTemplate.getCompanyId() != null) {
                OfflineSyncKt.startCompanyTemplateItemsSync(getActivity(), mTemplate, false);
            } else {
                OfflineSyncKt.startPublicTemplateItemsSync(getActivity(), mTemplate, false);
            }

            mNeedRefresh = false;
        }
    }

    private void updateUi() {
        // Also guards against an emission of null, which would otherwise fail on getTitle.
        if (mTemplate == null) return;

        mTitleTv.setText(mTemplate.getTitle());
        mTemplateItemAdapter.setItems(createRecyclerItems(mTemplate.getItems()));

        // load the scope
        final String scopeStr = mTemplate.getScope();
        // JavaScript is turned off before any scope HTML is loaded into the WebView.
        mScopeTv.getSettings().setJavaScriptEnabled(false);

        // Check if some string content
        if (scopeStr == null || scopeStr.isEmpty()) {
            mScopeHeaderTv.setVisibility(View.GONE);
            mScopeTv.setVisibility(View.GONE);
        } else {
            mScopeTv.setVisibility(View.VISIBLE);
            mScopeHeaderTv.setVisibility(View.VISIBLE);

            // The scope is rendered as UTF-8 HTML with no base URL.
            mScopeTv.loadDataWithBaseURL(null, mTemplate.getScope(), "text/html; charset=utf-8", "UTF-8", null);
        }
    }

    /**
     * A header is added whenever a non-null grouping differs from the previous one. Items with a
     * null grouping stay under the last header. Groupings that are not contiguous get repeated
     * headers: A, A, B, A yields headers A, B, A.
     */
    private static List<ListRow> createRecyclerItems(List<RemoteTemplateItem> remoteTemplateItems) {
        final List<ListRow> items = new ArrayList<>();
        String currentGroupingName = null;

        for (RemoteTemplateItem item : remoteTemplateItems) {
            // Add a header whenever a new grouping starts
            if (item.getGrouping() != null && !item.getGrouping().equals(currentGroupingName)) {
                currentGroupingName = item.getGrouping();
                items.add(new HeaderRow(currentGroupingName));
            }

            items.add(new ChecklistItemRow(item));
        }

        return items;
    }

    private static final class ARGUMENTS {
        private static final String IN_LOCAL_TEMPLATE_ID = "inLocalTemplateId";
    }
}
