// Stand-in for opensource.jpinyin.PinyinHelper (JPinyin under its old package name, not served by
// any registry); hands on to com.github.stuxuhai.jpinyin.PinyinHelper (jpinyin 1.0).
package opensource.jpinyin;

public class PinyinHelper {

    /**
     * The first letter of each character's pinyin, e.g. "中国" gives "zg"; other characters are
     * kept as they are.
     */
    public static String getShortPinyin(String str) {
        return com.github.stuxuhai.jpinyin.PinyinHelper.getShortPinyin(str);
    }
}
