// Crashlytics' BuildIdMappingForArch model (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model;

public final class BuildIdMappingForArch {
    public final String arch;
    public final String libraryName;
    public final String buildId;

    public BuildIdMappingForArch(String arch, String libraryName, String buildId, Object unused) {
        this.arch = arch;
        this.libraryName = libraryName;
        this.buildId = buildId;
    }
}
