/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.music.ringtone;

public class CmccSearchActivity {}
