package app.ui;

import android.content.DialogInterface;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * A stateless shared instance; the click changes nothing.
     */
    public final static SettingsClickListener instance = new SettingsClickListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
