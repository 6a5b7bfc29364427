package material.textfield;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Material's clear-text end-icon delegate (package-private in the library): the field its icon
 * clears and the refresh of the icon's state after a clear.
 */
public class ClearTextEndIconDelegate {
    public final TextInputLayout layout;
    public EditText editText;

    public ClearTextEndIconDelegate(TextInputLayout layout) {
        this.layout = layout;
        this.editText = layout.getEditText();
    }

    public void refreshIconState() {
        layout.refreshEndIconDrawableState();
    }
}
