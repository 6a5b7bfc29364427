// Stand-in for com.budiyev.android.codescanner.CodeScannerView (code-scanner library, not on Maven Central).
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The scanner's view: the preview area with its auto-focus and flash buttons in the top corners. */
public class CodeScannerView extends FrameLayout {
    public final ImageView autoFocusButton;
    public final ImageView flashButton;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        autoFocusButton = new ImageView(context);
        autoFocusButton.setImageResource(android.R.drawable.ic_menu_view);
        addView(autoFocusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        flashButton = new ImageView(context);
        flashButton.setImageResource(android.R.drawable.ic_menu_camera);
        addView(flashButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setAutoFocusButtonVisible(boolean visible) {
        autoFocusButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setFlashButtonVisible(boolean visible) {
        flashButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
