package com.example.ttsecurify.id.services;

import android.content.Context;

import appserver.AppServer;

import java.io.OutputStreamWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * A device as registration leaves it (EmailVerification, TenantSaveCallback): an RSA key pair whose
 * private half is in confirmation_private_key.txt (Base64 PKCS#8) and whose public half the server
 * got at register, and the user's token and e-mail in PREFS.
 */
public final class RegisteredDevice {
    private RegisteredDevice() {
    }

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static void writePrivateKey(Context context, KeyPair keyPair) throws Exception {
        try (OutputStreamWriter writer = new OutputStreamWriter(
                context.openFileOutput("confirmation_private_key.txt", Context.MODE_PRIVATE))) {
            writer.write(Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        }
    }

    /** Registers email with the stand-in and on the device. */
    public static void register(Context context, AppServer server, String email) throws Exception {
        KeyPair keyPair = newKeyPair();
        String token = server.state().addUser(email);
        server.state().setPublicKey(email, Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        writePrivateKey(context, keyPair);
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("device_credential_token", token)
                .putString("Person", email)
                .commit();
    }
}
