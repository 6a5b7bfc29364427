package m4;

import android.os.Parcel;
import android.os.Parcelable;

import i5.l4_2;

/**
 * Parcelable with field ids 1 to 4, which must match the ids that b0_2 reads.
 */
public final class a0 extends r4.a_2 {
    public final String m;
    public final boolean l;
    public final int n;
    public final int o;
    public static final Parcelable.Creator<a0> CREATOR = new b0_2();


    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = l4_2.J(parcel, 20293);
        // Each header packs the field size (high 16 bits) with the field id (low 16 bits)
        parcel.writeInt(262145);
        parcel.writeInt(this.l ? 1 : 0);
        l4_2.F(parcel, 2, this.m, false);
        parcel.writeInt(262147);
        parcel.writeInt(this.n);
        parcel.writeInt(262148);
        parcel.writeInt(this.o);
        l4_2.N(parcel, start);
    }

    public a0(boolean l, String m, int i, int i1) {
        this.l = l;
        this.m = m;
        // n and o hold the converted results minus one, not the raw arguments.
        this.n = l4_2.I(i) - 1;
        this.o = w4.a_2.s0(i1) - 1;

    }

}
