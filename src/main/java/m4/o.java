package m4;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads d_2 from a parcel: id 1 is the name, 2 the deprecated int version and 3 the long version.
 */
public final class o implements Parcelable.Creator<d_2> {

    @Override
    public final d_2 createFromParcel(Parcel parcel) {
        String name = null;
        int oldVersion = 0;
        long version = -1;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int reader = parcel.readInt();
            switch ((char) reader) {
                case 1:
                    name = SafeParcelReader.createString(parcel, reader);
                    break;
                case 2:
                    oldVersion = SafeParcelReader.readInt(parcel, reader);
                    break;
                case 3:
                    version = SafeParcelReader.readLong(parcel, reader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, reader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new d_2(name, oldVersion, version);
    }

    @Override
    public final d_2[] newArray(int size) {
        return new d_2[size];
    }
}
