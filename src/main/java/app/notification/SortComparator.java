/*
 * Orders objects according to a fixed kind. KIND_0 sorts tenant entries with pinned ones first,
 * and KIND_1 sorts crash-report custom attributes by key.
 */
package app.notification;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.Comparator;

import crashlytics.model.CrashlyticsReport;

public final class SortComparator implements Comparator {
    public static final SortComparator KIND_0 = new SortComparator(0);
    public static final SortComparator KIND_1 = new SortComparator(1);
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                TenantsPage.TenantEntry firstItem = (TenantsPage.TenantEntry) first;
                // The arguments are swapped in the compare call below so that true ranks before
                // false. Two entries with the same pinned state compare equal, and their order is
                // left to the sort.
                TenantsPage.TenantEntry secondItem = (TenantsPage.TenantEntry) second;
                // Pinned entries come first
                return Boolean.compare(secondItem.isPinned, firstItem.isPinned);
            }
            default: {
                CrashlyticsReport.CustomAttribute firstEntry = (CrashlyticsReport.CustomAttribute) first;
                CrashlyticsReport.CustomAttribute secondEntry = (CrashlyticsReport.CustomAttribute) second;
                // String.compareTo orders keys by character code, so the order is case-sensitive:
                // "B" sorts before "a".
                return firstEntry.getKey().compareTo(secondEntry.getKey());
            }
        }
    }
}
