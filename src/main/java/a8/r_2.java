// Crashlytics' Session.Event.Thread model (R8-renamed; firebase-crashlytics is not a dependency)
package a8;

public final class r_2 {
    public final String name;
    public final int importance;
    public final java.util.List frames;

    public r_2(String name, int importance, java.util.List frames, Object unused) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }
}
