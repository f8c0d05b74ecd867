package f.f.a.c.a;

/** Stand-in: the Kwai sign-in request and its builder (state, response type, auth mode, apps to try). */
public class a_2 {
    public String state;
    public String responseType;
    public int authMode;
    public String[] apps = new String[0];

    public static a_2 b() {
        return new a_2();
    }

    public a_2 e(String state) {
        this.state = state;
        return this;
    }

    public a_2 b(String responseType) {
        this.responseType = responseType;
        return this;
    }

    public a_2 c(int authMode) {
        this.authMode = authMode;
        return this;
    }

    public a_2 d(String[] apps) {
        this.apps = apps;
        return this;
    }

    public a_2 a() {
        return this;
    }
}
