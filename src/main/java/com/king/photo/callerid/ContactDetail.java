/*
 * Plain holder for one contact's id, name and number text, all stored as strings. ContactsAdapter
 * shows the name and number text in each row and matches its filter text against the name.
 */
package com.king.photo.callerid;

public class ContactDetail {
    String Contact_id, Contact_name, Contact_list;

    // constructor
    public ContactDetail(String contact_id, String contact_name, String contact_list) {
        this.Contact_id = contact_id;
        this.Contact_name = contact_name;
        this.Contact_list = contact_list;
    }

    public String getContact_id() {
        return this.Contact_id;
    }

    public void setContact_id(String contact_id) {
        this.Contact_id = contact_id;
    }

    public String getContact_name() {
        return this.Contact_name;
    }

    public void setContact_name(String contact_name) {
        this.Contact_name = contact_name;
    }

    public String getContact_list() {
        return this.Contact_list;
    }

    public void setContact_list(String contact_list) {
        this.Contact_list = contact_list;
    }
}
