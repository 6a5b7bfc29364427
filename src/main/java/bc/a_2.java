// RxJava's Action (R8-renamed; RxJava is not a dependency)
package bc;

public interface a_2 {
    void run() throws Exception;
}
