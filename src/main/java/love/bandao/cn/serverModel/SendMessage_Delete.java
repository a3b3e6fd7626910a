package love.bandao.cn.serverModel;

/**
 * The reply to deleting a sent message; nothing reads it yet.
 */
public class SendMessage_Delete {
}
