/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.king.photo.callerid;

public class MyPreferenceManager {
}
