/*
 * Pairs a Key string with a Value string; both are public and can be changed after construction.
 */
package com.garnelor.kumpooldriverapp.model;

public class KeyValue {

    public KeyValue(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    public String Key;
    public String Value;


}
