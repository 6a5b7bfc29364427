// Merged lambda (R8) of Firebase In-App Messaging: tells a click listener about a clicked message
package b1;

public final class d_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public d_2(Object listener, Object message, Object action, int mode) {
        this.a = listener;
        this.b = message;
        this.c = action;
        this.d = mode;
    }

    @Override
    public void run() {
        ((c9.j_2.a_2) this.a).a((g9.h) this.b, (g9.a_2) this.c);
    }
}
