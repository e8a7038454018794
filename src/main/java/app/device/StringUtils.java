/*
 * Small string helpers built on TextUtils and a regular expression, plus a shared empty-string
 * value that DeviceInfo and GameSdk use as their fallback result.
 */
package app.device;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean allNotEmpty(CharSequence... strings) {
        // A null array gives false. An empty array gives true because no element fails the check.
        boolean result = false;
        if (strings != null) {
            result = true;
            for (CharSequence str : strings) {
                if (TextUtils.isEmpty(str)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * 去掉所有的空格
     */
    public static String removeWhitespace(CharSequence input) {
        if (input == null || input.length() <= 0) {
            return "";
        }
        // The \s* branch also matches at zero-length spots, which are replaced by nothing. The net
        // effect removes every whitespace run, e.g. "a b\tc" becomes "abc".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(input);
        return m.replaceAll("");
    }
    /**
     * 判断字符串相等
     *
     * <pre>
     * StringUtils.isEqual(null, null)   = true
     * StringUtils.isEqual(null, &quot;&quot;)   = false
     * StringUtils.isEqual(&quot;&quot;, null)   = false
     * StringUtils.isEqual(&quot;&quot;, &quot;&quot;)     = true
     * StringUtils.isEqual(&quot;abc&quot;, &quot;abc&quot;) = true
     * StringUtils.isEqual(&quot;abc&quot;, &quot;ABC&quot;) = false
     * </pre>
     *
     * @return isEqual
     */
    public static boolean isEqual(String str1, String str2) {
        return TextUtils.equals(str1, str2);
    }

    public static String empty = "";
}
