/*
 * Holds login credentials, the app version name and code, and session flags, all set once by the
 * constructor with no setters.
 */
package com.garnelor.kumpooldriverapp.model;

public class LoginRequest {
    public LoginRequest(String email, String password, String appVersionName, int appVersionCode, boolean logoutOtherDevices) {
        this.Email = email;
        this.Password = password;
        this.AppVersionName = appVersionName;
        this.AppVersionCode = appVersionCode;
        // SingleLogin is always true, whatever the caller passes; no constructor argument controls
        // it.
        this.SingleLogin = true;
        this.LogoutOtherDevices = logoutOtherDevices;
    }

    private String Email;
    private String Password;
    private String AppVersionName;
    private int AppVersionCode;
    private boolean SingleLogin;
    private boolean LogoutOtherDevices;

}
