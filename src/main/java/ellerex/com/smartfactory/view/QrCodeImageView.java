/*
 * Encodes the given text with zxing's QRCodeWriter into a BitMatrix and copies it pixel by pixel
 * into an ARGB bitmap that becomes this view's image.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a string as a QR code, encoded by zxing and drawn black on white.
 */
public class QrCodeImageView extends ImageView {

    /** Side of the drawn bitmap in px; the ImageView scales it to its own size. */
    private static final int SIZE = 512;

    public QrCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQrCodeContent(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded, and MARGIN 1 keeps a border one
        // module wide.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A set bit is a dark module, so it becomes black and every other pixel white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // When encoding fails only the stack trace is printed, and the previous image stays.
            e.printStackTrace();
        }
    }
}
