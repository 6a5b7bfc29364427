/*
 * A Parcelable query that carries a calling package, a certificate binder and two test-key flags.
 * writeToParcel wraps the fields in a SafeParcel object header and tags each with the id that
 * GoogleCertificatesQueryCreator switches on. Changing an id on one side requires the same change
 * on the other.
 */
package gms.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Certificates query: calling package (id 1), certificate binder (id 2) and two test-key flags
 * (ids 3 and 4), the fields GoogleCertificatesQueryCreator reads.
 */
public final class GoogleCertificatesQuery extends AbstractSafeParcelable {
    /**
     * Used by the Parcelable machinery to rebuild instances. Its reader accepts fields in any
     * order and skips unknown ids.
     */
    public static final Parcelable.Creator<GoogleCertificatesQuery> CREATOR = new GoogleCertificatesQueryCreator();

    public final String callingPackage;
    public final IBinder certificate;
    public final boolean allowTestKeys;
    public final boolean ignoreTestKeysOverride;

    public GoogleCertificatesQuery(String callingPackage, IBinder certificate, boolean allowTestKeys, boolean ignoreTestKeysOverride) {
        this.callingPackage = callingPackage;
        this.certificate = certificate;
        this.allowTestKeys = allowTestKeys;
        this.ignoreTestKeysOverride = ignoreTestKeysOverride;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the position that finishObjectHeader needs to back-fill the
        // total size, so these two calls must bracket all the field writes.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null value writes nothing for its id, so the reader leaves that field
        // null.
        SafeParcelWriter.writeString(parcel, 1, this.callingPackage, false);
        SafeParcelWriter.writeIBinder(parcel, 2, this.certificate, false);
        SafeParcelWriter.writeBoolean(parcel, 3, this.allowTestKeys);
        SafeParcelWriter.writeBoolean(parcel, 4, this.ignoreTestKeysOverride);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
