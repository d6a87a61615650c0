/*
 * Shows one template read-only: its title, its sanitized HTML scope, its checklist items grouped
 * under headers, and a horizontal strip of media. onCreate reads the local template id and creates
 * the media list. onCreateView builds a checklist list view whose header view holds the title, the
 * scope and the media strip. onViewCreated obtains a TemplateViewModel scoped to the activity, and
 * each template it emits goes through onTemplateLoaded, which fills the views and observes the
 * media. Every resume sets a refresh flag, so that an item sync starts once, either right away or
 * when the template arrives. Tapping a photo opens PhotoActivity; tapping any other downloaded
 * file opens it with AppUtils.openFile.
 */
package app.audit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.audit.query.TemplateViewModel;
import app.audit.query.TemplateViewModelFactory;
import app.util.AppUtils;
import app.audit.tasks.OfflineSyncKt;
import app.audit.adapter.MediaAdapter;
import app.audit.adapter.SectionListAdapter;
import app.audit.ui.holder.listeners.MediaViewHolderListener;
import app.audit.ui.rows.ChecklistItemRow;
import app.audit.ui.rows.HeaderRow;
import app.audit.ui.rows.ListRow;

import java.util.ArrayList;
import java.util.List;

public class TemplatePreviewFragment extends BaseFragment {
	
	/**
	 * Holds the latest template emitted by the view model; it is null until the first emission.
	 */
	private RemoteTemplate mTemplate;
	
    /**
     * Set on every resume and cleared as soon as a sync starts, so each resume starts at most one
     * sync.
     */
    private boolean mNeedRefresh = false;
    
    private long mLocalTemplateId;
    
    /**
     * The adapter receives this same list instance, so the media observer replaces its contents in
     * place rather than assigning a new list.
     */
    private List<RemoteMedia> mMedia;
    
    private ListView mTemplateItemLv;
    private TextView mTitleTv;
    private SectionListAdapter mTemplateItemAdapter;
    private TextView mScopeHeaderTv;
    private WebView mScopeTv;
	private RecyclerView fragment_template_preview_media_rv;
	private MediaAdapter mMediaAdapter;
	
	private TemplateViewModel templatePreviewViewModel;
	private View viewEmpty;
	
    /**
     * Runs on each template emission. refreshTemplate is called first, so a resume that came
     * before the template arrived still starts its pending sync.
     */
    public static void onTemplateLoaded(final TemplatePreviewFragment f, final RemoteTemplate t) {
		f.mTemplate = t;
		f.refreshTemplate();
		
		if (f.mTemplate != null) {
    		f.mTitleTv.setText(f.mTemplate.getTitle());
    		
			{
				final SectionListAdapter a = f.mTemplateItemAdapter;
				final List<RemoteTemplateItem> items = f.mTemplate.getItems();
				
				List<ListRow> rows = new ArrayList<>();
				// A header row is added only when an item's grouping is non-null and differs from
				// the last header. An item with a null grouping gets no header and leaves the
				// active grouping unchanged. For example, groupings A, A, null, B, A give header
				// A, item, item, item, header B, item, header A, item.
				String activeGrouping = null;
				for (RemoteTemplateItem templateItem : items) {
					if (
							templateItem.getGrouping() != null &&
							!templateItem.getGrouping().equals(activeGrouping)
					) {
						activeGrouping = templateItem.getGrouping();
						rows.add(new HeaderRow(activeGrouping));
					}
					rows.add(new ChecklistItemRow(templateItem));
				}
				a.setItems(rows);
			}
    		
    		String targetScope = f.mTemplate.getScope();
    		// JavaScript is turned off before the sanitized scope HTML loads; with a null base
    		// URL, relative links in that HTML are not resolved.
    		f.mScopeTv.getSettings().setJavaScriptEnabled(false);
            // A null or empty scope hides both the scope header and the web view.
            if (targetScope == null || targetScope.isEmpty()) {
                f.mScopeHeaderTv.setVisibility(View.GONE);
                f.mScopeTv.setVisibility(View.GONE);
            } else {
                f.mScopeTv.setVisibility(View.VISIBLE);
                f.mScopeHeaderTv.setVisibility(View.VISIBLE);
                f.mScopeTv.loadDataWithBaseURL(null, AppUtils.sanitizeText(f.mTemplate.getScope()), "text/html; charset=utf-8", "UTF-8", null);
            }
		}
		
		if (f.mTemplate != null) {
			// Each item that has files passes its id to the view model in turn, so when several
			// items have files, the last of them is passed last.
			for (RemoteTemplateItem templateItem : f.mTemplate.getItems()) {
				if (templateItem.getFiles() != null && templateItem.getFiles().size() > 0) {
					f.templatePreviewViewModel.setTemplateId(templateItem.getTemplateItemId());
				}
			}
		}
		
		// The media list is replaced in place, the adapter is told the data changed, and the view
		// shows either the media strip or the empty view depending on whether any media exist.
		f.templatePreviewViewModel.getMedias().observe(f.getViewLifecycleOwner(), medias -> {
			f.mMedia.clear();
			f.mMedia.addAll(medias);
			f.mMediaAdapter.notifyDataSetChanged();
			if (f.mMedia.size() > 0) {
				f.fragment_template_preview_media_rv.setVisibility(View.VISIBLE);
				f.viewEmpty.setVisibility(View.GONE);
			} else {
				f.fragment_template_preview_media_rv.setVisibility(View.GONE);
				f.viewEmpty.setVisibility(View.VISIBLE);
			}
		});
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here; if the key is missing, getLong returns 0.
        this.mLocalTemplateId = getArguments().getLong("inLocalTemplateId");
        this.mMedia = new ArrayList<>();
    }
    
    @Override
    public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_template_preview, container, false);
        
        // The header is inflated without a parent so that the list view can take it as its header
        // view.
        View headerView = inflater.inflate(R.layout.header_template_preview, null, false);
        
        mTitleTv = headerView.findViewById(R.id.fragment_template_preview_title_tv);
        mScopeHeaderTv = headerView.findViewById(R.id.fragment_template_preview_scope_header_tv);
        mScopeTv = headerView.findViewById(R.id.fragment_template_preview_scope_tv);
		fragment_template_preview_media_rv = headerView.findViewById(R.id.fragment_template_preview_media_rv);
		viewEmpty = headerView.findViewById(R.id.viewEmpty);
        
		MediaViewHolderListener mediaViewHolderListener = mMediaViewHolderListener;
		List<RemoteMedia> mediaList = mMedia;
		// The adapter receives mMedia itself, so later in-place changes to that list are the ones
		// it displays.
		mMediaAdapter = new MediaAdapter(this, mediaViewHolderListener, mediaList, false);
		RecyclerView.LayoutManager layoutManager =
				new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		fragment_template_preview_media_rv.setLayoutManager(layoutManager);
		fragment_template_preview_media_rv.setAdapter(mMediaAdapter);
        
        mTemplateItemLv = layout.findViewById(R.id.fragment_template_preview_checklist_lv);
        {
			final FragmentActivity activity = getActivity();
	        mTemplateItemAdapter = new SectionListAdapter(activity);
		}
		
		// The header is added before the adapter is set, the order that older ListView versions
		// require.
		mTemplateItemLv.addHeaderView(headerView);
        mTemplateItemLv.setAdapter(mTemplateItemAdapter);
		
        // Show menu options
        setHasOptionsMenu(true);
        return layout;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
		TemplateViewModelFactory factory = new TemplateViewModelFactory(mLocalTemplateId);
		// The view model is scoped to the activity, so it outlives this fragment's view; the
		// factory's template id only takes effect when the view model is first created.
		templatePreviewViewModel = new ViewModelProvider(requireActivity(), factory).get(TemplateViewModel.class);
		
		templatePreviewViewModel.getTemplate().observe(
				this.getViewLifecycleOwner(),
				remoteTemplate -> onTemplateLoaded(this, remoteTemplate)
		);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear any menu items that may be shown
        menu.clear();
        // Set the menu for this activity/fragment
        inflater.inflate(R.menu.template_preview, menu);
        // And call super
        super.onCreateOptionsMenu(menu, inflater);
    }
    
@Override
    public void onResume() {
        super.onResume();
        // If the template is not loaded yet, refreshTemplate does nothing here and the flag waits
        // for onTemplateLoaded.
        mNeedRefresh = true;
        this.refreshTemplate();
    }
    
    public final void refreshTemplate() {
        if (mNeedRefresh && mTemplate != null) {
            // Refresh items
            if (mTemplate.getCompanyId() != null) {
                OfflineSyncKt.startCompanyTemplateItemsSync(getActivity(), mTemplate, false);
            } else {
                OfflineSyncKt.startPublicTemplateItemsSync(getActivity(), mTemplate, false);
            }
            mNeedRefresh = false;
        }
    }
    
	public static List<RemoteMedia> getMedia(TemplatePreviewFragment f) {
		return f.mMedia;
	}
	
	/**
	 * The id passed to both callbacks is used as an index into mMedia.
	 */
	private final MediaViewHolderListener mMediaViewHolderListener =
			new MediaViewHolderListener() {
				@Override
				public void onClick(int id) {
					final RemoteMedia media = getMedia(TemplatePreviewFragment.this).get(id);
					final Fragment f = TemplatePreviewFragment.this;
					// Photos are handed to PhotoActivity through its static mMedia field rather
					// than through the intent, and the activity opens in a new task.
					if (media.getFileType().equals("photo")) {
						Intent intent = new Intent(NMKApplication.getAppContext(), PhotoActivity.class);
						intent.putExtra("com.belmenix.audit.activities.PhotoActivity.type", 0);
						intent.putExtra("isAuditItem", false);
						media.setAuditItem(media.getAuditItem());
						PhotoActivity.mMedia = media;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						f.getActivity().startActivity(intent);
					} else {
						// Any other file type opens only when its downloaded content has a path;
						// otherwise the tap does nothing.
						String downloadedPath =
								media.getMediaContent() != null
										? media.getMediaContent().getPath() : null;
						if (downloadedPath != null) {
							final String mediaType = AppUtils.getMimeType(media);
							AppUtils.openFile(
									f.requireActivity(),
									downloadedPath,
									media.getName(),
									mediaType
							);
						}
					}
				}
				
				// Delete taps are ignored in this preview.
				@Override
				public void onDeleteClick(int id) {
				}
			};
}
