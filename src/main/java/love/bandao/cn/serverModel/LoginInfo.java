/*
 * Holds the logged-in user's account and profile fields. id and auth have getters only, so they
 * keep whatever parsing set. The other profile fields have setters for updating the held copy in
 * place. tel can be set but has no getter here.
 */
package love.bandao.cn.serverModel;

/**
 * The logged-in user, as the login reply gives it; the app then fills in the rest with setters.
 */
public class LoginInfo {
    /**
     * Stays 0 if the reply lacks it.
     */
    private int id;
    /**
     * There is no setter, so a changed value means building a new object.
     */
    private String auth;
    private String username;
    private String sex;
    private String birthyear;
    private String tel;
    private String hdnos;
    /**
     * Kept as text rather than a boolean, so callers compare it as a string.
     */
    private String isBDWUser;
    private String friendStatus;
    private String height;
    private String occupation;

    public int getId() {
        return id;
    }

    public String getAuth() {
        return auth;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(String birthyear) {
        this.birthyear = birthyear;
    }

    /**
     * Write-only here; nothing in this class returns tel.
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getHdnos() {
        return hdnos;
    }

    public void setHdnos(String hdnos) {
        this.hdnos = hdnos;
    }

    public String getIsBDWUser() {
        return isBDWUser;
    }

    public void setIsBDWUser(String isBDWUser) {
        this.isBDWUser = isBDWUser;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
