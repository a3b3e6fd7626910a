package love.bandao.cn.serverModel;

/**
 * The registration reply: the username the server gave.
 */
public class RegisterInfo {
    private String username;

    public String getUsername() {
        return username;
    }
}
