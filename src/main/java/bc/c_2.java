// RxJava's Function (R8-renamed; RxJava is not a dependency)
package bc;

public interface c_2 {
    Object apply(Object input) throws Exception;
}
