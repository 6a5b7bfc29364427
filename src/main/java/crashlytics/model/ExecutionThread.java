// Crashlytics' Session.Event.Thread model (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model;

public final class ExecutionThread {
    public final String name;
    public final int importance;
    public final java.util.List frames;

    public ExecutionThread(String name, int importance, java.util.List frames, Object unused) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }
}
