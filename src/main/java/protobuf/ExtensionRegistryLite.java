// protobuf-lite's ExtensionRegistryLite (R8-renamed; protobuf-lite is not a dependency)
package protobuf;

public final class ExtensionRegistryLite {
}
