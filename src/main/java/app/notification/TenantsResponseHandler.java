/*
 * Handles two kinds of successful network replies for the tenants screen, chosen by the
 * constructor used. Kind 0 logs a notification list, keeps only entries whose tenant and user ids
 * match the ones captured, and for each match opens an OtpOTP, fingerprint, confirmation or
 * BhvConfirm screen and finishes the activity. Kind 1 logs an IP reply and posts a
 * log_opened_totp_page request that carries that IP with the stored phone number and session
 * token. The two constructors fill the fields differently, so each branch reads them back under
 * its own meaning.
 */
package app.notification;

import com.android.volley.Response;

import android.content.Intent;
import android.util.Log;

import app.events.store.ApiClient;
import com.example.ttsecurify.id.confirmation.BhvConfirm;
import com.example.ttsecurify.id.confirmation.ConfirmationPage;
import com.example.ttsecurify.id.confirmation.FingerprintConfirm;
import com.example.ttsecurify.id.otp.OnlineOTP;
import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TenantsResponseHandler implements Response.Listener {
    /**
     * Set to 0 or 1 by the two constructors, and picks the branch in onResponse.
     */
    public final int kind;
    public final String tenantId;
    public final TenantsPage page;
    public final String eventName;
    /**
     * Holds a JSONObject request body for kind 0 and a String tenant user id for kind 1; each
     * branch casts it accordingly.
     */
    public final Object payload;
    public final String userId;

    /**
     * Kind 1. The fields keep the e-mail in tenantId, the tenant id in userId and the tenant user id
     * in payload, the order buildRequestPayload takes them in.
     */
    public TenantsResponseHandler(TenantsPage activity, String event, String email, String tenantId, String tenantUserId) {
        this.kind = 1;
        this.page = activity;
        this.eventName = event;
        this.tenantId = email;
        this.userId = tenantId;
        this.payload = tenantUserId;
    }

    /**
     * Kind 0: keeps the request body for the log, plus the tenant and user ids that filter the
     * reply's entries.
     */
    public TenantsResponseHandler(TenantsPage activity, String event, JSONObject payload, String tenantId, String userId) {
        this.kind = 0;
        this.page = activity;
        this.eventName = event;
        this.payload = payload;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    @Override
    public final void onResponse(Object response) {
        switch (this.kind) {
            case 0:
                TenantsPage activity = this.page;
                String event = this.eventName;
                JSONObject payload = (JSONObject) this.payload;
                String tenantId = this.tenantId;
                String userId = this.userId;
                JSONArray jsonArray = (JSONArray) response;
                // Logs the request body and the whole reply before any filtering, even when the
                // array is empty.
                activity.eventLogger.appendLog("SUCCESS", event, payload.toString(), jsonArray.toString(), "Response Success");

                // An empty array leaves the activity as it is, with no navigation.
                if (jsonArray.length() > 0) {
                    ArrayList<TenantsPage.NotificationItem> tempList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed on its own. A missing tenantid, tenantname,
                        // notification_type, userid, userid_name, pretrain, title or sessionid
                        // throws JSONException, which is printed and skips only that entry.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String tenantid         = jsonObject.getString("tenantid");
                            String tenantName    = jsonObject.getString("tenantname");
                            String notificationType = jsonObject.getString("notification_type");
                            String userid        = jsonObject.getString("userid");
                            String userid_name   = jsonObject.getString("userid_name");
                            String pretrain      = jsonObject.getString("pretrain");
                            String title         = jsonObject.getString("title");

                            // Optional keys default to empty strings, and otp_enabled defaults to
                            // false.
                            String desc          = jsonObject.has("desc")        ? jsonObject.getString("desc") : "";
                            String otp           = jsonObject.has("otp")         ? jsonObject.getString("otp")  : "";
                            String verification  = jsonObject.has("verification")? jsonObject.getString("verification") : "";
                            String long_desc     = jsonObject.has("long_desc")   ? jsonObject.getString("long_desc")     : "";
                            String url           = jsonObject.has("url")         ? jsonObject.getString("url")         : "";
                            boolean otp_enabled  = jsonObject.has("otp_enabled") ? jsonObject.getBoolean("otp_enabled") : false;

                            String date    = jsonObject.has("date")    ? jsonObject.getString("date")    : "";
                            String ip      = jsonObject.has("ip")      ? jsonObject.getString("ip")      : "";
                            String agent   = jsonObject.has("agent")   ? jsonObject.getString("agent")   : "";
                            String browser = jsonObject.has("browser") ? jsonObject.getString("browser") : "";
                            String platform= jsonObject.has("platform")? jsonObject.getString("platform"): "";

                            long session_id = jsonObject.getLong("sessionid");

                            // Keeps only entries for the captured tenant and user. For example, an
                            // entry with tenantid T1 and userid U2 is dropped when the handler
                            // holds T1 and U1.
                            if (tenantid.equals(tenantId) && userid.equals(userId)) {
                                tempList.add(new TenantsPage.NotificationItem(
                                        otp, tenantid, tenantName, session_id,
                                        notificationType, userid, userid_name, pretrain, title,
                                        desc, long_desc, url, otp_enabled,
                                        date, verification,
                                        ip, agent, browser, platform, null
                                ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e("NotificationControl11", String.valueOf(tempList));

                    // Every kept entry with a non-empty tenant id starts an activity and calls
                    // finish. Two matches therefore launch two screens, in list order.
                    for (TenantsPage.NotificationItem info : tempList) {
                        String tenantName       = info.tenantName;
                        String tenant_id        = info.tenantId;
                        String notificationType = info.notificationType;
                        String _userid          = info.userId;
                        String userIdName       = info.userIdName;
                        String pretrain         = info.pretrain;
                        String otpValue         = info.otp;
                        String verification     = info.verification;
                        String url              = info.url;
                        String longDesc         = info.longDesc;
                        String _ip              = info.ip;
                        String _agent           = info.agent;
                        String _browser         = info.browser;
                        String _platform        = info.platform;
                        String _date            = info.date;
                        long _session_id        = info.sessionId;

                        Log.e("NotificationControl12", tenant_id);

                        // Entries whose tenantid is empty are skipped without navigation.
                        if (!tenant_id.equals("")) {
                            // Routes by notification_type. sms_otp, fingerprint and confirmation
                            // each have their own screen, and any other value goes to BhvConfirm.
                            switch (notificationType) {
                                case "sms_otp":
                                    // The OTP screen receives only the session id, the otp value
                                    // and the tenant name.
                                    Intent otpIntent = new Intent(activity, OnlineOTP.class);
                                    otpIntent.putExtra("sessionid", _session_id);
                                    otpIntent.putExtra("otp", otpValue);
                                    otpIntent.putExtra("tenantname", tenantName);
                                    activity.startActivity(otpIntent);
                                    activity.finish();
                                    break;

                                case "fingerprint":
                                    Intent fpIntent = new Intent(activity, FingerprintConfirm.class);
                                    fpIntent.putExtra("sessionid", _session_id);
                                    fpIntent.putExtra("tenantid_confirm", tenant_id);
                                    fpIntent.putExtra("tenant_confirm", tenantName);
                                    activity.startActivity(fpIntent);
                                    activity.finish();
                                    break;

                                case "confirmation":
                                    Log.e("ConfirmationPage-TenantsPage", "geçildi");
                                    // The confirmation screen receives the request details (IP,
                                    // agent, browser, platform, date and URL) along with the long
                                    // description and ids.
                                    Intent confIntent = new Intent(activity, ConfirmationPage.class);
                                    confIntent.putExtra("sessionid", _session_id);
                                    confIntent.putExtra("long_desc", longDesc);
                                    confIntent.putExtra("tenantid_confirm", tenant_id);
                                    confIntent.putExtra("url", url);
                                    confIntent.putExtra("tenant_confirm", tenantName);
                                    confIntent.putExtra("ip", _ip);
                                    confIntent.putExtra("agent", _agent);
                                    confIntent.putExtra("browser", _browser);
                                    confIntent.putExtra("platform", _platform);
                                    confIntent.putExtra("date", _date);
                                    confIntent.putExtra("userid", _userid);
                                    activity.startActivity(confIntent);
                                    activity.finish();
                                    break;

                                default:
                                    // The two BhvConfirm intents differ only in the verification
                                    // extra, which is added when the entry carried a non-empty
                                    // value.
                                    if (!verification.equals("")) {
                                        Intent defaultIntent = new Intent(activity, BhvConfirm.class);
                                        defaultIntent.putExtra("sessionid", _session_id);
                                        defaultIntent.putExtra("userid_name", userIdName);
                                        defaultIntent.putExtra("pretrain", pretrain);
                                        defaultIntent.putExtra("sessionid", _session_id);
                                        defaultIntent.putExtra("tenant_main3", tenantName);
                                        defaultIntent.putExtra("tenantid", tenant_id);
                                        defaultIntent.putExtra("userid", _userid);
                                        defaultIntent.putExtra("verification", verification);
                                        defaultIntent.putExtra("notification_type", notificationType);
                                        activity.startActivity(defaultIntent);
                                        activity.finish();
                                    } else {
                                        Intent defaultIntent = new Intent(activity, BhvConfirm.class);
                                        defaultIntent.putExtra("sessionid", _session_id);
                                        defaultIntent.putExtra("userid_name", userIdName);
                                        defaultIntent.putExtra("pretrain", pretrain);
                                        defaultIntent.putExtra("sessionid", _session_id);
                                        defaultIntent.putExtra("tenant_main3", tenantName);
                                        defaultIntent.putExtra("tenantid", tenant_id);
                                        defaultIntent.putExtra("userid", _userid);
                                        defaultIntent.putExtra("notification_type", notificationType);
                                        activity.startActivity(defaultIntent);
                                        activity.finish();
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;

            case 1:
                TenantsPage page = this.page;
                String eventName = this.eventName;
                String email = this.tenantId;
                String tenantId2 = this.userId;
                String tenantUserId = (String) this.payload;
                // The reply is read as a JSON object whose ip key supplies the address to report.
                JSONObject ipReply = (JSONObject) response;
                // The request body is logged as an empty string because this kind keeps no request
                // body.
                page.eventLogger.appendLog("SUCCESS", eventName, "", ipReply.toString(), "Response Success");

                try {
                    // A reply without ip throws JSONException, which is printed, and no log
                    // request is sent.
                    String ipAddress = ipReply.getString("ip");

                    ApiClient apiClient = new ApiClient(page);
                    // A phone number missing from prefs is sent as an empty string. The session
                    // token is read from the page when the reply arrives.
                    JSONObject logRequest = apiClient.buildRequestPayload(ipAddress, email, page.prefs.getString("phoneNumber", ""), page.sessionToken, tenantId2, tenantUserId);

                    // baseUrl is read when the response arrives, not when the handler was
                    // built.
                    String endpoint = page.baseUrl + "/register/api/log_opened_totp_page";
                    // Posts the payload to the endpoint with ResultMapper.KIND_0; this method does
                    // not handle that request's reply.
                    apiClient.sendJsonRequest(endpoint, logRequest, ResultMapper.KIND_0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
