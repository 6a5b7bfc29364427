package app.notification;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.ttsecurify.id.otp.QRReader;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.logging.ToastHelper;

import material.textfield.ClearTextEndIconDelegate;

/**
 * Type 0 expects a TenantsPage target, any other type a ClearTextEndIconDelegate; a mismatched
 * target throws ClassCastException on click.
 */
public final class TenantViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int type;

    public TenantViewClickListener(Object target, int type) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // Open the QR reader, asking for the camera permission first if needed
                TenantsPage tenantsPage = (TenantsPage) this.target;
                // Offline, only a toast is shown and no permission step runs.
                if (tenantsPage.isOnline()) {
                    if (ContextCompat.checkSelfPermission(tenantsPage, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        // Asked again after an earlier refusal too; the system dialog is what the
                        // user answers (onRequestPermissionsResult opens the reader).
                        ActivityCompat.requestPermissions(tenantsPage, new String[]{"android.permission.CAMERA"}, 2);
                    } else {
                        tenantsPage.startActivity(new Intent(tenantsPage, QRReader.class));
                    }
                } else {
                    new ToastHelper().showToast(tenantsPage.getString(R.string.no_internet), tenantsPage.context);
                }
                return;
            }
            default: {
                // Clear the text field and refresh its state
                ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) this.target;
                EditText editText = delegate.editText;
                // A null field skips both the clear and refreshIconState().
                if (editText != null) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    // refreshIconState() still runs when getText() returned null.
                    delegate.refreshIconState();
                }
                return;
            }
        }
    }
}
