package m4;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Simple class that wraps a String name and a long version into a single object.
 */
public class d_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<d_2> CREATOR = new o();

    /**
     * n is the version. A value of -1 means it is unset, and the deprecated m is used instead.
     */
    public final long n;

    public final String l;

    @Deprecated
    public final int m;

    public d_2(String str, int i3, long j3) {
        this.l = str;
        this.m = i3;
        this.n = j3;
    }

    /**
     * This constructor sets m to -1, so the effective version is always n.
     */
    public d_2(String str, long j3) {
        this.l = str;
        this.n = j3;
        this.m = -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof d_2) {
            d_2 other = (d_2) obj;
            if ((this.l != null && this.l.equals(other.l)) || (this.l == null && other.l == null)) {
                // Names must match, with two nulls counting as equal, and so must the effective
                // versions. hashCode uses the same two values, so equal objects hash alike.
                if (u0() == other.u0()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the version, falling back to the deprecated int version when none was set.
     */
    public long u0() {
        long j3 = this.n;
        // For example, n=-1 with m=3 gives 3, and n=7 gives 7 whatever m is.
        return j3 == -1 ? this.m : j3;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.l, Long.valueOf(u0())});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper aVar = Objects.toStringHelper(this);
        aVar.add("name", this.l);
        aVar.add("version", Long.valueOf(u0()));
        return aVar.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i3) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.l, false);
        // Field 2: four-byte int
        parcel.writeInt(262146);
        parcel.writeInt(this.m);
        // The effective version is written, so when n was -1 a reader receives m's value.
        long version = u0();
        // Field 3: eight-byte long
        parcel.writeInt(524291);
        parcel.writeLong(version);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
