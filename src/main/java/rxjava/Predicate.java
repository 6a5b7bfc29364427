// RxJava's Predicate (in-tree stand-in; RxJava is not a dependency)
package rxjava;

public interface Predicate {
    boolean test(Object input) throws Exception;
}
