// RxJava's Action (R8-renamed; RxJava is not a dependency)
package rxjava;

public interface Action {
    void run() throws Exception;
}
