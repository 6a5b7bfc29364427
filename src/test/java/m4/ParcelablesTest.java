package m4;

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
        a0 response = (a0) roundTrip(new a0(true, "not allowed", 4, 2), a0.CREATOR);
        assertTrue(response.l);
        assertEquals("not allowed", response.m);
        assertEquals(4, response.n);
        assertEquals(2, response.o);

        Binder certificate = new Binder();
        c0_2 query = (c0_2) roundTrip(new c0_2("com.ttsecurify.lock", certificate, true, false), c0_2.CREATOR);
        assertEquals("com.ttsecurify.lock", query.l);
        assertSame(certificate, query.m);
        assertTrue(query.n);
        assertEquals(false, query.o);

        // An unset long version travels as the deprecated int version.
        d_2 feature = (d_2) roundTrip(new d_2("name", 3, -1L), d_2.CREATOR);
        assertEquals("name", feature.l);
        assertEquals(3, feature.m);
        assertEquals(3L, feature.n);
        assertEquals(new d_2("name", 3L), feature);

        // Field 9 is unknown to the reader and is skipped; field 2 is absent and stays 0.
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 9, 42);
        SafeParcelWriter.writeString(parcel, 1, "later", false);
        SafeParcelWriter.writeLong(parcel, 3, 7L);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        d_2 skipped = d_2.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("later", skipped.l);
        assertEquals(0, skipped.m);
        assertEquals(7L, skipped.u0());
    }
}
