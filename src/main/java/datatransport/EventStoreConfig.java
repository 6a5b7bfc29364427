// Datatransport's EventStoreConfig (R8-renamed, package-private there)
package datatransport;

public interface EventStoreConfig {
    /** How many events one load returns at most. */
    int getLoadBatchSize();
}
