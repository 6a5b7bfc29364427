// RxJava's Predicate (R8-renamed; RxJava is not a dependency)
package rxjava;

public interface Predicate {
    boolean test(Object input) throws Exception;
}
