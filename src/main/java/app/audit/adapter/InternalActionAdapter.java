/*
 * Shows internal action items as cards with a title, note, responsible group, company custom
 * fields and dates. Binding sets text and visibility for the optional fields from each item, so
 * recycled cards do not keep another row's content. Clicks on a card's radio button and
 * create-audit button go to an ActionListener with the adapter position. The fragment type string
 * decides whether the radio button or the completed date is shown.
 */
package app.audit.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.InternalActionCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InternalActionAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * Items by adapter position; a null list shows nothing, as getItemCount returns 0.
     */
    public ArrayList<RemoteInternalActionsItems> remoteInternalActions;
    /**
     * Searched for the item's responsible group id to show that group's name; may be null.
     */
    public List<RemoteGroup> remoteGroupList;
    private final LayoutInflater mInflater;
    /**
     * Handed to each holder when it is created, so it must be set through setActionListener before
     * the RecyclerView creates holders. Holders made earlier keep the listener they got, possibly
     * null.
     */
    private ActionListener mListener;
    /**
     * A field, not a local: it holds the last formatted completion date and is written only in the
     * Completed branch of onBindViewHolder.
     */
    private String actualDate;
    /**
     * Compared with "Completed" ignoring case when binding.
     */
    private final String fragmentType;
    /**
     * Server timestamps are parsed with this pattern and shown with the date-only one below; both
     * use the default locale and time zone.
     */
    public SimpleDateFormat serverDatePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public InternalActionAdapter(Context context, ArrayList<RemoteInternalActionsItems> remoteInternalActions, String fragmentType, List<RemoteGroup> groups) {
        this.mInflater = LayoutInflater.from(context);
        this.remoteInternalActions = remoteInternalActions;
        this.mContext = context;
        this.fragmentType = fragmentType;
        this.remoteGroupList=groups;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createViewHolder(parent);
    }

    public InternalActionViewHolder createViewHolder(ViewGroup parent) {

        // Inflated against the parent for its layout params but not attached; the RecyclerView
        // attaches it.
        return new InternalActionViewHolder(mInflater.inflate(R.layout.internal_actions_layout, parent, false), mListener);
    }

    /**
     * The positions passed are adapter positions read at click time, so they index
     * remoteInternalActions as it is now.
     */
    public static interface ActionListener {
        void onRadioClicked(int pos, RadioButton button);

        void onCreateAuditClicked(int pos);
    }

    public class InternalActionViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout_custom_field;
        public TextView layout_tv_due_date;
        public TextView layout_tv_completed_date, tv_email, layout_tv_email;
        public TextView layout_tv_title;
        public RadioButton layout_radio_select;
        public TextView layout_tv_sub_title, tv_completed_date;
        public MaterialButton layoutCreateAudit;

        public InternalActionViewHolder(View view, final ActionListener listener) {
            super(view);
            layout_tv_title = (TextView) view.findViewById(R.id.layout_tv_title);
            layout_tv_sub_title = (TextView) view.findViewById(R.id.layout_tv_sub_title);
            layout_tv_email = (TextView) view.findViewById(R.id.layout_tv_email);
            tv_email = (TextView) view.findViewById(R.id.tv_email);
            layout_custom_field = (LinearLayout) view.findViewById(R.id.layout_custom_field);
            layout_tv_due_date = (TextView) view.findViewById(R.id.layout_tv_due_date);
            layout_tv_completed_date = (TextView) view.findViewById(R.id.layout_tv_completed_date);
            layout_radio_select = (RadioButton) view.findViewById(R.id.layout_radio_select);
            tv_completed_date = (TextView) view.findViewById(R.id.tv_internal_completed_date);
            layoutCreateAudit = view.findViewById(R.id.layout_button_create_audit);

            layout_radio_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns NO_POSITION while the holder is being removed
                        // or the data changed before layout; such clicks are dropped instead of
                        // being sent as -1.
                        final int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onRadioClicked(pos, layout_radio_select);
                        }
                    }
                }
            });

            layoutCreateAudit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        final int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onCreateAuditClicked(pos);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        InternalActionViewHolder vh = (InternalActionViewHolder) holder;
        // Only items whose original type is "CompanyTemplate" show the create-audit button.
        if (remoteInternalActions.get(position).getmOriginalType().equals("CompanyTemplate")) {
            vh.layoutCreateAudit.setVisibility(View.VISIBLE);
        } else {
            vh.layoutCreateAudit.setVisibility(View.GONE);
        }
        if (!remoteInternalActions.get(position).getmTitle().isEmpty()) {
            vh.layout_tv_title.setText(remoteInternalActions.get(position).getmTitle());
            vh.layout_tv_title.setVisibility(View.VISIBLE);
        } else {
            vh.layout_tv_title.setVisibility(View.GONE);

        }
        if (!remoteInternalActions.get(position).getmNote().isEmpty()) {
            vh.layout_tv_sub_title.setText(remoteInternalActions.get(position).getmNote());
            vh.layout_tv_sub_title.setVisibility(View.VISIBLE);
        } else {
            vh.layout_tv_sub_title.setVisibility(View.GONE);

        }
        // The group row is shown only for a non-empty responsible group id. The id string is
        // parsed as a long and compared with each group's id, and the first match's name fills the
        // text. An id that is not numeric throws NumberFormatException.
        if (remoteInternalActions.get(position).getmResponsibleGroupId() != null
                && !remoteInternalActions.get(position).getmResponsibleGroupId().isEmpty()) {
            vh.layout_tv_email.setVisibility(View.VISIBLE);
            vh.tv_email.setVisibility(View.VISIBLE);
            if (remoteGroupList != null) {
                for (int i = 0; i < remoteGroupList.size(); i++) {
                    if (remoteGroupList.get(i).getmGroupId() == Long.parseLong(remoteInternalActions.get(position).getmResponsibleGroupId())) {
                        vh.layout_tv_email.setText(remoteGroupList.get(i).getmName());
                        break;
                    }
                }
            }
        } else {
            vh.layout_tv_email.setVisibility(View.GONE);
            vh.tv_email.setVisibility(View.GONE);
        }
        // Custom field views are rebuilt on every bind; clearing first stops a recycled card from
        // stacking rows left by earlier items.
        vh.layout_custom_field.removeAllViews();
        if (remoteInternalActions.get(position).getCompanyCustomFields() != null && !remoteInternalActions.get(position).getCompanyCustomFields().isEmpty()) {
            for (InternalActionCompanyCustomField ss : remoteInternalActions.get(position).getCompanyCustomFields()) {
                // Each field becomes one line such as "<b>Name</b> : value", which Html.fromHtml
                // renders with the name in bold. Name and value are inserted as they are, so any
                // markup in them is rendered too.
                String str = new StringBuilder("<b>").append(ss.getName()).append("</b> : ").toString();
                String final_str = new StringBuilder(str).append(ss.getValueAsString()).toString();

                TextView textView = new TextView(mContext);
                // getDimension returns pixels, hence COMPLEX_UNIT_PX.
                float dimension = mContext.getResources().getDimension(R.dimen.text_16);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
                textView.setMaxLines(3);
                textView.setText(Html.fromHtml(final_str));
                vh.layout_custom_field.addView(textView);

            }
        }

        if (!remoteInternalActions.get(position).getmDueDate().isEmpty()) {
            vh.layout_tv_due_date.setText(remoteInternalActions.get(position).getmDueDate());
            vh.layout_tv_due_date.setVisibility(View.VISIBLE);
        } else {
            vh.layout_tv_due_date.setVisibility(View.GONE);

        }
        // Completed lists hide the radio button and show the completion time converted to
        // yyyy-MM-dd; a null completion time gives an empty string.
        if (fragmentType.equalsIgnoreCase("Completed")) {
            vh.layout_radio_select.setVisibility(View.GONE);
            try {
                actualDate = remoteInternalActions.get(position).getmCompletedAt() != null
                        ? simpleDateFormat.format(serverDatePattern.parse(remoteInternalActions.get(position).getmCompletedAt()))
                        : "";
            } catch (ParseException e) {
                e.getMessage();
            }
            vh.layout_tv_completed_date.setText(actualDate);
        } else {
            // For any other fragment type, both completed-date views are hidden.
            vh.layout_tv_completed_date.setVisibility(View.GONE);
            vh.tv_completed_date.setVisibility(View.GONE);
        }
    }


    public void setActionListener(ActionListener actionListener) {
        this.mListener = actionListener;
    }


    @Override
    public int getItemCount() {
        return remoteInternalActions != null ? remoteInternalActions.size() : 0;
    }

}
