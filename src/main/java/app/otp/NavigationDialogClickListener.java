/*
 * Closes the current screen from a dialog button and opens another in its place. action picks the
 * pair of screens, and host must be the activity type that action expects.
 */
package app.otp;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.settings.LocationActivity;
import com.example.ttsecurify.id.settings.SettingsPage;
import com.example.ttsecurify.id.tenant.TenantsPage;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog listener that leaves the host activity for another screen. action decides which
 * activity type host is cast to.
 */
public final class NavigationDialogClickListener implements DialogInterface.OnClickListener {


    public final Object host;

    public final int action;


    public NavigationDialogClickListener(AppCompatActivity host, int action) {

        this.action = action;
        this.host = host;

    }








    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Action 0 needs a QRReader host and opens TenantsPage. Every other value needs a
        // LocationActivity host and opens SettingsPage. A host of the wrong type throws
        // ClassCastException at the cast.
        switch (this.action) {
            case 0:

                QRReader qrReader = (QRReader) this.host;
                qrReader.startActivity(new Intent(qrReader, TenantsPage.class));
                // The host is finished after the next screen starts, so Back does not return to
                // it.
                qrReader.finish();
                return;





            default:

                LocationActivity locationActivity = (LocationActivity) this.host;
                locationActivity.startActivity(new Intent(locationActivity, SettingsPage.class));
                locationActivity.finish();
                return;


        }
    }
}
