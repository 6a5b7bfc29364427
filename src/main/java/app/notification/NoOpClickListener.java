/*
 * Click listener that ignores every tap; its one shared instance holds no state, so any number of
 * views can reuse it.
 */
package app.notification;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public void onClick(View view) {
        // Does nothing.
    }
}
