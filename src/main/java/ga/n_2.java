// protobuf-lite's ExtensionRegistryLite (R8-renamed; protobuf-lite is not a dependency)
package ga;

public final class n_2 {
}
