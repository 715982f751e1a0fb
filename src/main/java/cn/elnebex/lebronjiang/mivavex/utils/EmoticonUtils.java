/*
 * Maps the bracketed text keys of chat emoticons to drawable resources: getExpressionRes lists
 * emoticon names for a picker, containsKey tests a key, and getEmoticonText turns every key in a
 * message into an inline image span. The fields, NAMES and the static map each list the same
 * emoticons and have to be kept in step.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat emoticons: each public static String field (read by reflection, name = drawable name) holds
 * the text key ("[..]") that stands for that emoticon in a message.
 */
public class EmoticonUtils {

    public static final String expression_12x = "[微笑]";
    public static final String expression_22x = "[撇嘴]";
    public static final String expression_32x = "[色]";
    public static final String expression_42x = "[发呆]";
    public static final String expression_52x = "[得意]";
    public static final String expression_62x = "[流泪]";
    public static final String expression_72x = "[害羞]";
    public static final String expression_82x = "[闭嘴]";
    public static final String expression_92x = "[睡]";
    public static final String expression_102x = "[大哭]";
    public static final String expression_112x = "[尴尬]";
    public static final String expression_122x = "[发怒]";
    public static final String expression_132x = "[调皮]";
    public static final String expression_142x = "[呲牙]";
    public static final String expression_152x = "[惊讶]";
    public static final String expression_162x = "[难过]";

    /**
     * Field and drawable names in picker order; getExpressionRes returns a prefix of this array,
     * so a new emoticon needs an entry here as well as a field and a map entry.
     */
    private static final String[] NAMES = {
            "expression_12x",
            "expression_22x",
            "expression_32x",
            "expression_42x",
            "expression_52x",
            "expression_62x",
            "expression_72x",
            "expression_82x",
            "expression_92x",
            "expression_102x",
            "expression_112x",
            "expression_122x",
            "expression_132x",
            "expression_142x",
            "expression_152x",
            "expression_162x"
    };

    /**
     * LinkedHashMap keeps insertion order, so getEmoticonText always applies the keys in the order
     * listed below.
     */
    private static final Map<String, Integer> EMOTICONS = new LinkedHashMap<String, Integer>();

    static {
        EMOTICONS.put(expression_12x, R.drawable.expression_12x);
        EMOTICONS.put(expression_22x, R.drawable.expression_22x);
        EMOTICONS.put(expression_32x, R.drawable.expression_32x);
        EMOTICONS.put(expression_42x, R.drawable.expression_42x);
        EMOTICONS.put(expression_52x, R.drawable.expression_52x);
        EMOTICONS.put(expression_62x, R.drawable.expression_62x);
        EMOTICONS.put(expression_72x, R.drawable.expression_72x);
        EMOTICONS.put(expression_82x, R.drawable.expression_82x);
        EMOTICONS.put(expression_92x, R.drawable.expression_92x);
        EMOTICONS.put(expression_102x, R.drawable.expression_102x);
        EMOTICONS.put(expression_112x, R.drawable.expression_112x);
        EMOTICONS.put(expression_122x, R.drawable.expression_122x);
        EMOTICONS.put(expression_132x, R.drawable.expression_132x);
        EMOTICONS.put(expression_142x, R.drawable.expression_142x);
        EMOTICONS.put(expression_152x, R.drawable.expression_152x);
        EMOTICONS.put(expression_162x, R.drawable.expression_162x);
    }

    /** The first count emoticon names (drawable and field names). */
    public static List<String> getExpressionRes(int count) {
        List<String> list = new ArrayList<String>();
        // Bounded by both count and the array length: count 20 yields all 16 names, and a zero or
        // negative count yields an empty list.
        for (int i = 0; i < count && i < NAMES.length; i++) {
            list.add(NAMES[i]);
        }
        return list;
    }

    /**
     * Matches only a whole key with its brackets, such as "[微笑]", not the bare word inside.
     */
    public static boolean containsKey(String key) {
        return EMOTICONS.containsKey(key);
    }

    /** text with every emoticon key shown as its image; size in px, or <= 0 for the image's own size */
    public static Spannable getEmoticonText(Context context, String text, int size) {
        // Null text becomes an empty spannable, so callers always get a non-null result.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        // Positions are searched in this copy of the text; spans never change the characters, so
        // the offsets stay valid while spans are added.
        String s = spannable.toString();
        for (Map.Entry<String, Integer> entry : EMOTICONS.entrySet()) {
            String key = entry.getKey();
            int start = s.indexOf(key);
            while (start >= 0) {
                // A new Drawable is fetched for each occurrence, so every span gets its own
                // bounds.
                Drawable drawable = context.getResources().getDrawable(entry.getValue());
                if (size > 0) {
                    drawable.setBounds(0, 0, size, size);
                } else {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                // Exclusive-exclusive spans do not grow when text is inserted at their edges.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes after the matched key, so "a[微笑][微笑]" gets spans over 1..5 and
                // 5..9, with no overlap.
                start = s.indexOf(key, start + key.length());
            }
        }
        return spannable;
    }
}
