/*
 * Collects an audit item name and group, offering one audit's existing groups as autocomplete
 * suggestions. onCreateDialog reads the arguments, saves localAuditId and pre-fills both fields;
 * once the dialog is shown it grabs the OK button and attaches a ValidationTextWatcher to both
 * fields. onActivityCreated, which runs after onCreateDialog, uses the saved id to build the
 * groups ViewModel and feeds its list into the group field's adapter. OK sends both texts to the
 * target fragment with RESULT_OK.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmenix.audit.R;

import app.audit.query.AuditGroupsViewModel;
import app.audit.query.AuditViewModelFactory;
import app.util.AppUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Dialog to input audit item name and group.
 */
public final class CreateAuditItemDialog extends DialogFragment {

    /**
     * Result extra keys that the target fragment reads from the Intent passed to onActivityResult.
     */
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_NAME = "name";

    /**
     * Creates new dialog.
     *
     * @param titleResId          title resource id
     * @param localAuditId        local audit id
     * @param defaultName         default name
     * @param defaultGroup        default group
     *
     * @return dialog
     */
    public static final CreateAuditItemDialog newInstance(
        int titleResId,
        long localAuditId,
        String defaultName,
        String defaultGroup
    ) {
        CreateAuditItemDialog frag = new CreateAuditItemDialog();

        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES_ID, titleResId);
        args.putLong(ARG_LOCAL_AUDIT_ID, localAuditId);
        args.putString(ARG_DEFAULT_NAME, defaultName);
        args.putString(ARG_DEFAULT_GROUP, defaultGroup);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // localAuditId must already be set, which onCreateDialog does earlier in the lifecycle.
        AuditViewModelFactory viewModelFactory = new AuditViewModelFactory(localAuditId);
        AuditGroupsViewModel auditGroupsViewModel =
            new ViewModelProvider(this, viewModelFactory).get(AuditGroupsViewModel.class);

        // Observing with the fragment as owner stops updates once it is destroyed; each new list
        // replaces the group field's adapter.
        auditGroupsViewModel.getGroups().observe(this, this::onGroupsLoaded);

        Dialog dialog = getDialog();
        // ADJUST_RESIZE shrinks the window when the keyboard appears, so the fields are not
        // covered by it.
        Objects.requireNonNull(dialog).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        findViewCache.clear();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int titleResId = Objects.requireNonNull(getArguments()).getInt(ARG_TITLE_RES_ID);

        localAuditId = Objects.requireNonNull(getArguments()).getLong(ARG_LOCAL_AUDIT_ID);

        String defaultName = Objects.requireNonNull(getArguments()).getString(ARG_DEFAULT_NAME);
        String defaultGroup = Objects.requireNonNull(getArguments()).getString(ARG_DEFAULT_GROUP);

        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_create_audit_item, null);

        nameField = v.findViewById(R.id.name_field);
        groupField = v.findViewById(R.id.group_field);

        nameField.setText(defaultName);
        groupField.setText(defaultGroup);
        // Selecting the default name means typing replaces it outright.
        nameField.selectAll();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(titleResId);
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, this::onPositiveClick);
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();

        ValidationTextWatcher tw = new ValidationTextWatcher(this);

        // The positive button only exists after show, so it is fetched here; the watchers are
        // added after the setText calls above, so the pre-filled text triggers no callbacks and
        // updateOkButton sets the initial state explicitly.
        dialog.setOnShowListener(di -> {
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            nameField.addTextChangedListener(tw);
            groupField.addTextChangedListener(tw);
            updateOkButton();
        });

        return dialog;
    }

    private void onGroupsLoaded(List<String> list) {
        groupField.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.list_item_country, list));
    }

    /**
     * Runs as the positive button's listener; AlertDialog dismisses the dialog itself after this
     * returns, so no dismiss call is needed.
     */
    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();

        intent.putExtra(EXTRA_NAME, nameField.getText().toString());
        intent.putExtra(EXTRA_GROUP, groupField.getText().toString());

        Fragment frag = getTargetFragment();

        // Without a target fragment, the entered values are dropped with no callback.
        if (frag != null) {
            frag.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    /**
     * Enables OK only when both fields hold at least one character; whitespace counts, so a single
     * space enables it. Must not be called before the show listener has set okButton.
     */
    public final void updateOkButton() {
        okButton.setEnabled(nameField.getText().length() > 0 && groupField.getText().length() > 0);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard however the dialog closes, including cancel.
        AppUtils.hideKeyboard(requireActivity());
    }

    private static final String ARG_TITLE_RES_ID = "title_res_id";
    private static final String ARG_LOCAL_AUDIT_ID = "local_audit_id";
    private static final String ARG_DEFAULT_NAME = "default_name";
    private static final String ARG_DEFAULT_GROUP = "default_group";

    private EditText nameField;
    private AutoCompleteTextView groupField;
    private Button okButton;

    private long localAuditId;

    /**
     * Emptied in onDestroyView, so no cached views outlive the dialog's view.
     */
    public Map<Integer, View> findViewCache = new LinkedHashMap<>();
}
