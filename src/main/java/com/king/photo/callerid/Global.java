/*
 * Application subclass that sets up FastSave once per process and holds static state shared across
 * screens, including the storage folder name and the chosen contact.
 */
package com.king.photo.callerid;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class Global extends Application {

    public static String video_path = "";
    public static String Folder_Name = "PhotoCallerID";
    public static boolean openfromcontact = false;
    public static String contact_name, contact_no;

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
