// Crashlytics' BuildIdMappingForArch model (R8-renamed; firebase-crashlytics is not a dependency)
package a8;

public final class d_2 {
    public final String arch;
    public final String libraryName;
    public final String buildId;

    public d_2(String arch, String libraryName, String buildId, Object unused) {
        this.arch = arch;
        this.libraryName = libraryName;
        this.buildId = buildId;
    }
}
