package m4;

import android.os.Parcel;
import android.os.Parcelable;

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


        int end = r4.b_2.r(parcel);
        while (parcel.dataPosition() < end) {
            int reader = parcel.readInt();
            // The char cast keeps only the low 16 bits, which are the field id.
            int id = (char) reader;
            switch (id) {
                case 1:
                    enabled = r4.b_2.l(parcel, reader);
                    break;
                case 2:
                    label = r4.b_2.f(parcel, reader);
                    break;
                case 3:
                    mode = r4.b_2.n(parcel, reader);
                    break;
                case 4:
                    level = r4.b_2.n(parcel, reader);
                    break;
                default:
                    r4.b_2.q(parcel, reader);
            }
        }

        r4.b_2.k(parcel, end);
        return new a0(enabled, label, mode, level);

    }

    @Override
    public final Object[] newArray(int size) {
        return new a0[size];
    }
}
