/*
 * Holds one contact with all its numbers. phones and locations are stored by reference and must
 * match index for index. The constructor copies their first entries into phone1 and phoneAera for
 * display, and pinYin and firstLetter are kept as given.
 */
package com.talsalia.yixiaobao.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人: phone1 is the first number; phones and locations (归属地) are parallel lists.
 * pinYin and firstLetter hold the name's lower-case pinyin (sort key and search source).
 */
public class ContactInfo implements Serializable {

    private String id;
    private String name;
    private String phone1;
    private String phoneAera;
    private ArrayList<String> phones;
    private ArrayList<String> locations;
    private String pinYin;
    private String firstLetter;

    public ContactInfo(String id, String name, ArrayList<String> phones, ArrayList<String> locations,
                       String pinYin, String firstLetter) {
        this.id = id;
        this.name = name;
        this.phones = phones;
        this.locations = locations;
        // Both lists need at least one entry: an empty one makes get(0) throw
        // IndexOutOfBoundsException, and a null one throws NullPointerException.
        this.phone1 = phones.get(0);
        this.phoneAera = locations.get(0);
        this.pinYin = pinYin;
        this.firstLetter = firstLetter;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhoneAera() {
        return phoneAera;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public ArrayList<String> getLocations() {
        return locations;
    }

    public String getPinYin() {
        return pinYin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
