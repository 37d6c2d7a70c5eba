/*
 * Holds the logged-in member's profile: names, contact details, profile picture and e-money
 * account fields, exposed through getters. ProfilePicture is the only field with a setter, so it
 * alone can change after the object is created.
 */
package com.garnelor.kumpooldriverapp.model;

public class MemberInfo {

    public String getEVPSubNo() {
        return EVPSubNo;
    }

    public String getEVPImage() {
        return EVPImage;
    }

    public String getEmoneyAccID() {
        return EmoneyAccID;
    }

    public String getEmoneyDefaultCurrency() {
        return EmoneyDefaultCurrency;
    }

    private String UserName;
    private String UserID;
    private String ManjaLinkID;
    private String FullName;
    private String Mobile;
    private String EVPNo;
    private String EVPSubNo;
    private String EVPImage;

    public String getFullName() {
        return FullName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setProfilePicture(String profilePicture) {
        ProfilePicture = profilePicture;
    }

    public String getProfilePicture() {
        return ProfilePicture;
    }

    private String ProfilePicture;
    private String Email;

    private String EmoneyAccID;
    private String EmoneyDefaultCurrency;
    public String getEmail() {
        return Email;
    }

    /**
     * Prefers ManjaLinkID over UserID, and only a null ManjaLinkID falls back. For example,
     * ManjaLinkID "m1" with UserID "u1" gives "m1", while null with "u1" gives "u1".
     */
    public String getUserID() {
        if(ManjaLinkID == null){
            return UserID;
        } else {
            return ManjaLinkID;
        }
    }

    public String getUserName() {
        return UserName;
    }
}
