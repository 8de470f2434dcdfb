package com.jalveria.android.service;

import android.content.Context;

/**
 * The login screens pass the typed email here first; true means it was a secret code, handled
 * here, and no login should follow.
 */
public class UtilService {

    /**
     * No secret code is defined, so every input goes on to the login.
     */
    public static boolean handleSecretCodes(Context context, String input) {
        return false;
    }
}
