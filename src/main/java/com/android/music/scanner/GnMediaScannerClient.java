/*
 * Callbacks a scanner invokes: one per scanned file with its date, size and flags, plus MIME type,
 * string tags and locale.
 */
package com.android.music.scanner;

public interface GnMediaScannerClient {
    public void setMimeType(String mimeType);
    public void scanFile(String path, long lastModified, long fileSize, boolean isDirectory, boolean noMedia);
    public void handleStringTag(String name, String value);
    public void handleStringTagExt(String name, byte[] value,int length);
    public void setLocale(String locale);
}
