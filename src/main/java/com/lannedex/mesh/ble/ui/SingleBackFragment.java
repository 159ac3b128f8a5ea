/*
 * The base of every SingleBackActivity page. Construction sets an empty argument Bundle, onAttach
 * remembers the host when it is a SingleBackActivity, and onCreateView inflates and binds the
 * layout before handing off to initView. modifyTitle writes into the host's toolbar title and can
 * make it editable through an input dialog whose text is capped by UTF-8 byte length.
 */
package com.lannedex.mesh.ble.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.AppConfig;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.base.XFragment;
import com.lannedex.mesh.ble.utils.DialogHelp;

import java.nio.charset.Charset;

/**
 * A page of SingleBackActivity: inflates getLayoutId(), binds it with ButterKnife, then calls
 * initView. tagActivity is the hosting SingleBackActivity (null in any other host). Arguments are
 * never null.
 */
public abstract class SingleBackFragment extends XFragment {

    /**
     * Called when the title edit dialog closes: which is the dialog button
     * (DialogInterface.BUTTON_POSITIVE when confirmed), text the new title.
     */
    public interface ModifyListener {
        void onModify(String text, int which);
    }

    /**
     * Stays null when the host is another activity, so the toolbar helpers then do nothing.
     */
    protected SingleBackActivity tagActivity;
    protected View rootView;

    public SingleBackFragment() {
        // Gives every page a non-null argument Bundle even when it is never shown through
        // SingleBackActivity.
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof SingleBackActivity) {
            tagActivity = (SingleBackActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the view to the container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        // Runs after binding, so subclasses can use their bound views in initView.
        initView(savedInstanceState);
        return rootView;
    }

    public abstract int getLayoutId();

    public void initView(Bundle savedInstanceState) {
    }

    /**
     * Back from the host; by default it closes the page.
     */
    public void onBackPressed() {
        mBaseActivity.finish();
    }

    /**
     * Shows title in the toolbar with iconRes after it. When editable, tapping the (enabled) title
     * asks for a new one of at most maxLength UTF-8 bytes; a confirmed, non-blank one becomes the
     * title before listener hears of it.
     */
    public void modifyTitle(String title, int iconRes, boolean editable, final int maxLength, final ModifyListener listener) {
        if (tagActivity == null) return;
        tagActivity.tvTitle.setText(title);
        tagActivity.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        if (!editable) {
            // Clears any listener set by an earlier editable call, so the title stops being
            // tappable.
            tagActivity.tvTitle.setOnClickListener(null);
            return;
        }
        tagActivity.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(getContext());
                editText.setSingleLine();
                // The dialog starts from the title as currently shown.
                editText.setText(tagActivity.tvTitle.getText());
                editText.setFilters(new InputFilter[]{new Utf8LengthFilter(maxLength)});
                DialogHelp.getInputDialog(getContext(), R.string.monify_name, editText, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString().trim();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // A blank confirmed title is dropped without telling the
                                    // listener; any other button leaves the title as it is and
                                    // reports the trimmed text with that button.
                                    if (TextUtils.isEmpty(text)) return;
                                    tagActivity.tvTitle.setText(text);
                                }
                                if (listener != null) listener.onModify(text, which);
                            }
                        }).show();
            }
        });
    }

    /**
     * Refuses an edit that would make the text longer than max bytes in UTF-8.
     */
    private static class Utf8LengthFilter implements InputFilter {
        private final int max;

        Utf8LengthFilter(int max) {
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit: the part before dstart, the new
            // chars, then the part after dend.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // An empty result refuses the whole insert and null accepts it. Example with max 6:
            // "abcd" plus "é" (2 bytes) makes 6 and is kept; "abcd" plus "中" (3 bytes) makes 7 and
            // is refused, never truncated.
            return result.getBytes(Charset.forName(AppConfig.CHARSETNAME_UTF8)).length > max ? "" : null;
        }
    }
}
