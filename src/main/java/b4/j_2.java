// Datatransport's Uploader (R8-renamed; its event store is private there)
package b4;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

public class j_2 {
    public EventStore c;
}
