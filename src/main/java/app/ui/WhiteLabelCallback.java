/*
 * Handles the white-label reply for a tenant connection on the DynamicURL screen. On success it
 * saves the tenant theme, applies it to the screen's views and, while the shared progress dialog
 * is still showing, swaps it for a connected message. Any other result or a network error closes
 * the progress dialog and sends the user to registration, finishing this screen.
 */
package app.ui;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import app.events.store.ApiCallback;
import app.tenant.ColorThemeApplier;
import app.handlers.ActionClickListener;

import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.settings.DynamicURL;
import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteLabelCallback implements ApiCallback {
    public final DynamicURL owner;
    public final String name;

    public WhiteLabelCallback(DynamicURL owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        Log.e("WhiteLabel_Response", String.valueOf(response));
        Log.e("WhiteLabel_Response", response.getString("result"));
        String resp = response.getString("result");

        // Compares with lowercase "true"; any other value, including "True", takes the
        // registration path.
        if (resp.equals("true")){
            owner.whiteLabelManager.applyWhiteLabel(owner, response);
            // the colours are read when the loader is built, so build it after they are saved
            owner.whiteLabelLoader = new ColorThemeApplier(owner);

            owner.whiteLabelLoader.applyRegisterTheme(
                    owner,
                    owner.rootView,
                    owner.dynamicTexts,
                    owner.resetButton,
                    owner.changeButton,
                    owner.backButtonImage,
                    owner.urlField,
                    owner.startLogo,
                    owner.headerImage
            );

            // The showing check makes the success alert appear only once, because clearing the
            // static field afterwards makes later replies skip it.
            if (DynamicURL.progressDialog != null && DynamicURL.progressDialog.isShowing()) {
                // For example, name "Office" gives "Office " followed by the connected string.
                final String successMessage = name + " " + owner.getString(R.string.connected);

                final AlertDialog alertDialog = new AlertDialog.Builder(owner).create();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(successMessage);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        owner.getString(R.string.email_ok),
                        new ActionClickListener(this, 3));
                alertDialog.show();

                DynamicURL.progressDialog.dismiss();
                DynamicURL.progressDialog = null;
            }
        }
        else {
            // Relies on the shared progress dialog still being set; it is cleared so that no later
            // reply reuses it.
            DynamicURL.progressDialog.dismiss();
            DynamicURL.progressDialog = null;
            Intent intent = new Intent(owner, RegisterUser.class);
            // Passes back whether this screen was reached from the tenants page.
            intent.putExtra("fromTenantspage", owner.fromTenantsPage);
            owner.startActivity(intent);
            owner.finish();
        }
    }

    @Override
    public void onError(VolleyError error) {
        // A network failure takes the same path as a negative result, with no retry.
        Log.e("WhiteLabel_Error", error.toString());
        DynamicURL.progressDialog.dismiss();
        DynamicURL.progressDialog = null;
        Intent intent = new Intent(owner, RegisterUser.class);
        intent.putExtra("fromTenantspage", owner.fromTenantsPage);
        owner.startActivity(intent);
        owner.finish();
    }
}
