package com.gardanex.ingenium.yourcoaching;

/**
 * One phone entry of the contacts; its field names are the JSON keys that the web page reads.
 */
public class SelectUserModel {
    /**
     * These field names are the JSON keys "name" and "phone" that the page reads, so renaming a
     * field changes the data the page gets.
     */
    String name;
    String phone;

    public SelectUserModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
