package y6;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Material's clear-text end-icon delegate (package-private in the library): the field its icon
 * clears and the refresh of the icon's state after a clear.
 */
public class e_2 {
    public final TextInputLayout layout;
    public EditText i;

    public e_2(TextInputLayout layout) {
        this.layout = layout;
        this.i = layout.getEditText();
    }

    public void q() {
        layout.refreshEndIconDrawableState();
    }
}
