/*
 * Holds a bank identifier and name, set only in the constructor.
 */
package com.garnelor.kumpooldriverapp.model;

public class Bank {

    private String BankID;
    private String Name;

    public Bank(String bankID, String name) {
        BankID = bankID;
        Name = name;
    }

    public String getBankID() {
        return BankID;
    }

    public String getName() {
        return Name;
    }

    /**
     * Returns BankID alone, so text rendering shows the identifier, not the name.
     */
    @Override
    public String toString() {
        return BankID;
    }
}
