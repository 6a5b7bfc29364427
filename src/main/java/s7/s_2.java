// A firebase-components class (R8-renamed internal) whose static field is read to trigger its initialisation
package s7;

public final class s_2 {
    public static int c;

    private s_2() {
    }
}
