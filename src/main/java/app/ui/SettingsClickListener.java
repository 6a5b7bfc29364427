package app.ui;

import android.content.DialogInterface;

import com.example.ttsecurify.id.settings.SettingsPage;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * A stateless shared instance; the click only reads SettingsPage.defaultValue and changes
     * nothing.
     */
    public final static SettingsClickListener instance = new SettingsClickListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultValue = SettingsPage.defaultValue;
    }
}
