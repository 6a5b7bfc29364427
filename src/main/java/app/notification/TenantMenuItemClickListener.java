/*
 * Routes taps in the AddTenant menu list by position: 0, 1 and 3 open HowWorks, AboutUs and
 * ContactUs and finish AddTenant, 2 shows a long toast with the otp_text string, and any other
 * position does nothing.
 */
package app.notification;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.ttsecurify.id.info.AboutUs;
import com.example.ttsecurify.id.info.ContactUs;
import com.example.ttsecurify.id.info.HowWorks;
import com.example.ttsecurify.id.tenant.AddTenant;
import com.ttsecurify.lock.R;

public class TenantMenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast toast;
        Intent intent;
        switch(position) {
            case 0:
                intent = new Intent(this.activity, HowWorks.class);
                this.activity.startActivity(intent);
                // finish() closes AddTenant, so Back from the opened screen does not return to
                // this instance.
                this.activity.finish();
                break;
            case 1:
                intent = new Intent(this.activity, AboutUs.class);
                this.activity.startActivity(intent);
                this.activity.finish();
                break;
            case 2:
                // Position 2 stays on AddTenant; the toast uses the application context.
                toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.otp_text), Toast.LENGTH_LONG);
                toast.show();
                break;
            case 3:
                intent = new Intent(this.activity, ContactUs.class);
                this.activity.startActivity(intent);
                this.activity.finish();
                break;
        }

    }

    public TenantMenuItemClickListener(AddTenant activity) {
        this.activity = activity;
    }

    public final AddTenant activity;
}
