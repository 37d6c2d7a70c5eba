/*
 * Carries the single user ID to log out, fixed by the constructor.
 */
package com.garnelor.kumpooldriverapp.model;

public class LogoutRequest {

    public LogoutRequest(String userID) {

        this.UserID = userID;
    }

    private String UserID;
}
