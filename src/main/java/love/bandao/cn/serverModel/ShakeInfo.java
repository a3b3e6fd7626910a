package love.bandao.cn.serverModel;

/**
 * One member found by shaking, with the position the server last had for them.
 */
public class ShakeInfo {
    private int userid;
    private String username;
    private String sex;
    private String xxphoto;
    private double lat;
    private double lng;

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getSex() {
        return sex;
    }

    public String getXxphoto() {
        return xxphoto;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
