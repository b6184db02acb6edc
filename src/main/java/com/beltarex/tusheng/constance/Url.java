/*
 * Holds the server endpoint for resetting a user's password.
 */
package com.beltarex.tusheng.constance;

public class Url {

    public static final String RESET_PASSWORD = "http://www.app-host.example/?s=api/user/resetPassword";
}
