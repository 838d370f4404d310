/*
 * Tests whether a single char is a common Chinese character and converts a char to its pinyin
 * through pinyin4j with the default output format. isChineseCharacter matches the char against one
 * CJK range. getPinYinSpelling joins every reading of a character, and each reading is followed by
 * the platform line separator.
 */
package ellerex.com.smartfactory.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CharacterParser {

    /**
     * The range U+4E00 to U+9FA5 covers the common CJK unified ideographs; callers pass one char,
     * so the + quantifier never matches more than one.
     */
    private static Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]+");
    private static Matcher matcher;

    /**
     * 是否是汉字
     */
    public static boolean isChineseCharacter(char ch) {
        matcher = pattern.matcher(String.valueOf(ch));
        return matcher.find();
    }

    public static String getPinYinSpelling(char ch) {
        // 创建一个转换对象
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        String[] pinyin = null;
        String resultStr = null;
        try {
            // For a char that is not Chinese, pinyin4j returns null, and concatPinyinStringArray
            // turns that into an empty string; a format exception instead leaves the result null.
            pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            // 把字符数组转为字符串
            resultStr = concatPinyinStringArray(pinyin);
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }
        return resultStr;
    }

    private static String concatPinyinStringArray(String[] pinyinArray) {
        StringBuffer pinyinStrBuf = new StringBuffer();
        if ((null != pinyinArray) && (pinyinArray.length > 0)) {
            for (int i = 0; i < pinyinArray.length; i++) {
                // A character with readings r1 and r2 becomes r1 + separator + r2 + separator, so
                // any non-empty result ends with a line separator.
                pinyinStrBuf.append(pinyinArray[i]).append(System.getProperty("line.separator"));
            }
        }
        String outputString = pinyinStrBuf.toString();
        return outputString;
    }
}
