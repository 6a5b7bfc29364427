package app.logging;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {
    /**
     * The method to use for displaying the Toast messages
     * @param message String value that you want to display
     * @param context Context value of your current screen
     */
    public void showToast(String message, Context context) {
        Toast toast = Toast.makeText(context,message, Toast.LENGTH_LONG);
        toast.show();

        // Cancel the toast after 2 seconds
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 2000);
    }
}
