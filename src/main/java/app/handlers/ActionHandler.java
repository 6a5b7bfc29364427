package app.handlers;

import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.ttsecurify.id.settings.SettingsPage;
import com.ttsecurify.lock.R;

/**
 * The settings page's pull-to-refresh: rebuilds the saved-locations table from "count_locations"
 * and the "location_value"+i entries, then ends the refresh animation.
 */
public final class ActionHandler implements SwipeRefreshLayout.OnRefreshListener {
    public final SettingsPage page;
    public final int action;

    public ActionHandler(SettingsPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public final void onRefresh() {
        page.locationCount = page.prefs.getInt("count_locations", 0);
        // loadLocations appends rows, so the table is emptied first.
        TableLayout table = (TableLayout) page.findViewById(R.id.notificationsTable);
        table.removeAllViews();
        page.loadLocations();
        page.refreshLayout.setRefreshing(false);
    }
}
