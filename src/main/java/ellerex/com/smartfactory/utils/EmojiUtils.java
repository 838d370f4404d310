/*
 * Turns face codes in message text into emoji images. FACE_DRAWABLES holds the images in order,
 * and the static block builds the matching text codes. getSmiledText scans a string for those
 * codes and lays an ImageSpan of the right image over each one. The underlying characters stay
 * unchanged, so the text can still be sent or stored as plain codes.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ellerex.com.smartfactory.R;

/**
 * Description : 表情。face_patterns[i]是消息文字里表示FACE_DRAWABLES[i]的文本，
 * FACE_DRAWABLES最后一个是表情键盘的删除键。
 */
public class EmojiUtils {

    /**
     * Order matters: the face with code number n sits at index n - 1. The delete key must stay
     * last, because face_patterns is one entry shorter and so never reaches it.
     */
    public static final int[] FACE_DRAWABLES = {
            R.drawable.emoji_001, R.drawable.emoji_002, R.drawable.emoji_003, R.drawable.emoji_004, R.drawable.emoji_005, R.drawable.emoji_006,
            R.drawable.emoji_007, R.drawable.emoji_008, R.drawable.emoji_009, R.drawable.emoji_010, R.drawable.emoji_011, R.drawable.emoji_012,
            R.drawable.emoji_013, R.drawable.emoji_014, R.drawable.emoji_015, R.drawable.emoji_016, R.drawable.emoji_017, R.drawable.emoji_018,
            R.drawable.emoji_019, R.drawable.emoji_020, R.drawable.emoji_021, R.drawable.emoji_022, R.drawable.emoji_023, R.drawable.emoji_024,
            R.drawable.emoji_025, R.drawable.emoji_026, R.drawable.emoji_027, R.drawable.emoji_028, R.drawable.emoji_029, R.drawable.emoji_030,
            R.drawable.emoji_031, R.drawable.emoji_032, R.drawable.emoji_033, R.drawable.emoji_034, R.drawable.emoji_035, R.drawable.emoji_036,
            R.drawable.emoji_037, R.drawable.emoji_038, R.drawable.emoji_039, R.drawable.emoji_040, R.drawable.emoji_041, R.drawable.emoji_042,
            R.drawable.emoji_043, R.drawable.emoji_044, R.drawable.emoji_045, R.drawable.emoji_046, R.drawable.emoji_047, R.drawable.emoji_048,
            R.drawable.emoji_049, R.drawable.emoji_050, R.drawable.emoji_051, R.drawable.emoji_052, R.drawable.emoji_053, R.drawable.emoji_054,
            R.drawable.emoji_055, R.drawable.emoji_056, R.drawable.emoji_057, R.drawable.emoji_058, R.drawable.emoji_059, R.drawable.emoji_060,
            R.drawable.emoji_061, R.drawable.emoji_062, R.drawable.emoji_063, R.drawable.emoji_064, R.drawable.emoji_065, R.drawable.emoji_066,
            R.drawable.emoji_067, R.drawable.emoji_068, R.drawable.emoji_069, R.drawable.emoji_070, R.drawable.emoji_071, R.drawable.emoji_072,
            R.drawable.emoji_073, R.drawable.emoji_074, R.drawable.emoji_075, R.drawable.emoji_076, R.drawable.emoji_077, R.drawable.emoji_078,
            R.drawable.emoji_079, R.drawable.emoji_080, R.drawable.emoji_081, R.drawable.emoji_082, R.drawable.emoji_083, R.drawable.emoji_084,
            R.drawable.emoji_085, R.drawable.emoji_086, R.drawable.emoji_087, R.drawable.emoji_088, R.drawable.emoji_089, R.drawable.emoji_090,
            R.drawable.emoji_091, R.drawable.emoji_092, R.drawable.emoji_093, R.drawable.emoji_094, R.drawable.emoji_095, R.drawable.emoji_096,
            R.drawable.emoji_097, R.drawable.emoji_098, R.drawable.emoji_099, R.drawable.emoji_100, R.drawable.emoji_101, R.drawable.emoji_102,
            R.drawable.emoji_delete
    };

    /** "[f001]" .. "[f102]" */
    public static final String[] face_patterns = new String[FACE_DRAWABLES.length - 1];

    static {
        // Builds each code from its position: index 0 becomes "[f001]" and index 101 becomes
        // "[f102]". The three-digit zero padding matches the exactly three digits that FACE
        // requires.
        for (int i = 0; i < face_patterns.length; i++) {
            face_patterns[i] = String.format(Locale.US, "[f%03d]", i + 1);
        }
    }

    /**
     * Captures exactly three digits followed by the closing bracket, so "[f1]" or "[f1000]" is
     * never turned into an image.
     */
    private static final Pattern FACE = Pattern.compile("\\[f(\\d{3})\\]");

    /** 把文字中的表情文本换成sizePx大小的表情图片 */
    public static Spannable getSmiledText(Context context, String text, int sizePx) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = FACE.matcher(text);
        while (matcher.find()) {
            // Turns the code into an array index: "[f005]" gives 5 - 1 = 4.
            int index = Integer.parseInt(matcher.group(1)) - 1;
            // Bounded by face_patterns rather than FACE_DRAWABLES, so "[f000]" (index -1) and
            // "[f103]" (index 102, the delete key) stay as plain text.
            if (index >= 0 && index < face_patterns.length) {
                Drawable drawable = context.getResources().getDrawable(FACE_DRAWABLES[index]);
                // A drawable fresh from resources has empty bounds, and ImageSpan sizes the image
                // from those bounds; here every face becomes a sizePx square.
                drawable.setBounds(0, 0, sizePx, sizePx);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** 表情键盘输入用，图片为20dp */
    public static Spannable getSmiledText(Context context, String pattern) {
        // Converts 20 dp to pixels by truncating, so at density 2.75 a face is 55 pixels and at
        // 1.5 it is 30.
        return getSmiledText(context, pattern, (int) (20 * context.getResources().getDisplayMetrics().density));
    }
}
