package app.callbacks;

import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.JsonResponseCallback;

/**
 * Reply handler of TenantsPage. Action 2 is gdpr_update (sent by app.ui.ActionClickListener 3): a
 * "True" result records the consent under "privacy"; any other result drops the registration
 * through TenantsCallback.RedirectRunnable.
 */
public final class ActionHandler implements JsonResponseCallback {
    public final TenantsPage.TenantsCallback callback;
    public final int action;

    public ActionHandler(TenantsPage.TenantsCallback callback, int action) {
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        TenantsPage page = callback.outer;
        if (response.getString("result").equals("True")) {
            page.prefsEditor.putString("privacy", "True");
            page.prefsEditor.apply();
        } else {
            page.runOnUiThread(callback.new RedirectRunnable());
        }
    }
}
