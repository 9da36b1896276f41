// Stand-in for the KICC signature writer (kr.co.kicc.KiccSaveBmp.KiccSaveBmp): writes the
// signature bitmap to the path as a 24-bit BMP file.
package kr.co.kicc.KiccSaveBmp;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KiccSaveBmp {
	/** 0 when written, -1 when it can't be. */
	public static int Image2Kiccbmp(Bitmap bitmap, String path) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int rowSize = (w * 3 + 3) & ~3;
		ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * h).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(54 + rowSize * h).putInt(0).putInt(54);
		bmp.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
				.putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = h - 1; y >= 0; y--) {
			for (int x = 0; x < w; x++) {
				int p = bitmap.getPixel(x, y);
				bmp.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
			}
			for (int pad = w * 3; pad < rowSize; pad++) {
				bmp.put((byte) 0);
			}
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bmp.array());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
