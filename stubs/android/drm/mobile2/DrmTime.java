// Stand-in for the phone's OMA DRM v2 engine, written from the app's callers. This device has no DRM
// agent: protected files are known by their extension and never hold rights, so they don't play.
package android.drm.mobile2;

/** A date, time or interval of a right. */
public class DrmTime {
    public int year;
    public int month;
    public int day;
    public int hours;
    public int minutes;
    public int seconds;

    @Override
    public String toString() {
        return year + "-" + month + "-" + day + " " + hours + ":" + minutes + ":" + seconds;
    }
}
