/*
 * Holds one tximg string through a plain getter and setter.
 */
package love.bandao.cn.serverModel;

public class HeadImageInfo {
    private String tximg;

    public String getTximg() {
        return tximg;
    }

    public void setTximg(String tximg) {
        this.tximg = tximg;
    }
}
