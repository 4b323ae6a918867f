package com.meldanor.wi_phone.utils;

public class ToolsUtil {

    /**
     * The rule its failure text states: at least 8 characters, no spaces, mixing upper- and
     * lower-case letters, digits and special symbols (at least one of each).
     */
    public static boolean PasswordVerify(String password) {
        return password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^A-Za-z0-9\\s])\\S{8,}$");
    }
}
