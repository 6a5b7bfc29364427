// RxJava's Predicate (R8-renamed; RxJava is not a dependency)
package bc;

public interface d_2 {
    boolean f(Object input) throws Exception;
}
