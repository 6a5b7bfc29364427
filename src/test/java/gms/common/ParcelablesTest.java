package gms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    private static Object roundTrip(Parcelable value, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Object read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void writtenFieldsReadBackAndUnknownIdsSkipped() {
        GoogleCertificatesLookupResponse response = (GoogleCertificatesLookupResponse) roundTrip(
                new GoogleCertificatesLookupResponse(true, "not allowed", 4, 2), GoogleCertificatesLookupResponse.CREATOR);
        assertTrue(response.allowed);
        assertEquals("not allowed", response.errorMessage);
        assertEquals(4, response.statusValue);
        assertEquals(2, response.firstPartyStatusValue);

        Binder certificate = new Binder();
        GoogleCertificatesQuery query = (GoogleCertificatesQuery) roundTrip(
                new GoogleCertificatesQuery("com.ttsecurify.lock", certificate, true, false), GoogleCertificatesQuery.CREATOR);
        assertEquals("com.ttsecurify.lock", query.callingPackage);
        assertSame(certificate, query.certificate);
        assertTrue(query.allowTestKeys);
        assertEquals(false, query.ignoreTestKeysOverride);

        // Field 9 is unknown to the reader and is skipped; the absent field 1 keeps false.
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 9, 42);
        SafeParcelWriter.writeString(parcel, 2, "later", false);
        SafeParcelWriter.writeInt(parcel, 3, 4);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        GoogleCertificatesLookupResponse skipped = (GoogleCertificatesLookupResponse) GoogleCertificatesLookupResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(false, skipped.allowed);
        assertEquals("later", skipped.errorMessage);
        assertEquals(4, skipped.statusValue);
    }
}
