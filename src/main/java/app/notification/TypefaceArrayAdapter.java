/*
 * String adapter that styles each row it returns. The base adapter fills the view, then the view's
 * text1 field gets the BlackPurple color and the typeface given at construction.
 */
package app.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

public class TypefaceArrayAdapter extends ArrayAdapter<String> {
    public final TenantsPage page;
    public final Typeface typeface;

    public TypefaceArrayAdapter(TenantsPage page, Context context, int resource, String[] objects, Typeface typeface) {
        super(context, resource, objects);
        this.page = page;
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row layout must contain android.R.id.text1. Otherwise findViewById returns null and
        // the next line throws NullPointerException.
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setTextColor(this.page.getResources().getColor(R.color.BlackPurple));
        textView.setTypeface(typeface);
        return view;
    }
}
