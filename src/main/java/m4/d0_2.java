package m4;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads c0_2 from a parcel: id 1 is a string, 2 a binder, and 3 and 4 booleans. Unknown ids are
 * skipped and missing fields stay null or false.
 */
public final class d0_2 implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean WriteVal = false;
        boolean Writeboolen = false;

        String string = null;
        IBinder binder = null;

        int nullCase = SafeParcelReader.validateObjectHeader(parcel);

        while (parcel.dataPosition() < nullCase) {
            int reader = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id.
            int nullCaseVal = (char) reader;

            switch (nullCaseVal) {

                case 1:
                    string = SafeParcelReader.createString(parcel, reader);
                    break;
                case 2:
                    binder = SafeParcelReader.readIBinder(parcel, reader);
                    break;
                case 3:
                    WriteVal = SafeParcelReader.readBoolean(parcel, reader);
                    break;


                case 4:
                    Writeboolen = SafeParcelReader.readBoolean(parcel, reader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, reader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, nullCase);
        return new c0_2(string, binder, WriteVal, Writeboolen);
    }

    @Override
    public final Object[] newArray(int size) {
        return new c0_2[size];
    }
}
