// A Consumer callback of the merged-lambda classes (R8-renamed library internal)
package callback;

public interface Consumer {
    void accept(Object value);
}
