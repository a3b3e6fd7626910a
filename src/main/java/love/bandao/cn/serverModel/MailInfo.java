/*
 * A plain data holder for one message record: an int ID and nineteen string fields, each with a
 * getter and setter that pass the value through unchanged. Field names mix capitalised and
 * lowercase forms, and the accessor names follow them, as in getID, getIP and getPK. Nothing is
 * validated, so unset strings read null and ID reads 0.
 */
package love.bandao.cn.serverModel;

public class MailInfo {
    private int ID;
    private String Sender;
    private String Incepter;
    private String Content;
    /**
     * SendTime and Isread are strings, so any time ordering or read check works on text unless the
     * value is parsed first.
     */
    private String SendTime;
    private String Isread;
    private String senderstate;
    private String Incepterstate;
    private String IP;
    private String username;
    private String sex;
    private String type_name;
    private String educ_name;
    private String occu;
    private String hkcity;
    private String income;
    private String xxphoto;
    /**
     * age is a String here, unlike the int age in SearchListInfo, so copying a value between them
     * needs a parse.
     */
    private String age;
    private String house;
    private String PK;

    public int getID() {
        return ID;
    }

    public String getSender() {
        return Sender;
    }

    public String getIncepter() {
        return Incepter;
    }

    public String getContent() {
        return Content;
    }

    public String getSendTime() {
        return SendTime;
    }

    public String getIsread() {
        return Isread;
    }

    public String getSenderstate() {
        return senderstate;
    }

    public String getIncepterstate() {
        return Incepterstate;
    }

    public String getIP() {
        return IP;
    }

    public String getUsername() {
        return username;
    }

    public String getSex() {
        return sex;
    }

    public String getType_name() {
        return type_name;
    }

    public String getEduc_name() {
        return educ_name;
    }

    public String getOccu() {
        return occu;
    }

    public String getHkcity() {
        return hkcity;
    }

    public String getIncome() {
        return income;
    }

    public String getXxphoto() {
        return xxphoto;
    }

    public String getAge() {
        return age;
    }

    public String getHouse() {
        return house;
    }

    public String getPK() {
        return PK;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment reaches the field.
     * If the field were renamed to match, this line would assign the parameter to itself unless
     * this is added.
     */
    public void setSender(String sender) {
        Sender = sender;
    }

    public void setIncepter(String incepter) {
        Incepter = incepter;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public void setIsread(String isread) {
        Isread = isread;
    }

    public void setSenderstate(String senderstate) {
        this.senderstate = senderstate;
    }

    /**
     * This has the same case-only split as setSender, while senderstate above needs this because
     * its names match exactly.
     */
    public void setIncepterstate(String incepterstate) {
        Incepterstate = incepterstate;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setEduc_name(String educ_name) {
        this.educ_name = educ_name;
    }

    public void setOccu(String occu) {
        this.occu = occu;
    }

    public void setHkcity(String hkcity) {
        this.hkcity = hkcity;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setXxphoto(String xxphoto) {
        this.xxphoto = xxphoto;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setPK(String PK) {
        this.PK = PK;
    }
}
