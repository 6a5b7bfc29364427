// Datatransport's Uploader (in-tree stand-in; its event store is private there)
package datatransport;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

public class Uploader {
    public EventStore eventStore;
}
