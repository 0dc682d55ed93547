// Stand-in for the phone's OMA DRM v2 engine, written from the app's callers. This device has no DRM
// agent: protected files are known by their extension and never hold rights, so they don't play.
package android.drm.mobile2;

/** What a file's rights allow. */
public class Drm2Options {
    public boolean bMusic;
    public boolean bRingtone;
    public boolean bSendContentURL;
    public boolean bBluetooth;
    public boolean bPreview;
    public boolean bSendAs;
}
