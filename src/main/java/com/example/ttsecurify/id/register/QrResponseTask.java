/*
 * Parses a scanned QR result's text as JSON. When all five registration keys are present, it
 * copies them into QRRegistration's static fields and passes the on-prem code and expiry to
 * checkExpiration. Any other payload shows a format toast, opens RegisterUser and finishes the
 * registration activity.
 */
package com.example.ttsecurify.id.register;

import android.content.Intent;
import android.util.Log;

import app.logging.ToastHelper;
import app.register.callbacks.QrJsonTask;

import com.ttsecurify.lock.R;

import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class QrResponseTask implements Runnable {
    public final QRRegistration.ResultHandler handler;
    public final Result response;

    public QrResponseTask(QRRegistration.ResultHandler resultHandler, Result response) {
        this.handler = resultHandler;
        this.response = response;
    }

    @Override
    public void run() {
        QRRegistration registration = handler.registration;
        String text = response.getText();
        JSONObject object;
        try {
            object = new JSONObject(text);
        } catch (JSONException e) {
            // Text that is not JSON schedules QrJsonTask on the UI thread and continues with a
            // null object, so it also reaches the toast-and-return path below.
            registration.runOnUiThread(new QrJsonTask(registration));
            object = null;
        }
        try {
            Log.e("receivedResponse", String.valueOf(object));
            // All five keys must be present; one missing key sends an otherwise valid payload to
            // the toast path.
            if (object != null && object.has("OnPremCode") && object.has("Email") && object.has("Name") && object.has("Surname") && object.has("ExpiresAt")) {
                QRRegistration.onPremCode = object.getString("OnPremCode");
                QRRegistration.email = object.getString("Email");
                QRRegistration.name = object.getString("Name");
                QRRegistration.surname = object.getString("Surname");
                QRRegistration.expirationDate = object.getString("ExpiresAt");
                registration.checkExpiration(QRRegistration.onPremCode, QRRegistration.expirationDate, registration);
                return;
            }
            // missing or malformed QR payload: report it and go back to registration
            new ToastHelper().showToast(handler.registration.getString(R.string.qr_json_format), handler.registration.appContext);
            Intent intent = new Intent(handler.registration.appContext, RegisterUser.class);
            handler.registration.appContext.startActivity(intent);
            handler.registration.finish();
        } catch (JSONException e) {
            // After the has() checks, any JSONException from getString is rethrown as an unchecked
            // exception and ends run.
            throw new RuntimeException(e);
        }
    }
}
