// A Consumer callback of the merged-lambda classes (R8-renamed library internal)
package f;

public interface b_2 {
    void d(Object value);
}
