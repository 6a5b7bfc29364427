// RxJava's Action (in-tree stand-in; RxJava is not a dependency)
package rxjava;

public interface Action {
    void run() throws Exception;
}
