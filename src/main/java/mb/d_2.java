// gRPC's Channel (R8-renamed; gRPC is not a dependency)
package mb;

public abstract class d_2 {
    /** newCall. */
    public abstract f_2 c(s0_2 method, c_2 options);
}
