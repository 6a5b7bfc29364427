/*
 * Writes the same request log as LocalLogger but holds no state, taking a Context on each call.
 * clearIfExpired compares a header date given by the caller with today and calls clearLogFile to
 * overwrite the file with a fresh header when the day differs. createLogFile writes that header
 * only when the file is absent, and appendLog adds entries only to a file that already exists. The
 * file is resolved only on API 30 (R) and above.
 */
package app.logging;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.notification.MiscUtils;

/**
 * The request log from API 30 on: the same file as LocalLogger's, "Acme Kimlik Doğrulama Logs.txt",
 * in the app's own files folder (private to the app).
 */
public class ScopedLogger {

    /**
     * clear log file
     */
    public void clearLogFile(Context context){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
        String date = sdf.format(new Date());
        String messageText = MiscUtils.concatThree("\nCreated Date\n", date, "\n---------");

        File myFile = null;
        // Below API 30, myFile stays null, opening the stream fails, and the catch only logs it,
        // so nothing is written.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");
        }

        try {
            FileOutputStream fOut = new FileOutputStream(myFile, false); //dosyanın üzerine yazmak için false gönderdim
            fOut.write(messageText.getBytes());
            fOut.close();
        } catch (Exception e) {
            Log.e("Hata Alındı", e.toString());
        }
    }

    /**
     * created for creating the logs.txt file
     */
    public void createLogFile(Context context) {
        // The toast appears on every call, whether or not the file already exists.
        ToastHelper toastHelper = new ToastHelper();
        toastHelper.showToast("android 13 dosyası olustu",context);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
        String date = sdf.format(new Date());
        String messageText = MiscUtils.concatThree("\nCreated Date\n", date, "\n---------");

        File myFile = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");
        }
        // An existing file keeps its header, so its date still counts for clearIfExpired.
        if (myFile.exists()) {
            System.out.println("Dosya zaten var Deniz createdLocalFile");
        } else {
            try {
                FileOutputStream fOut = new FileOutputStream(myFile, true);
                fOut.write(messageText.getBytes());
                fOut.close();
                System.out.println("Dosya Oluşturuldu createdLocalFile");
                Log.e("Dosya Yolu", myFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("Log.txt dosyası Oluşturulurken Hata Alındı", e.toString());
            }
        }
    }

    /**
     * if the logfile date differs from today's date, it deletes the existing data
     * */
    public void clearIfExpired(Date date, Context context){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
            String currentDate = sdf.format(new Date());
            // Parsing today's formatted date again drops the time of day.
            Date today = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault()).parse(currentDate);
            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.setTime(today);
            Log.e("DENIZ TARIHI:",String.valueOf(todayCalendar.get(Calendar.YEAR)));
            Calendar logCalendar = Calendar.getInstance();
            logCalendar.setTime(date);
            Log.e("DENIZ TARIHI 2:",String.valueOf(logCalendar.get(Calendar.YEAR)));
            int difYear = logCalendar.get(Calendar.YEAR) - todayCalendar.get(Calendar.YEAR);
            int difMonth = logCalendar.get(Calendar.MONTH) - todayCalendar.get(Calendar.MONTH);
            int difDay = logCalendar.get(Calendar.DAY_OF_MONTH) - todayCalendar.get(Calendar.DAY_OF_MONTH);
            Log.e("DENIZ SONUC day :",String.valueOf(difDay));
            Log.e("DENIZ SONUC mon :",String.valueOf(difMonth));
            Log.e("DENIZ SONUC year:",String.valueOf(difYear));
            // As in LocalLogger, only an exact match of year, month and day keeps the file. For
            // example, a header dated one day ahead of today gives difDay 1 and still clears.
            if(difYear == 0 && difMonth == 0){
                if(difDay == 0){
                    return;
                }
                Log.e("DENIZ SONUC Clear:","girdi clear");
            }
            clearLogFile(context);
        } catch (ParseException e) {
            // Only parsing today's own formatted date can throw here.
            throw new RuntimeException(e);
        }
    }

    /**
     * appends an entry to the logs.txt file if it exists
     */
    public void appendLog(String responseCode, String url, String body, String responseMessage, String descText, Context context) {
        // This entry format uses slashes in the timestamp and single line breaks between fields,
        // and labels the responseCode argument "Location Information".
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy HH:mm:ss", Locale.getDefault()); //24 saatlik sistem için HH kullandım
        String date = sdf.format(new Date());
        String messageText = "\n\n" + "Created Date : " + date + "\n" +
                "Location Information :" + responseCode + "\n" +
                "Url: " + url + "\n" +
                "Request Body: " + body + "\n" +
                "Response: " + responseMessage + "\n" +
                "Description: " + descText + "\n\n" +
                "---------";

        File myFile = null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");
        }

        // For a missing file, the entry is dropped with no log message and the file is not
        // created.
        if (myFile.exists()) {
            System.out.println("Dosya zaten var Deniz createdLocalFile");
            try {
                FileOutputStream fOut = new FileOutputStream(myFile, true);
                fOut.write(messageText.getBytes());
                fOut.close();
                System.out.println("Dosya Oluşturuldu createdLocalFile");
                Log.e("Dosya Yolu", myFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("Log.txt dosyası Oluşturulurken Hata Alındı", e.toString());
            }
        }
    }
}
