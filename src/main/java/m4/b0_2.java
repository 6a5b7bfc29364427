package m4;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Field ids sit in the low 16 bits of each header. Fields may arrive in any order, unknown ids are
 * skipped, and absent fields keep false, null or 0.
 */
public final class b0_2 implements Parcelable.Creator {



    @Override
    public final Object createFromParcel(Parcel parcel) {

        String label = null;
        int mode = 0;
        int level = 0;

        boolean enabled = false;


        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int reader = parcel.readInt();
            // The char cast keeps only the low 16 bits, which are the field id.
            int id = (char) reader;
            switch (id) {
                case 1:
                    enabled = SafeParcelReader.readBoolean(parcel, reader);
                    break;
                case 2:
                    label = SafeParcelReader.createString(parcel, reader);
                    break;
                case 3:
                    mode = SafeParcelReader.readInt(parcel, reader);
                    break;
                case 4:
                    level = SafeParcelReader.readInt(parcel, reader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, reader);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new a0(enabled, label, mode, level);

    }

    @Override
    public final Object[] newArray(int size) {
        return new a0[size];
    }
}
