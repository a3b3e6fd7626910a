package love.bandao.cn.serverModel;

import java.util.Arrays;

/**
 * The pick lists of the profile forms. A value's index is its position in the list, which is
 * what the server stores for isphoto (0 不限制, 1 有照片) and zyzt (1 征友进行中, 2 正在约会中).
 */
public enum ServerEnum {
    NIAN_FEN(years(1950, 2000)),
    XING_BIE("帅哥", "美女"),
    HUN_YIN("未婚", "离异", "丧偶"),
    XUE_LI("初中", "高中", "中专", "大专", "本科", "硕士", "博士"),
    ZHAO_PIAN("不限制", "有照片"),
    ZHU_FANG_ME("已购房", "租房", "与父母同住", "单位宿舍"),
    ZHU_FANG("不限制", "已购房", "租房", "与父母同住"),
    HU_KOU("不限制", "本地户口", "外地户口"),
    ZHEGN_YOU_ZHUANG_TAI("找到了中意的人选", "征友进行中", "正在约会中");

    private final String[] items;

    ServerEnum(String... items) {
        this.items = items;
    }

    private static String[] years(int from, int to) {
        String[] years = new String[to - from + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(from + i);
        }
        return years;
    }

    public String[] toList() {
        return items.clone();
    }

    public String getName(int index) {
        return items[index];
    }

    /**
     * -1 when the name is not in the list.
     */
    public int getIndexValue(String name) {
        return Arrays.asList(items).indexOf(name);
    }
}
