package gms.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads GoogleCertificatesQuery from a parcel: id 1 is a string, 2 a binder, and 3 and 4 booleans. Unknown ids are
 * skipped and missing fields stay null or false.
 */
public final class GoogleCertificatesQueryCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean allowTestKeys = false;
        boolean ignoreTestKeysOverride = false;

        String callingPackage = null;
        IBinder certificate = null;

        int end = SafeParcelReader.validateObjectHeader(parcel);

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id.
            int id = (char) header;

            switch (id) {

                case 1:
                    callingPackage = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    certificate = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    allowTestKeys = SafeParcelReader.readBoolean(parcel, header);
                    break;


                case 4:
                    ignoreTestKeysOverride = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GoogleCertificatesQuery(callingPackage, certificate, allowTestKeys, ignoreTestKeysOverride);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleCertificatesQuery[size];
    }
}
