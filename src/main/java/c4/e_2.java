// Datatransport's EventStoreConfig (R8-renamed, package-private there)
package c4;

public interface e_2 {
    /** How many events one load returns at most. */
    int c();
}
