// A Consumer callback of the merged-lambda classes (in-tree stand-in for a library internal)
package callback;

public interface Consumer {
    void accept(Object value);
}
