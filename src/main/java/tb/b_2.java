// gRPC's blocking stub (R8-renamed; gRPC is not a dependency): its channel and call options
package tb;

public class b_2 {
    public mb.d_2 a;
    public mb.c_2 b;
}
