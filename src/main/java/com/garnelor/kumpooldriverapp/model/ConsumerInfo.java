/*
 * Public-field contact record: business name, email, phone number and user name.
 */
package com.garnelor.kumpooldriverapp.model;

public class ConsumerInfo {
    public String BusinessName;
    public String Email;
    public String PhoneNumber;
    public String UserName;
}
