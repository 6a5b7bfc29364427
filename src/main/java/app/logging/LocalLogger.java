/*
 * Keeps a single text log of requests, which starts with a header holding the creation day and
 * grows by appended entries. checkLogFile is what keeps the log to one day. If the file is
 * missing, it creates it. Otherwise it reads the header date and hands it to clearIfExpired, which
 * calls clearLogFile to rewrite the header when the day has changed. appendLog writes only to an
 * existing file, so createLogFile or checkLogFile must run first. Each method rebuilds the same
 * path from the stored Context.
 */
package app.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.notification.MiscUtils;

/**
 * The request log "Acme Kimlik Doğrulama Logs.txt", kept in the app's own files folder (private to
 * the app) by all of its methods alike.
 */
public class LocalLogger {
    /**
     * Used only for getFilesDir(), so any Context of this app resolves the same file.
     */
    public final Context context;

    public LocalLogger(Context context) {
        this.context = context;
    }

    /**
     * created for clearing the logs.txt file
     */
    public void clearLogFile(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
        String date = sdf.format(new Date());
        // The header reads as an empty line, "Created Date", the date and a dashed line, and
        // checkLogFile expects the date as the third line read.
        String messageText = MiscUtils.concatThree("\nCreated Date\n", date, "\n---------");
        File myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");//dosya yolunu belirliyoruz.
        // Clearing never creates the file; when the file is missing it only logs an error.
        if(myFile.exists()){ //dosya varsa datayı yaz
            try{
                FileOutputStream fOut = new FileOutputStream(myFile, false); //dosyanın üzerine yazmak için false gönderdim
                fOut.write(messageText.getBytes());
                fOut.close();
            }
            catch (Exception e){
                Log.e("Hata Alındı",e.toString());
            }
        }
        else{ //dosya yoksa
            Log.e("Logs.txt","Dosya temizlemek için Dosya mevcut değil");
        }
    }

    /**
     * created for creating the logs.txt file
     */
    public void createLogFile() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
        String date = sdf.format(new Date());
        String messageText = MiscUtils.concatThree("\nCreated Date\n", date, "\n---------");

        File myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");//dosya yolunu belirliyoruz.
        // An existing file is left untouched, so repeated calls keep its original header date.
        if(myFile.exists()){
            System.out.println("Dosya zaten var Deniz createdLocalFile");
        }else{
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
     * reads the date line of the log file header and clears the file if it is not today's date.
     * */
    public void checkLogFile(){
        File myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");
        if(myFile.exists()){
            try {
                BufferedReader buf = new BufferedReader(new FileReader(myFile));
                String line;
                int count = 0;
                while (count <= 4) {
                    line = buf.readLine();
                    if (count == 2) {
                        System.out.println("Received Date: " + line);
                        try {
                            @SuppressLint("SimpleDateFormat")
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
                            // A line that fails to parse, including null when the file has fewer
                            // than three lines, lands in the catch below and leaves the file as it
                            // is.
                            Date datetime = sdf.parse(line);
                            clearIfExpired(datetime);
                        } catch (Exception e) {
                        }
                    }
                    count++;
                }
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            // A missing file gets a fresh header dated today, so there is nothing to expire.
            createLogFile();
            Log.e("Logs.txt","Dosya'Okuma , Dosya mevcut değil");
        }
    }

    /**
     * if the logfile date differs from today's date, it deletes the existing data
     * */
    public void clearIfExpired(Date date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault());
            String currentDate = sdf.format(new Date());
            // Formatting and parsing today again drops the time of day and keeps only the date.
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
            // The log is kept only when year, month and day all match. For example, a header from
            // the day before in the same month gives difDay -1 and falls through to clearLogFile.
            // Any year or month difference clears too, whatever its sign.
            if(difYear == 0 && difMonth == 0){
                if(difDay == 0){
                    return;
                }
                Log.e("DENIZ SONUC Clear:","girdi clear");
            }
            clearLogFile();
        } catch (ParseException e) {
            // Only parsing today's own formatted date can throw here; when called from
            // checkLogFile, this RuntimeException is caught there.
            throw new RuntimeException(e);
        }
    }

    /**
     * appends an entry to the logs.txt file
     */
    public void appendLog(String responseCode, String url, String body, String responseMessage,  String descText) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss", Locale.getDefault()); //24 saatlik sistem için HH kullandım
        String date = sdf.format(new Date());
        String messageText = "\n\n" + "Created Date : " + date + "\n\n" +
                "Status :" + responseCode + "\n\n" +
                "Url: " + url + "\n\n" +
                "Request Body: " + body + "\n\n" +
                "Response: " + responseMessage + "\n\n" +
                "Description: " + descText + "\n\n\n" +
                "---------";

        File myFile = new File(context.getFilesDir(), "Acme Kimlik Doğrulama Logs.txt");
        // When the file is missing, the entry is lost after the error is logged; this method never
        // creates the file.
        if(myFile.exists()){
            try {
                FileOutputStream fOut = new FileOutputStream(myFile, true);
                fOut.write(messageText.getBytes());
                fOut.close();
            }
            catch (Exception e){
                Log.e("Hata Alındı",e.toString());
            }
        }
        else{
            Log.e("Logs.txt","Dosya'ya yazarken , Dosya mevcut değil");
        }
    }



}
