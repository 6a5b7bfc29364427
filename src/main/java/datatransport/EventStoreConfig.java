// Datatransport's EventStoreConfig (in-tree stand-in; package-private there)
package datatransport;

public interface EventStoreConfig {
    /** How many events one load returns at most. */
    int getLoadBatchSize();
}
