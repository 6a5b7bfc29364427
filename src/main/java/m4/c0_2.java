package m4;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Certificates query: calling package (id 1), certificate binder (id 2) and two test-key flags
 * (ids 3 and 4), the fields d0_2 reads.
 */
public final class c0_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<c0_2> CREATOR = new d0_2();

    public final String l;
    public final IBinder m;
    public final boolean n;
    public final boolean o;

    public c0_2(String l, IBinder m, boolean n, boolean o) {
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.l, false);
        SafeParcelWriter.writeIBinder(parcel, 2, this.m, false);
        SafeParcelWriter.writeBoolean(parcel, 3, this.n);
        SafeParcelWriter.writeBoolean(parcel, 4, this.o);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
