/*
 * Applies a tenant's color theme to Android screens. The constructor reads hex color strings from
 * the "PREFS" SharedPreferences into public fields. Each apply*Theme method takes one screen's
 * views and re-reads OnPremCode. "Default", "null" or empty selects a default branch, which calls
 * the inherited resetDefaultDesign; any other value selects a tenant branch. Both branches set
 * text colors, tints and backgrounds by parsing those fields with Color.parseColor.
 * updateShapeColor recolors a named GradientDrawable resource and sets it as a view's background,
 * so views that later load the same resource can show that fill. Header and QR button images come
 * from Base64 strings in the same preferences, decoded through WhiteLabelManager.
 */
package app.tenant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ttsecurify.lock.R;

/**
 * Extends WhiteLabelManager for applyBackground, resetDefaultDesign and decodeBase64Image, which
 * the screen methods below call; all color state lives in the public String fields filled once by
 * the constructor.
 */
public class ColorThemeApplier extends WhiteLabelManager {
    /**
     * Handle on the "PREFS" file. The apply methods re-read OnPremCode and the image keys through
     * it on every call, and applyRegisterTheme replaces it with a fresh handle from the context it
     * is given.
     */
    public SharedPreferences preferences;

    // Default renkler, sonra shared preferences'tan alınacaktır
    public String buttonTextColor = "#FFFFFF";
    /**
     * The constructor overwrites every one of these initializers, either with a stored value or
     * with its own fallback. So it is the constructor's fallbacks, not these literals, that a
     * missing key yields.
     */
    public String rejectButtonColor = "#461750";
    public String acceptButtonColor = "#5E176A";
    public String modalTitleColor= "#FFFFFF";
    public String formTitleColor= "#B588B5";
    public String formTextColor= "#FFFFFF";
    public String linkColor= "#FFFFFF";
    public String cloudButtonColor= "#000000";
    public String cloudButtonTitleColor= "#FFFFFF";
    public String cloudButtonTextColor= "#B588B5";
    public String cloudPrimaryIconColor= "#000000";
    public String cloudSecondaryIconColor= "#B588B5";
    public String navbarColor = "#5E176A";
    // Same keys under the names other screens read them by
    public String shapeColor;
    public String titleColor;
    public String textColor;
    public String titleTextColor;
    public String primaryColor;
    public String secondaryColor;
    public String accentColor;

    /**
     * A separate base-class instance, used only to decode the QR button images; the header logo is
     * decoded through the inherited method instead.
     */
    public WhiteLabelManager baseTheme = new WhiteLabelManager();


    /**
     * Reads every tenant color once. A missing key falls back to the value resetDefaultDesign
     * writes, so a screen built before any defaults were saved still gets parseable colors.
     * Colors saved after construction are not seen by this instance.
     */
    public ColorThemeApplier(Context context) {
        // MODE_PRIVATE opens the app-private "PREFS" file; applyRegisterTheme opens the same file
        // name again.
        this.preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        preferences.getString("OnPremCode", "");

        // Shared preferences'tan verileri şimdi alıyoruz
        this.acceptButtonColor = preferences.getString("AcceptOkButton", "#FFFFFF");
        // Reads the same AcceptOkButton key as acceptButtonColor, so both fields hold the same
        // value; a missing key gives "#FFFFFF" to both.
        this.buttonTextColor = preferences.getString("AcceptOkButton", "#FFFFFF");
        // Must stay after the buttonTextColor read. Moved above it, this line would copy the field
        // initializer instead of the stored value.
        this.primaryColor = buttonTextColor;
        this.rejectButtonColor = preferences.getString("RejectCancelButton", "#86a1ef");
        this.accentColor = preferences.getString("ModalMessageColor", "#86a1ef");
        this.modalTitleColor = preferences.getString("ModalTitleColor", "#FFFFFF");
        this.titleColor = modalTitleColor;
        this.formTitleColor = preferences.getString("FormTitleColor", "#b0c0ee");
        this.titleTextColor = formTitleColor;
        this.formTextColor = preferences.getString("FormTextColor", "#FFFFFF");
        this.textColor = formTextColor;
        this.linkColor = preferences.getString("LinkColor", "#FFFFFF");
        this.cloudButtonColor = preferences.getString("CloudButtonColor", "#86a1ef");
        this.cloudButtonTitleColor = preferences.getString("CloudButtonTitleColor", "#FFFFFF");
        this.cloudButtonTextColor = preferences.getString("CloudButtonTextColor", "#b0c0ee");
        this.cloudPrimaryIconColor = preferences.getString("CloudButtonPrimaryIconColor", "#86a1ef");
        this.cloudSecondaryIconColor = preferences.getString("CloudButtonSecondaryIconColor", "#ffffff");
        // secondaryColor follows the secondary icon color and shapeColor follows the navbar color.
        // Screens reading the aliases therefore see the same values the apply methods parse.
        this.secondaryColor = cloudSecondaryIconColor;
        this.navbarColor = preferences.getString("AndroidNavbarColor", "#203874");
        this.shapeColor = navbarColor;

        Log.e("Hafızadaki Renkler",formTitleColor);
    }

    // Reset işlemi için
    public void applyResetTheme(Context context, View view, TextView[] textViews, ImageView mailIcon, ImageView signCircleIcon, TextView okTextview, RelativeLayout okButton) {
        // A missing OnPremCode reads as "", which the check below treats the same as "Default" and
        // the literal string "null".
        String onPremCode = preferences.getString("OnPremCode", "");

        // Both branches apply the same background, shapes and title colors; the default branch
        // differs only by calling resetDefaultDesign first.
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()) {
            resetDefaultDesign(context);
            applyBackground(context, view);

            // Recolors the shared register_shape and resetbutton drawables. Each call also sets
            // the root view's background, so when both shapes resolve, the view keeps the
            // resetbutton shape from the second call.
            updateShapeColor(navbarColor, "register_shape",view, context);
            updateShapeColor(rejectButtonColor, "resetbutton",view, context);

            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }
        }  else {
            applyBackground(context, view);

            updateShapeColor(navbarColor, "register_shape",view, context);
            updateShapeColor(rejectButtonColor, "resetbutton",view, context);

            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }

        }

        // This local int shadows the primaryColor field and is parsed once for all three views.
        // setColorFilter(int) tints with SRC_ATOP, so the icons keep their own alpha outline.
        int primaryColor = Color.parseColor(buttonTextColor);
        mailIcon.setColorFilter(primaryColor);
        okTextview.setTextColor(primaryColor);
        signCircleIcon.setColorFilter(primaryColor);
        // Loaded after the resetbutton shape was recolored above, so the button can show
        // rejectButtonColor through the drawable's shared state.
        okButton.setBackgroundResource(R.drawable.resetbutton);
    }



    //PROFİLE EKRANI İÇİN
    public void applyProfileTheme(Context context, View view, TextView[] textViews, EditText[] editTexts,RelativeLayout editTextAreaLayout, TextView textViewChanges) {
        // In both branches, titles get formTitleColor and the change label gets rejectButtonColor.
        // Inputs get linkColor text over a formTitleColor underline tint.
        String onPremCode = preferences.getString("OnPremCode", "");
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()) {
            Log.e("ProfilPage", "design FONK ELSE : " +onPremCode);
            resetDefaultDesign(context);
            applyBackground(context, view);
            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }
            textViewChanges.setTextColor(Color.parseColor(rejectButtonColor));
            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTextColor(Color.parseColor(linkColor));
                editTexts[i].setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
            }
        } else {
            Log.e("ProfilPage", "design FONK IF : " +onPremCode);
            applyBackground(context, view);
            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }
            textViewChanges.setTextColor(Color.parseColor(rejectButtonColor));
            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTextColor(Color.parseColor(linkColor));
                editTexts[i].setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
            }
        }

         // register_btn_shape is not recolored in this method, so the layout shows whatever fill
         // that shared drawable currently has.
         editTextAreaLayout.setBackgroundResource(R.drawable.register_btn_shape);
    }

    //REGİSTER BUTTONUNUN ÖZELLİKLERİNİ UYGULAR
    public void applyRegisterButtonTheme(Context context, View view, TextView[] textViews, EditText[] editTexts, ImageView imageView, TextView textViewPrivacy, RelativeLayout registerIconLayout, TextView textViewRegisterLast) {
        String onPremCode = preferences.getString("OnPremCode", "");
        // Arka plan rengini güncelleyin
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()) {
            resetDefaultDesign(context);
            //BU ONPREMCODE VERMEDEN YAPILACAK
            updateShapeColor(buttonTextColor, "register_btn_shape",view, context);
            applyBackground(context, view);
            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }
            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTextColor(Color.parseColor(linkColor));
                editTexts[i].setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
                // The hint uses the same color as the underline tint, so an empty field reads in
                // the title color.
                editTexts[i].setHintTextColor(Color.parseColor(formTitleColor));
            }
        } else {
            applyBackground(context, view);
            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }
            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTextColor(Color.parseColor(linkColor));
                editTexts[i].setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
                editTexts[i].setHintTextColor(Color.parseColor(formTitleColor));
            }
        }


        // setBackgroundTintList tints the ImageView's background, not its image.
        imageView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(linkColor)));
        textViewPrivacy.setTextColor(Color.parseColor(linkColor));
        registerIconLayout.setBackgroundResource(R.drawable.register_btn_shape);
        textViewRegisterLast.setTextColor(Color.parseColor(rejectButtonColor));
    }

    public void applyTextTheme(Context context, View parentLayout, TextView textView, EditText editText, RelativeLayout relativeLayout, TextView buttonText) {
        // A missing OnPremCode defaults to "null" here rather than "", but both values land in the
        // default branch.
        String onPremCode = preferences.getString("OnPremCode", "null");
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()) {
            resetDefaultDesign(context);
            // Only this default branch tints the EditText underline, and it does not call
            // applyBackground; the tenant branch does the reverse.
            updateShapeColor(buttonTextColor, "register_btn_shape",parentLayout, context);
            textView.setTextColor(Color.parseColor(formTitleColor));
            editText.setTextColor(Color.parseColor(formTitleColor));
            editText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
        } else {
            updateShapeColor(buttonTextColor, "register_btn_shape",parentLayout, context);
            applyBackground(context, parentLayout);
            textView.setTextColor(Color.parseColor(formTitleColor));
            editText.setTextColor(Color.parseColor(formTitleColor));

        }
        // Applied after either branch: the label gets rejectButtonColor over register_btn_shape,
        // whose fill was set to buttonTextColor above.
        buttonText.setTextColor(Color.parseColor(rejectButtonColor));
        relativeLayout.setBackgroundResource(R.drawable.register_btn_shape);
    }




    //QR TUŞUNA STİL VERİR
    public void applyQrTheme(Context context, View mainContentContainer, TextView[] textViews, ImageView headerLogo, ImageView menuButton, ImageView headerShape, RelativeLayout headerLayout, Button qrButton) {
        String onPremCode = preferences.getString("OnPremCode", "");

        // The check is negated, so the tenant branch comes first here: any OnPremCode other than
        // "Default", "null" or empty.
        if (!onPremCode.equals("Default") && !onPremCode.equals("null") && !onPremCode.isEmpty()) {

            // Inserts alpha 40 after the '#': "#86a1ef" becomes "#4086a1ef", which
            // Color.parseColor reads as AARRGGBB with alpha 0x40, that is 64 of 255 or about 25%
            // opacity. A stored color already in 8-digit form would become 10 digits, and
            // parseColor would throw IllegalArgumentException.
            String newColor = cloudButtonColor.replace("#", "#40");
            String primaryIconColor = cloudPrimaryIconColor.replace("#", "#40");
            String secondaryIconColor = cloudSecondaryIconColor.replace("#", "#40");

            // Each call recolors a shared shape and also sets it as mainContentContainer's
            // background, so the last shape set before applyBackground is rounded_background, from
            // the repeat call below.
            updateShapeColor(newColor,"rounded_background", mainContentContainer, context);
            updateShapeColor(primaryIconColor,"tenants_circle", mainContentContainer, context);
            updateShapeColor(secondaryIconColor,"tenant_circle_corporate", mainContentContainer, context);
            updateShapeColor(buttonTextColor, "register_btn_shape",mainContentContainer, context);
            updateShapeColor(navbarColor, "register_shape",mainContentContainer, context);

            updateShapeColor(newColor,"rounded_background", mainContentContainer, context);
            applyBackground(context, mainContentContainer);
            // The header logo comes from a Base64 string under InAppHeaderLogo, decoded by the
            // inherited decodeBase64Image. An empty or missing value falls back to the bundled
            // logo.
            if (!preferences.getString("InAppHeaderLogo", "").isEmpty()) {
                headerLogo.setImageBitmap(decodeBase64Image(preferences.getString("InAppHeaderLogo", ""), context));
            } else {
                headerLogo.setImageResource(R.drawable.biyosecure_beyaz_800_314);
            }

            headerShape.setBackgroundResource(R.drawable.register_shape);
            menuButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(linkColor)));
            headerLayout.setBackgroundResource(R.drawable.register_shape);

            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }


            if (!preferences.getString("AddServiceQRFactorButtonImage", "").isEmpty()) {
                Bitmap qrButtonBitmap = baseTheme.decodeBase64Image(preferences.getString("AddServiceQRFactorButtonImage", ""),context);
                // The BitmapDrawable takes its display metrics from Resources.getSystem(). The key
                // here is AddServiceQRFactorButtonImage, distinct from the
                // QRRegistrationButtonImage that applyOnPremTheme reads.
                qrButton.setBackground(new BitmapDrawable(Resources.getSystem(), qrButtonBitmap));
            } else {
                qrButton.setBackgroundResource(R.drawable.ic_launcher_add);
            }

        } else {

            resetDefaultDesign(context);
            // The translucent variants are derived the same way as in the tenant branch, from
            // fields this instance filled at construction.
            String newColor = cloudButtonColor.replace("#", "#40");
            String primaryIconColor = cloudPrimaryIconColor.replace("#", "#40");
            String secondaryIconColor = cloudSecondaryIconColor.replace("#", "#40");

            updateShapeColor(newColor,"rounded_background", mainContentContainer, context);
            updateShapeColor(primaryIconColor,"tenants_circle", mainContentContainer, context);
            updateShapeColor(secondaryIconColor,"tenant_circle_corporate", mainContentContainer, context);
            updateShapeColor(buttonTextColor, "register_btn_shape",mainContentContainer, context);
            updateShapeColor(navbarColor, "register_shape",mainContentContainer, context);

            headerLogo.setImageResource(R.drawable.biyosecure_beyaz_800_314);

            headerShape.setBackgroundResource(R.drawable.register_shape);
            menuButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(linkColor)));
            headerLayout.setBackgroundResource(R.drawable.register_shape);

            // In this default branch titles use rejectButtonColor, where the tenant branch uses
            // formTitleColor. This branch also never calls applyBackground.
            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(rejectButtonColor));
            }
            qrButton.setBackgroundResource(R.drawable.ic_launcher_add);

        }

    }

    //REGİSTERLEFT İMAGE,REGİSTERRİGHT İMAGE,TEXTBOXLAR İÇİN OLUŞTURULAN KOMPONENTLER
    public void applyRegisterTheme(Context context, View mainContentContainer, TextView[] textViews, Button registerButton, Button buttonReset, ImageView backButtonImage, EditText inputField, ImageView headerLogo, ImageView headerShape) {
        // Replaces the constructor's handle with one from the given context before reading
        // OnPremCode, which defaults to "null" here.
        preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String code = preferences.getString("OnPremCode", "null");
        if (code.equals("Default") || code.equals("null") || code.isEmpty()) {
            resetDefaultDesign(context);
            updateShapeColor(buttonTextColor, "register_btn_shape",mainContentContainer, context);
            updateShapeColor(navbarColor, "register_shape",mainContentContainer, context);
            // Both branches recolor the same five shapes in the same order. register_btn_shape,
            // accountschangebutton and spinner_shape get buttonTextColor, register_shape gets
            // navbarColor, and resetbutton gets rejectButtonColor. The default branch calls
            // applyBackground after these, the tenant branch before.
            updateShapeColor(buttonTextColor, "accountschangebutton",mainContentContainer, context);
            updateShapeColor(rejectButtonColor, "resetbutton",mainContentContainer, context);
            updateShapeColor(buttonTextColor, "spinner_shape",mainContentContainer, context);
            applyBackground(context, mainContentContainer);
            headerShape.setBackgroundResource(R.drawable.register_shape);

            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }

            // In the default branch only the register button's text color changes; its background
            // and the reset button are left as they are.
            registerButton.setTextColor(Color.parseColor(acceptButtonColor));
            registerButton.setTextColor(Color.parseColor(acceptButtonColor));

            inputField.setTextColor(Color.parseColor(linkColor));
            inputField.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
            inputField.setHintTextColor(Color.parseColor(formTitleColor));

            headerLogo.setImageResource(R.drawable.biyosecure_beyaz_800_314);
        }else{
            Log.e("ModalRegisterColor2", modalTitleColor);
            applyBackground(context, mainContentContainer);
            Log.e("ModalRegisterColor3", modalTitleColor);
            updateShapeColor(buttonTextColor, "register_btn_shape",mainContentContainer, context);
            updateShapeColor(navbarColor, "register_shape",mainContentContainer, context);
            updateShapeColor(buttonTextColor, "accountschangebutton",mainContentContainer, context);
            updateShapeColor(rejectButtonColor, "resetbutton",mainContentContainer, context);
            updateShapeColor(buttonTextColor, "spinner_shape",mainContentContainer, context);
            headerShape.setBackgroundResource(R.drawable.register_shape);

            for (TextView textView : textViews) {
                textView.setTextColor(Color.parseColor(formTitleColor));
            }


            // Only the tenant branch styles the reset button and gives the register button the
            // accountschangebutton drawable recolored above; that button's label then uses
            // rejectButtonColor.
            buttonReset.setTextColor(Color.parseColor(buttonTextColor));
            buttonReset.setBackground(ContextCompat.getDrawable(context, R.drawable.resetbutton));

            Drawable changeShapeBackground = ContextCompat.getDrawable(context, R.drawable.accountschangebutton);

            registerButton.setTextColor(Color.parseColor(rejectButtonColor));
            registerButton.setBackground(changeShapeBackground);

            // Burada LinkColor kullanıyoruz
            inputField.setTextColor(Color.parseColor(linkColor));
            inputField.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
            inputField.setHintTextColor(Color.parseColor(formTitleColor));

            if (!preferences.getString("InAppHeaderLogo", "").isEmpty()) {
                headerLogo.setImageBitmap(decodeBase64Image(preferences.getString("InAppHeaderLogo", ""), context));
            } else {
                headerLogo.setImageResource(R.drawable.biyosecure_beyaz_800_314);
            }
        }
        // Applied after either branch, so the back button background is tinted with linkColor in
        // both cases.
        backButtonImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(linkColor)));
    }

    public void applyOnPremTheme(Context context, View view, TextView[] textViews, TextView[] labelViews, EditText[] editTexts, ImageView buttonIcon, ImageView logoView, TextView buttonText,ImageView headerShape,Button qrButton,LinearLayout registerButton,TextView qrText) {

        String onPremCode = preferences.getString("OnPremCode", "");
        Log.e("ModalRegisterColor", onPremCode);
        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()) {
            // This branch recolors the shapes with the opaque colors and then calls
            // resetDefaultDesign; the tenant branch uses the 40-alpha variants and does not call
            // it. The branches also target differently named circles, tenant_circle here and
            // tenants_circle there, and a name with no drawable only logs.
            updateShapeColor(cloudSecondaryIconColor, "tenant_circle_corporate", view, context);
            updateShapeColor(cloudPrimaryIconColor, "tenant_circle", view, context);
            updateShapeColor(buttonTextColor, "register_btn_shape",view, context);
            updateShapeColor(navbarColor, "register_shape",view, context);
            updateShapeColor(rejectButtonColor, "resetbutton",view, context);
            updateShapeColor(buttonTextColor, "spinner_shape",view, context);
            System.out.print("New Control else onprem: " + onPremCode);
            resetDefaultDesign(context);
            Log.e("RegisterPageDesign else1", buttonTextColor);

            // Parsed once and shared by the text and label loops. An unparseable stored value
            // throws IllegalArgumentException here, before any text is colored.
            int formColor = Color.parseColor(formTitleColor);
            Log.e("RegisterPageDesign else2", String.valueOf(formColor));

            for (int i = 0; i < textViews.length; i++) {
                textViews[i].setTextColor(formColor);
            }

            for (int i = 0; i < labelViews.length; i++) {
                labelViews[i].setTextColor(formColor);
            }

            headerShape.setBackgroundResource(R.drawable.register_shape);
            qrText.setTextColor(Color.parseColor(linkColor));
            buttonText.setTextColor(Color.parseColor(rejectButtonColor));

            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTextColor(Color.parseColor(linkColor));
                editTexts[i].setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
            }
            logoView.setImageResource(R.drawable.biyosecure_beyaz_800_314);
            // SRC_IN replaces the icon's colors with buttonTextColor while keeping its alpha, so
            // the icon's shape stays visible.
            buttonIcon.setColorFilter(Color.parseColor(buttonTextColor), PorterDuff.Mode.SRC_IN);
            // The default branch uses the bundled qricon and leaves registerButton's background
            // untouched.
            qrButton.setBackgroundResource(R.drawable.qricon);


        } else {
            // The tenant branch applies the background before any shape recolor; the default
            // branch never calls applyBackground.
            applyBackground(context, view);

            //InAppButton Colors
            String primaryIconColor = this.cloudPrimaryIconColor.replace("#", "#40");
            String secondaryIconColor = this.cloudSecondaryIconColor.replace("#", "#40");
            updateShapeColor(primaryIconColor, "tenants_circle", view, context);
            updateShapeColor(secondaryIconColor, "tenant_circle_corporate", view, context);

            updateShapeColor(buttonTextColor, "register_btn_shape",view, context);
            updateShapeColor(navbarColor, "register_shape",view, context);
            updateShapeColor(rejectButtonColor, "resetbutton",view, context);
            updateShapeColor(buttonTextColor, "spinner_shape",view, context);
            System.out.print("New Control else onprem: " + onPremCode);
            Log.e("RegisterPageDesign if 1", formTitleColor);

            int formColor = Color.parseColor(formTitleColor);
            Log.e("RegisterPageDesign if 2", String.valueOf(formColor));

            for (int i = 0; i < textViews.length; i++) {
                textViews[i].setTextColor(formColor);
            }

            for (int i = 0; i < labelViews.length; i++) {
                labelViews[i].setTextColor(formColor);
            }

            qrText.setTextColor(Color.parseColor(linkColor));
            buttonText.setTextColor(Color.parseColor(rejectButtonColor));

            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTextColor(Color.parseColor(linkColor));
                editTexts[i].setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(formTitleColor)));
            }

            if (!preferences.getString("InAppHeaderLogo", "").isEmpty()) {
                Bitmap headerLogoBitmap = decodeBase64Image(preferences.getString("InAppHeaderLogo", ""),context);
                logoView.setImageBitmap(headerLogoBitmap);
            } else {
                logoView.setImageResource(R.drawable.biyosecure_beyaz_800_314);
            }

            buttonIcon.setColorFilter(Color.parseColor(buttonTextColor), PorterDuff.Mode.SRC_IN);
            headerShape.setBackgroundResource(R.drawable.register_shape);

            // registerButton gets register_shape, which updateShapeColor above filled with
            // navbarColor.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.register_shape);
            registerButton.setBackground(drawable);

            if (!preferences.getString("QRRegistrationButtonImage", "").isEmpty()) {

                // Decoded through baseTheme, unlike the header logo above, which uses the
                // inherited method.
                Bitmap qrButtonBitmap = baseTheme.decodeBase64Image(preferences.getString("QRRegistrationButtonImage", ""),context);
                qrButton.setBackground(new BitmapDrawable(Resources.getSystem(), qrButtonBitmap));

            } else {
                qrButton.setBackgroundResource(R.drawable.qricon);
            }
        }
    }







    // Drawable kaynağındaki rengi dinamik olarak güncelleyen metod
    public void updateShapeColor(String colorHex, String drawableResourceName, View view, Context context) {
        Log.e("UpdateShapeColor", "Workedd");
        // Looks up the drawable by name at runtime. getIdentifier returns 0 when the app package
        // has no drawable of that name, and the check below turns that into a log line instead of
        // an exception.
        int resId = context.getResources().getIdentifier(drawableResourceName, "drawable", context.getPackageName());

        if (resId != 0) {
            // The drawable is not mutate()d, so setColor changes the constant state shared by
            // drawables loaded from the same resource. Views that later load it with
            // setBackgroundResource can then show this color.
            Drawable drawable = ContextCompat.getDrawable(context, resId);

            Log.e("UpdateShapeColor", colorHex);

            // Only shape drawables can be recolored here; any other drawable type is logged and
            // the view's background is left unchanged.
            if (drawable instanceof GradientDrawable) {
                // Eğer drawable bir GradientDrawable ise, rengi güncelleyin
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;

                // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name and throws
                // IllegalArgumentException otherwise. The throw comes before setBackground, so the
                // view keeps its previous background.
                gradientDrawable.setColor(Color.parseColor(colorHex));
                // Arka planı güncelleyin
                view.setBackground(gradientDrawable);
                Log.e("UpdateShapeColor", "IFFFF ");
            } else {
                Log.e("UpdateShapeColor", "Belirtilen dosya bir GradientDrawable değil.");
            }
        } else {
            // Eğer drawable bulunamazsa hata mesajı yazın
            Log.e("UpdateShapeColor", "Belirtilen dosya bulunamadı: " + drawableResourceName);
        }
    }

    // Drawable kaynağındaki rengi dinamik olarak güncelleyen metod
    public void updateGradientColors(String colorHex,  @Nullable Integer strokeColor, int strokeWidth, String drawableResourceName,View view,Context context) {
        Log.e("UpdateGradientColors", "worked");

        // Dosyanın var olup olmadığını kontrol edin
        int resId = context.getResources().getIdentifier(drawableResourceName, "drawable", context.getPackageName());

        if (resId != 0) {
            // Eğer dosya bulunursa drawable al
            Drawable drawable = ContextCompat.getDrawable(context, resId);

            // Any drawable other than a GradientDrawable is logged and not applied to the view.
            if (drawable instanceof GradientDrawable) {
                // Eğer drawable bir GradientDrawable ise, rengi güncelleyin
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;

                // İç rengini güncelle
                gradientDrawable.setColor(Color.parseColor(colorHex));

                // Kenarlık rengini güncelle (stroke), eğer geçerli bir renk verilmişse
                if (strokeColor != null && strokeWidth > 0) {
                    // setStroke takes the width in pixels and a packed ARGB int rather than a hex
                    // string. For example, strokeColor 0xFF000000 with strokeWidth 2 draws a 2px
                    // black border. The existing stroke stays when strokeColor is null or
                    // strokeWidth is zero or negative.
                    gradientDrawable.setStroke(strokeWidth, strokeColor);
                }

                // Arka planı güncelleyin
                view.setBackground(gradientDrawable);
            } else {
                // Belirtilen dosya bir GradientDrawable değilse hata mesajı yazın
                Log.e("UpdateGradientColors", "Belirtilen dosya bir GradientDrawable değil.");
            }
        } else {
            // Eğer dosya bulunamazsa hata mesajı yazın
            Log.e("UpdateGradientColors", "Belirtilen dosya bulunamadı: " + drawableResourceName);
        }
    }
}
