/*
 * Stores a tenant's branding, colours and Base64 images, in the "PREFS" shared preferences and
 * paints the registration screen's background from it. applyWhiteLabel either restores built-in
 * values through resetDefaultDesign or copies each recognised label/value pair from the server
 * message's settings. applyBackground later reads OnPremCode and TenantBackgroundImage from the
 * same store and decodes the image with decodeBase64Image. The preference keys are the label names
 * themselves, so the writers and every reader must spell them the same way.
 */
package app.tenant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.logging.LocalLogger;
import app.logging.ScopedLogger;

import com.ttsecurify.lock.R;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteLabelManager {
    /**
     * Set anew from the given view on each applyBackground call.
     */
    public ConstraintLayout registerBackground;
    public ScopedLogger scopedLogger;
    public PollState pollState;
    /**
     * Fetched again from the context at the start of each method that uses it.
     */
    public SharedPreferences prefs;
    public LocalLogger localLogger;



    /////////////////////////////////////////
    //Bu bölümlerde web sitesinden aldığımız apiMessage'de bulunan settings içini inceliyoruz
    public void applyWhiteLabel(Context context, JSONObject apiMessage) {
        Log.e("whiteLabelLocalDataCreate:", "Worked");

        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A missing key reads as empty, which is neither "Default" nor "null", so it takes the API
        // branch below.
        String onPremCode = prefs.getString("OnPremCode", "");
        // The text "null" is matched literally.
        if (onPremCode.equals("Default") || onPremCode.equals("null")) {
            Log.e("whiteLabelLocalDataCreate:", "Default");
            resetDefaultDesign(context);
        } else {
            Log.e("whiteLabelLocalDataCreate:", "API");

            prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            editor = prefs.edit();

            try {
                // A missing settings object or array throws JSONException, which is rethrown below
                // as an unchecked exception.
                JSONArray settingArray = apiMessage.getJSONObject("settings").getJSONArray("whitelabelStyleSettings");
                for (int i = 0; i < settingArray.length(); i++) {
                    // The label chooses the preference key, and each case stores the value under
                    // that same name: an entry with label "LinkColor" and value X ends up as
                    // LinkColor = X. A label with no case is only logged and skipped.
                    switch (settingArray.getJSONObject(i).getString("label")) {
                        case "ModalTitleColor":
                            editor.putString("ModalTitleColor", settingArray.getJSONObject(i).getString("value"));
                            // apply runs for each entry, so entries saved before a failing one
                            // stay saved.
                            editor.apply();
                            Log.e("Editor kayıt:", prefs.getString("ModalTitleColor", ""));
                            break;
                        case "ModalMessageColor":
                            editor.putString("ModalMessageColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "AcceptOkButton":
                            editor.putString("AcceptOkButton", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "RejectCancelButton":
                            editor.putString("RejectCancelButton", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "FormTitleColor":
                            editor.putString("FormTitleColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "FormTextColor":
                            editor.putString("FormTextColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "LinkColor":
                            editor.putString("LinkColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "CloudButtonColor":
                            editor.putString("CloudButtonColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "CloudButtonTitleColor":
                            editor.putString("CloudButtonTitleColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "CloudButtonTextColor":
                            editor.putString("CloudButtonTextColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "CloudButtonPrimaryIconColor":
                            editor.putString("CloudButtonPrimaryIconColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "CloudButtonSecondaryIconColor":
                            editor.putString("CloudButtonSecondaryIconColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "AndroidNavbarColor":
                            editor.putString("AndroidNavbarColor", settingArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                    }
                    // Every entry, recognised or not, must carry a value, because it is read again
                    // here for the log.
                    Log.e("Label Value", settingArray.getJSONObject(i).getString("value"));
                }
                Log.e("RESETBTN New ",prefs.getString("FormTitleColor",""));

                // Images are handled only after all styles, so a broken image array still leaves
                // the styles stored.
                JSONArray imageArray = apiMessage.getJSONObject("settings").getJSONArray("whitelabelImageSettings");
                for (int i = 0; i < imageArray.length(); i++) {
                    switch (imageArray.getJSONObject(i).getString("label")) {
                        case "WelcomeLogo":
                            // Stored as received; decodeBase64Image later expects the ";base64,"
                            // marker in this text.
                            editor.putString("WelcomeLogo", imageArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "InAppHeaderLogo":
                            editor.putString("InAppHeaderLogo", imageArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "TenantBackgroundImage":
                            editor.putString("TenantBackgroundImage", imageArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "SettingBackgroundImage":
                            editor.putString("SettingBackgroundImage", imageArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "QRRegistrationButtonImage":
                            editor.putString("QRRegistrationButtonImage", imageArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                        case "AddServiceQRFactorButtonImage":
                            editor.putString("AddServiceQRFactorButtonImage", imageArray.getJSONObject(i).getString("value"));
                            editor.apply();
                            break;
                    }
                    Log.e("Label Value", imageArray.getJSONObject(i).getString("value"));
                }
            } catch (JSONException e) {
                // Passes the error to the caller unchecked, after whatever entries were already
                // applied.
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Writes the built-in value to each of the thirteen colour keys and empties all six image keys
     * that applyWhiteLabel can set. Empty image keys make applyBackground fall back to the bundled
     * background.
     */
    public void resetDefaultDesign(Context context) {
        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        Log.e("RESETBTN defaultDesign()", "defaultDesign() çALIŞTI");
        //RENK KODLARIMIZ
        //ModalTitleColor
        editor.putString("ModalTitleColor", "#FFFFFF");
        //ModalMessageColor
        editor.putString("ModalMessageColor", "#86a1ef");
        //AcceptOkButton
        editor.putString("AcceptOkButton", "#FFFFFF");
        //RejectCancelButton
        editor.putString("RejectCancelButton", "#86a1ef");
        //FormTitleColor
        editor.putString("FormTitleColor", "#b0c0ee");
        //FormTextColor
        editor.putString("FormTextColor", "#FFFFFF");
        //LinkColor
        editor.putString("LinkColor", "#FFFFFF");
        //CloudButtonColor
        editor.putString("CloudButtonColor", "#86a1ef");
        //CloudButtonTitleColor
        editor.putString("CloudButtonTitleColor", "#FFFFFF");
        //CloudButtonTextColor
        editor.putString("CloudButtonTextColor", "#b0c0ee");
        //CloudButtonPrimaryIconColor
        editor.putString("CloudButtonPrimaryIconColor", "#86a1ef");
        //CloudButtonSecondaryIconColor
        editor.putString("CloudButtonSecondaryIconColor", "#ffffff");
        //AndroidNavbarColor
        editor.putString("AndroidNavbarColor", "#203874");

        //RESİM LOGOLARIMIZ
        //WelcomeLogo
        editor.putString("WelcomeLogo", "");
        //InAppHeaderLogo
        editor.putString("InAppHeaderLogo", "");
        //TenantBackgroundImage
        editor.putString("TenantBackgroundImage", "");
        //SettingBackgroundImage
        editor.putString("SettingBackgroundImage", "");
        //QRRegistrationButtonImage
        editor.putString("QRRegistrationButtonImage", "");
        //AddServiceQRFactorButtonImage
        editor.putString("AddServiceQRFactorButtonImage", "");
        // One apply commits all nineteen values together.
        editor.apply();

        Log.e("RESETBTN", prefs.getString("AcceptOkButton", ""));
    }

    //////////////////////////////////////////////////
    //Bu bölüm encoded gelen base64 resimlerini decode eder ve bize imageview arka plan tasarımında kullanacağımız bitmap değerini döndürür.
    //////////////////////////////////////////////////
    public Bitmap decodeBase64Image(String encodedImageData, Context context) {
        // Only parts[1], the text after the first ";base64," marker, is decoded. A string without
        // the marker has no second part, and the index throws.
        Log.e("splitBase64", encodedImageData);
        // Base64 resmi çöz
        String[] parts = encodedImageData.split(";base64,");
        String base64Image = parts[1];

        // Base64 resmi çöz
        byte[] decodedImage = Base64.getDecoder().decode(base64Image);
        // BitmapFactory returns null when the bytes are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);

        // ImageView oluştur ve resmi ayarla
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    ///////////////////////////////////////
    //Bu bölümde kayıt ekranının arka planını beyaz etiket ayarlarına göre güncelliyoruz
    ///////////////////////////////////////
    public void applyBackground(Context context, View view) {
        // The view must contain bg_registerUser. The bundled background is used when OnPremCode is
        // missing, "Default" or "null", or when no tenant image is stored; otherwise the stored
        // image is decoded and set.
        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        registerBackground = view.findViewById(R.id.bg_registerUser);
        String onPremCode = prefs.getString("OnPremCode", "");

        Log.e("Background Control First WL", onPremCode);
        // Unlike applyWhiteLabel, an empty code here counts as the default case.
        if (onPremCode.equals("Default") || onPremCode.equals("null")||onPremCode.isEmpty()){
            Log.e("Background Control Else", onPremCode);
            registerBackground.setBackgroundResource(R.drawable.background_key);
        }else {
            Log.e("Background Control IF", String.valueOf( prefs.getString("TenantBackgroundImage", "")));
            if (!prefs.getString("TenantBackgroundImage", "").isEmpty()) {
                Bitmap tenantBackgroundBitmap = decodeBase64Image(prefs.getString("TenantBackgroundImage", ""), context);
                // Resources.getSystem() supplies the display metrics the drawable uses for its
                // scale.
                Drawable tenantBackgroundDrawable = new BitmapDrawable(Resources.getSystem(), tenantBackgroundBitmap);
                registerBackground.setBackground(tenantBackgroundDrawable);

            } else {
                registerBackground.setBackgroundResource(R.drawable.background_key);
            }
        }
        Log.e("Background Control Stop", onPremCode);
    }


}
