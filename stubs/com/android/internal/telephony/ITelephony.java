package com.android.internal.telephony;

/**
 * Compile-time declaration of the platform's hidden interface, with the one member the app calls;
 * at run time the platform's own class is loaded.
 */
public interface ITelephony {

    boolean endCall();
}
