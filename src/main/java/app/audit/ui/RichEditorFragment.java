/*
 * Hosts a WYSIWYG editor with a toolbar and a live preview. onCreateView inflates the layout,
 * wires each toolbar button to one formatting command on the editor, and adds a table button that
 * asks for row and column counts in a dialog. It then loads the sanitized initial HTML passed in
 * the arguments, sets a placeholder and copies every text change into the preview view. A touch on
 * the editor forces the keyboard open and focuses the editor. When the completion callback fires,
 * the fragment pops itself off the back stack.
 */
package app.audit.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmenix.audit.R;

import app.listeners2.CompletionListener;
import app.util.AppUtils;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import richeditor.RichEditor;

public class RichEditorFragment extends Fragment implements CompletionListener {

	/**
	 * Argument key for the initial HTML; it is prefixed with the class's canonical name so it
	 * stays apart from other bundle keys.
	 */
	public static final String TEXT_BEGIN = RichEditorFragment.class.getCanonicalName() + ".text";
	public TextView preview;
	public RichEditor mEditor;
	
	/**
	 * Pops the activity's back stack, which closes this editor screen once editing is reported
	 * complete.
	 */
	@Override
	public void onComplete() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wysiwig, container, false);

		preview = (TextView) rootView.findViewById(R.id.preview);
		mEditor = (RichEditor) rootView.findViewById(R.id.editor);

		// Each toolbar button is wired the same way: one tap sends one formatting command, and the
		// null check skips the command when the layout supplied no editor view.
		rootView.findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setBold();
					}
				}
			});

		rootView.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setItalic();
					}
				}
			});

		rootView.findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setStrikeThrough();
					}
				}
			});

		rootView.findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setUnderline();
					}
				}
			});

		// The six heading buttons pass their own level, from 1 to 6, straight to setHeading.
		rootView.findViewById(R.id.action_heading1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setHeading(1);
					}
				}
		});

		rootView.findViewById(R.id.action_heading2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setHeading(2);
					}
				}
		});

		rootView.findViewById(R.id.action_heading3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setHeading(3);
					}
				}
		});

		rootView.findViewById(R.id.action_heading4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setHeading(4);
					}
				}
		});

		rootView.findViewById(R.id.action_heading5).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setHeading(5);
					}
				}
		});

		rootView.findViewById(R.id.action_heading6).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setHeading(6);
					}
				}
			});

		rootView.findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setIndent();
					}
				}
			});

		rootView.findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setOutdent();
					}
				}
			});

		rootView.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setAlignLeft();
					}
				}
			});

		rootView.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setAlignCenter();
					}
				}
			});

		rootView.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEditor != null) {
						mEditor.setAlignRight();
					}
				}
			});

		// Builds a dialog with an empty title and a custom view holding two number fields, one for
		// rows and one for columns; the positive button inserts the table.
		rootView.findViewById(R.id.action_table).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentActivity activity = RichEditorFragment.this.getActivity();
					MaterialDialog.Builder s = new MaterialDialog.Builder(activity);
					s.title("");
					View v3 = LayoutInflater.from(activity)
							.inflate(R.layout.choice_number_colown_rows, null);
					if (v3.getParent() != null && v3.getParent() instanceof ViewGroup) {
						((ViewGroup) v3.getParent()).removeView(v3);
					}
					s.customView(v3, true);
					s.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									View v = dialog.getCustomView();
									int rows;
									int colowns;
									// If either field is blank or not a whole number, parsing
									// fails and the positive button returns without inserting
									// anything; for example, 3 rows with "x" columns inserts
									// nothing.
									try {
										rows = Integer.parseInt(((EditText) v.findViewById(R.id.number_rows_table)).getText().toString());
										colowns = Integer.parseInt(((EditText) v.findViewById(R.id.number_colowns_table)).getText().toString());
									} catch (NumberFormatException e) {
										return;
									}
									// prepareInsert runs before the insert command, and both are
									// sent as javascript: URLs to the editor's WebView. The counts
									// travel as quoted strings, so 3 rows and 4 columns give
									// RE.inserTable('3', '4').
									mEditor.loadUrl("javascript:RE.prepareInsert();");
									mEditor.loadUrl("javascript:RE.inserTable('" + rows + "', '" + colowns + "');");
								}
							});
					s.positiveText(R.string.ok);
					s.show();
				}
		});

		// Initial HTML from the arguments goes through sanitizeText before it is shown. A
		// NullPointerException anywhere in this block is swallowed, and any later step in the
		// block is then skipped.
		try {
			if (getArguments() != null && getArguments().getString(TEXT_BEGIN) != null && mEditor != null) {
				mEditor.setHtml(AppUtils.sanitizeText(getArguments().getString(TEXT_BEGIN)));
			}
			if (mEditor != null) {
				mEditor.setPlaceholder(getString(R.string.scope_here_text));
				mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
					@Override
					public void onTextChange(String text) {
						// The preview shows the editor's content exactly as the change listener
						// reports it on every edit.
						preview.setText(text);
					}
				});
			}
		} catch (NullPointerException n) {
		}
		
		// When the finger lifts, the keyboard is forced open and the editor takes focus. The
		// listener returns false, so the touch still reaches the editor's own handling.
		mEditor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						mEditor.focusEditor();
                    }
                    return false;
                }
            });
		
		return rootView;
	}
}
