/*
 * A plain data holder for one list entry: int id and age plus six strings, each with a getter and
 * setter that pass values through unchanged. Unset ints read 0 and unset strings read null.
 */
package love.bandao.cn.serverModel;

public class SearchListInfo {
    private int id;
    private String username;
    private String tjphoto;
    /**
     * age is an int while height and income stay strings, so only age compares numerically.
     */
    private int age;
    private String height;
    private String income;
    private String hkcity;
    private String educ_name;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getTjphoto() {
        return tjphoto;
    }

    public int getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getIncome() {
        return income;
    }

    public String getHkcity() {
        return hkcity;
    }

    public String getEduc_name() {
        return educ_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTjphoto(String tjphoto) {
        this.tjphoto = tjphoto;
    }

    /**
     * Any int is accepted here, including negative values, because no range is enforced.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setHkcity(String hkcity) {
        this.hkcity = hkcity;
    }

    public void setEduc_name(String educ_name) {
        this.educ_name = educ_name;
    }
}
