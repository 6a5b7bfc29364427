/*
 * Shows the activity_third_party_notices layout and nothing else: no theming, locale wrapping or
 * back handling.
 */
package com.example.ttsecurify.id.info;

import android.os.Bundle;

import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

public class ThirdPartyNotices extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_notices);
    }
}
