/*
 * A plain data holder for one entry with an int friendid and eleven string fields, each exposed by
 * a getter and setter that store and return the value as given. No field is checked or derived, so
 * unset strings read null and friendid reads 0.
 */
package love.bandao.cn.serverModel;

public class AttentionInfo {

    private String friendname;
    /**
     * friendid is the only int field here and defaults to 0 when it is never set.
     */
    private int friendid;
    private String xxphoto;
    private String sex;
    /**
     * age, income and height are strings, so sorting compares text: "9" orders after "10". Parse
     * them before any numeric comparison.
     */
    private String age;
    private String educ_name;
    private String income;
    private String height;
    private String hkcity;
    private String uusername;
    private String muser;
    /**
     * xxphoto2 is independent of xxphoto; setting one leaves the other unchanged.
     */
    private String xxphoto2;

    public String getFriendname() {
        return friendname;
    }

    public int getFriendid() {
        return friendid;
    }

    public String getXxphoto() {
        return xxphoto;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getEduc_name() {
        return educ_name;
    }

    public String getIncome() {
        return income;
    }

    public String getHeight() {
        return height;
    }

    public String getHkcity() {
        return hkcity;
    }

    public String getUusername() {
        return uusername;
    }

    public String getMuser() {
        return muser;
    }

    public String getXxphoto2() {
        return xxphoto2;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public void setFriendid(int friendid) {
        this.friendid = friendid;
    }

    public void setXxphoto(String xxphoto) {
        this.xxphoto = xxphoto;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setEduc_name(String educ_name) {
        this.educ_name = educ_name;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHkcity(String hkcity) {
        this.hkcity = hkcity;
    }

    public void setUusername(String uusername) {
        this.uusername = uusername;
    }

    public void setMuser(String muser) {
        this.muser = muser;
    }

    public void setXxphoto2(String xxphoto2) {
        this.xxphoto2 = xxphoto2;
    }
}
