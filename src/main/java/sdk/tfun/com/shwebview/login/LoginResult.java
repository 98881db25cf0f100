/*
 * Holds one login's uid, name, token and time stamp as strings. Setters fill them from the
 * server's answer, and ParseJsonUtils reads them back to build the JSON handed to the game.
 */
package sdk.tfun.com.shwebview.login;

public class LoginResult {

    private String uid;
    private String timeStamp;
    private String token;
    private String uname;
    /**
     * Stays "0" unless the server's answer carries first_login, which LoginWithGoogle then copies
     * in.
     */
    private String is_firstLogin = "0";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIs_firstLogin() {
        return is_firstLogin;
    }

    public void setIs_firstLogin(String is_firstLogin) {
        this.is_firstLogin = is_firstLogin;
    }

    @Override
    public String toString() {
        return "LoginResult{uid=" + uid + ", uname=" + uname + ", timeStamp=" + timeStamp
                + ", token=" + token + ", is_firstLogin=" + is_firstLogin + "}";
    }
}
