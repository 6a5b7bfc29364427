// RxJava's Function (in-tree stand-in; RxJava is not a dependency)
package rxjava;

public interface Function {
    Object apply(Object input) throws Exception;
}
