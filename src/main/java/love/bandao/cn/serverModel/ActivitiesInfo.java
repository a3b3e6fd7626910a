/*
 * A plain data holder for one activity entry: an int id plus eight string fields, each with a
 * getter and setter that store and return the value unchanged. Nothing is validated or derived, so
 * an unset id reads 0 and any unset string reads null.
 */
package love.bandao.cn.serverModel;

public class ActivitiesInfo {
    private int id;
    private String img;
    private String murl;
    private String title;
    /**
     * orderid and isnew are kept as strings, so any ordering or flag check must parse or compare
     * text.
     */
    private String orderid;
    private String isnew;
    private String rq;
    private String addr;
    private String rs;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getMurl() {
        return murl;
    }

    public String getTitle() {
        return title;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getIsnew() {
        return isnew;
    }

    public String getRq() {
        return rq;
    }

    public String getAddr() {
        return addr;
    }

    public String getRs() {
        return rs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }
}
