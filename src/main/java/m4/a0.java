package m4;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import gms.common.CertificateLookupStatus;

/**
 * Parcelable with field ids 1 to 4, which must match the ids that b0_2 reads.
 */
public final class a0 extends AbstractSafeParcelable {
    public final String m;
    public final boolean l;
    public final int n;
    public final int o;
    public static final Parcelable.Creator<a0> CREATOR = new b0_2();


    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Each header packs the field size (high 16 bits) with the field id (low 16 bits)
        parcel.writeInt(262145);
        parcel.writeInt(this.l ? 1 : 0);
        SafeParcelWriter.writeString(parcel, 2, this.m, false);
        parcel.writeInt(262147);
        parcel.writeInt(this.n);
        parcel.writeInt(262148);
        parcel.writeInt(this.o);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public a0(boolean l, String m, int i, int i1) {
        this.l = l;
        this.m = m;
        // n and o hold the converted results minus one, not the raw arguments.
        this.n = CertificateLookupStatus.toLookupStatus(i) - 1;
        this.o = CertificateLookupStatus.toFirstPartyStatus(i1) - 1;

    }

}
