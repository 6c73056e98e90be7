package ralleren.ncs.bluebamboo;

import ralleren.ncs.Utils;

public class StringUtil {
    /** The text between the first startTag and the next endTag, or "" (Utils.getDataBetweenTags). */
    public static String getDataBetweenTags(String src, String startTag, String endTag) {
        return Utils.getDataBetweenTags(src, startTag, endTag);
    }
}
