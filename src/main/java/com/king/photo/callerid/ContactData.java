/*
 * Holds one saved contact: its numeric id, its name, its phone number and a path string. The
 * fields are package-private, so code in the same package can read them without the getters.
 */
package com.king.photo.callerid;

public class ContactData {
    int _id;
    String _name, _phone_number, _videoPath;

    // constructor
    public ContactData()
    {

    }

    public ContactData(int id, String name, String phone_number, String p) {
        this._id = id;
        this._name = name;
        this._phone_number = phone_number;
        this._videoPath = p;
    }

    // constructor
    public ContactData(String name, String phone_number, String p) {
        // This constructor never assigns _id, so it stays at the int default of 0 until setID is
        // called.
        this._name = name;
        this._phone_number = phone_number;
        this._videoPath = p;
    }

    public int getID()

    {
        return this._id;
    }

    public void setID(int id) {
        this._id = id;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getPhoneNumber() {
        return this._phone_number;
    }

    public void setPhoneNumber(String phone_number) {
        this._phone_number = phone_number;
    }

    public String getVideoPath() {
        return this._videoPath;
    }

    public void setVideoPath(String video_path) {
        this._videoPath = video_path;
    }

}
