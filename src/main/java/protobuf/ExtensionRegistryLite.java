// protobuf-lite's ExtensionRegistryLite (in-tree stand-in; protobuf-lite is not a dependency)
package protobuf;

public final class ExtensionRegistryLite {
}
