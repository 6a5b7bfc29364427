package gms.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable with field ids 1 to 4, which must match the ids that GoogleCertificatesLookupResponseCreator reads.
 */
public final class GoogleCertificatesLookupResponse extends AbstractSafeParcelable {
    public final String errorMessage;
    public final boolean allowed;
    public final int statusValue;
    public final int firstPartyStatusValue;
    public static final Parcelable.Creator<GoogleCertificatesLookupResponse> CREATOR = new GoogleCertificatesLookupResponseCreator();


    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Each header packs the field size (high 16 bits) with the field id (low 16 bits)
        parcel.writeInt(262145);
        parcel.writeInt(this.allowed ? 1 : 0);
        SafeParcelWriter.writeString(parcel, 2, this.errorMessage, false);
        parcel.writeInt(262147);
        parcel.writeInt(this.statusValue);
        parcel.writeInt(262148);
        parcel.writeInt(this.firstPartyStatusValue);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public GoogleCertificatesLookupResponse(boolean allowed, String errorMessage, int statusValue, int firstPartyStatusValue) {
        this.allowed = allowed;
        this.errorMessage = errorMessage;
        // statusValue and firstPartyStatusValue hold the converted results minus one, not the raw arguments.
        this.statusValue = CertificateLookupStatus.toLookupStatus(statusValue) - 1;
        this.firstPartyStatusValue = CertificateLookupStatus.toFirstPartyStatus(firstPartyStatusValue) - 1;

    }

}
