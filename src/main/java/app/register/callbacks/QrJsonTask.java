/*
 * Shows the qr_json_format string as a toast through ToastHelper, using the registration's
 * appContext; because it is a Runnable, it can be posted to the UI thread.
 */
package app.register.callbacks;

import app.logging.ToastHelper;

import com.example.ttsecurify.id.register.QRRegistration;
import com.ttsecurify.lock.R;

public class QrJsonTask implements Runnable {
    public final QRRegistration registration;

    public QrJsonTask(QRRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void run() {
        ToastHelper toast = new ToastHelper();
        toast.showToast(registration.getString(R.string.qr_json_format),registration.appContext);
    }
}
