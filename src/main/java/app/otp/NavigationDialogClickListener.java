package app.otp;

import android.content.DialogInterface;
import android.content.Intent;

import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.settings.LocationActivity;
import com.example.ttsecurify.id.settings.SettingsPage;
import com.example.ttsecurify.id.tenant.TenantsPage;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog listener that leaves the host activity for another screen. valueColumn decides which
 * activity type parentHost is cast to.
 */
public final class NavigationDialogClickListener implements DialogInterface.OnClickListener {


    public final Object parentHost;

    public final int valueColumn;


    public NavigationDialogClickListener(AppCompatActivity baseActivity, int i) {

        this.valueColumn = i;
        this.parentHost = baseActivity;

    }








    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.valueColumn) {
            // The host must be a QRReader. It opens the tenants page and finishes, so Back does
            // not return to the reader.
            case 0:

                QRReader qRReader = (QRReader) this.parentHost;
                int requestCode = QRReader.NONE;
                qRReader.startActivity(new Intent(qRReader, TenantsPage.class));
                qRReader.finish();
                return;





            // Any other value means the host must be a LocationActivity, which returns to settings
            // and finishes.
            default:

                LocationActivity locationActivity = (LocationActivity) this.parentHost;
                int defaultValue = LocationActivity.DEFAULT_VALUE;
                locationActivity.startActivity(new Intent(locationActivity, SettingsPage.class));
                locationActivity.finish();
                return;


        }
    }
}
