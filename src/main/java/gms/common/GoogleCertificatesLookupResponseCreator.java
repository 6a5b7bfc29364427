/*
 * Rebuilds a GoogleCertificatesLookupResponse from a parcel in SafeParcel format. It reads fields
 * by id until the object's end position, then builds the response, and also makes typed arrays for
 * it.
 */
package gms.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class GoogleCertificatesLookupResponseCreator implements Parcelable.Creator {



    @Override
    public final Object createFromParcel(Parcel parcel) {

        String errorMessage = null;
        int statusValue = 0;
        int firstPartyStatusValue = 0;

        boolean allowed = false;


        // Returns the position just past this object, and the loop reads only up to it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The cast to char keeps the low 16 bits of the header, which serve as the field id.
            int id = (char) header;
            switch (id) {
                case 1:
                    allowed = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    errorMessage = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    statusValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    firstPartyStatusValue = SafeParcelReader.readInt(parcel, header);
                    break;
                // Unknown ids are skipped. Fields that were never written keep their defaults of
                // false, null and 0.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Fails if reading did not stop exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GoogleCertificatesLookupResponse(allowed, errorMessage, statusValue, firstPartyStatusValue);

    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleCertificatesLookupResponse[size];
    }
}
