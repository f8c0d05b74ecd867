/*
 * Each setter stores one field and returns this, and a() returns the same object unchanged.
 */
package f.f.a.c.a;

/** Stand-in: the Kwai sign-in request and its builder (state, response type, auth mode, apps to try). */
public class a {
    public String state;
    public String responseType;
    public int authMode;
    public String[] apps = new String[0];

    public static a b() {
        return new a();
    }

    public a e(String state) {
        this.state = state;
        return this;
    }

    public a b(String responseType) {
        this.responseType = responseType;
        return this;
    }

    public a c(int authMode) {
        this.authMode = authMode;
        return this;
    }

    public a d(String[] apps) {
        this.apps = apps;
        return this;
    }

    public a a() {
        return this;
    }
}
