/*
 * Routes dialog button clicks to one of five actions, chosen by the action code given at
 * construction, and reads its two stored objects as whatever that action expects. Codes 0 to 3
 * have their own cases and any other value falls to the last one, so each code must be paired with
 * objects of matching types or the casts throw ClassCastException. The actions uncheck a switch,
 * clear tenant code entry, open tenant name editing, send a GDPR update, or remove the current
 * tenant and return to registration.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;

import app.callbacks.ActionHandler;
import app.events.store.ApiClient;

import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.tenant.AddTenant;
import com.example.ttsecurify.id.tenant.EditTenantName;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public final Object first;
    public final Object second;

    /**
     * Stores the dialog as the second object, as the cases that dismiss an AlertDialog expect.
     */
    public ActionClickListener(Object first, AlertDialog dialog, int action) {
        this.action = action;
        this.first = first;
        this.second = dialog;
    }

    /**
     * Argument order is swapped here: the first parameter becomes the second field.
     */
    public ActionClickListener(Object second, Object first, int action) {
        this.action = action;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Closes the dialog and turns the stored switch off.
            case 0 : {
                AlertDialog alertDialog = (AlertDialog) second;
                Switch toggle = (Switch) first;
                alertDialog.dismiss();
                toggle.setChecked(false);
                return;
            }
            // Clears all six digit buttons back to the empty circle and zeroes the digit count and
            // input text, then lets AddTenant recompute its code state from that empty entry.
            case 1 : {
                AddTenant.TenantCallback callback = (AddTenant.TenantCallback) first;
                AlertDialog alertDialog = (AlertDialog) second;
                AddTenant tenant = callback.outer;
                tenant.tenantButton1.setBackgroundResource(R.drawable.circle_button);
                tenant.tenantButton1.setText("");
                tenant.tenantButton2.setBackgroundResource(R.drawable.circle_button);
                tenant.tenantButton2.setText("");
                tenant.tenantButton3.setBackgroundResource(R.drawable.circle_button);
                tenant.tenantButton3.setText("");
                tenant.tenantButton4.setBackgroundResource(R.drawable.circle_button);
                tenant.tenantButton4.setText("");
                tenant.tenantButton5.setBackgroundResource(R.drawable.circle_button);
                tenant.tenantButton5.setText("");
                tenant.tenantButton6.setBackgroundResource(R.drawable.circle_button);
                tenant.tenantButton6.setText("");
                tenant.digitCount = 0;
                tenant.tenantInput.setText("");
                AddTenant.refreshCodeState(callback.outer);
                alertDialog.dismiss();
                return;
            }
            case 2 : {
                TenantsPage page = (TenantsPage) second;
                String userId = (String) first;
                Intent intent = new Intent(page, EditTenantName.class);
                intent.putExtra("userid", userId);
                page.startActivity(intent);
                return;
            }
            // Posts the email to the gdpr_update endpoint, and ActionHandler with code 2 receives
            // the reply; a JSONException while building the body is only printed.
            case 3 : {
                TenantsPage.TenantsCallback callback = (TenantsPage.TenantsCallback) second;
                String email = (String) first;
                ApiClient apiClient = new ApiClient(callback.outer);
                JSONObject json = new JSONObject();
                try {
                    json.put("email", email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiClient.sendJsonRequest(callback.outer.baseUrl + "/register/api/gdpr_update", json,
                        new ActionHandler(callback, 2));
                return;
            }
            // Any action value other than 0 to 3 lands here: the current tenant's entry is removed
            // and committed before the page is replaced by registration and finished.
            default : {
                TenantsPage.TenantsCallback.RedirectRunnable runnable =
                        (TenantsPage.TenantsCallback.RedirectRunnable) first;
                AlertDialog alertDialog = (AlertDialog) second;
                TenantsPage page = runnable.outer.outer;
                page.tenantStore.remove(page.currentTenant).commit();
                alertDialog.dismiss();
                Intent intent = new Intent(runnable.outer.outer, RegisterUser.class);
                runnable.outer.outer.startActivity(intent);
                runnable.outer.outer.finish();
                return;
            }
        }
    }
}
