// RxJava's Function (R8-renamed; RxJava is not a dependency)
package rxjava;

public interface Function {
    Object apply(Object input) throws Exception;
}
