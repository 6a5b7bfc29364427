/*
 * Confirms a location deletion: a click asks SettingsPage to delete the location at the list
 * position captured when the dialog was built, on the listener's outer page.
 */
package app.ui;

import android.content.DialogInterface;

import com.example.ttsecurify.id.settings.SettingsPage;

public final class SettingsPositionListener implements DialogInterface.OnClickListener {
    public final SettingsPage.LocationClickListener owner;
    public final int position;

    public SettingsPositionListener(SettingsPage.LocationClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsPage.deleteLocation(owner.outer, position);
    }
}
