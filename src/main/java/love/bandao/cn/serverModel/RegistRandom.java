/*
 * Holds a keyid int and a keypsw string with plain accessors; keyid reads 0 and keypsw null until
 * set.
 */
package love.bandao.cn.serverModel;

public class RegistRandom {
    private int keyid;
    private String keypsw;

    public int getKeyid() {
        return keyid;
    }

    public void setKeyid(int keyid) {
        this.keyid = keyid;
    }

    public String getKeypsw() {
        return keypsw;
    }

    public void setKeypsw(String keypsw) {
        this.keypsw = keypsw;
    }
}
