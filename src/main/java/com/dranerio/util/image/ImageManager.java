package com.dranerio.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dranerio.util.common.GlobalAppDef;

import java.io.ByteArrayOutputStream;

/**
 *  이미지 동작 클래스
 */
public class ImageManager {
    /**
     * Bits are filled from the most significant end: the first pixel of each group of eight lands
     * in bit 7.
     */
    private byte[] BITFLAG = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01};
    private int BIT = 8;

    /**
     * 이미지 파일로부터 Bitmap 생성 👉 string to bitmap
     * @param filename 이미지 파일 네임
     * @return Bitmap
     */
    public Bitmap fileToBitmap(String filename) {
        return BitmapFactory.decodeFile(filename);
    }

    /**
     * Bitmap 정보로 부터 ByteArray 정보 생성 👉 bitmap to bytearray
     * @param bitmap
     * @return ByteArray
     */
    public byte[] bitmapToByteArray(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG keeps no alpha and is lossy even at quality 100, so decoding the bytes back does
        // not return the same pixels.
        bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream ) ;
        return stream.toByteArray() ;
    }

    /**
     * byteArray 정보로부터  Bitmap 생성 👉 bytearray to bitmap
     * @param byteArray
     * @return Bitmap
     */
    public Bitmap byteArrayToBitmap(byte[] byteArray){
        return BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length ) ;
    }

    /**
     * Bitmap 사이즈 조절
     * @param bmp 입력 bitmap
     * @param sizeX input x size
     * @param sizeY input y size
     * @return bitmap
     */
    public Bitmap resizeImageProcess(Bitmap bmp, int sizeX, int sizeY) {
        // Filtering blends colors at edges, so scaled pixels may no longer equal backColor
        // exactly.
        return Bitmap.createScaledBitmap(bmp, sizeX, sizeY, true);
    }

    /**
     * Bitmap 을 1비트 흑백 데이터로 변환 (행 단위로 바이트 정렬)
     * @param bmp 입력 bitmap
     * @param backColor 　背景色指定
     * @param sizeX output x size
     * @param sizeY output y size
     * @return bit data
     */
    public byte[] makeBitmapImage(Bitmap bmp, int backColor, int sizeX, int sizeY) {
        int nx = 0;
        Bitmap bitmap = resizeImageProcess(bmp, sizeX, sizeY);
        int bsize = bitmap.getWidth() * bitmap.getHeight();
        // One byte per pixel is an upper bound; the packed result needs only ceil(width/8) bytes
        // per row.
        byte[] brbuf = new byte[bsize];
        if(GlobalAppDef.LOG.equals("DEBUG")) {
            Log.e(GlobalAppDef.DEBUG, "bitmap size: " + bsize);
            Log.e(GlobalAppDef.DEBUG, "Width: " + bitmap.getWidth());
            Log.e(GlobalAppDef.DEBUG, "Height: " + bitmap.getHeight());
            Log.e(GlobalAppDef.DEBUG, "backColor: " + backColor);
        }
        for (int x = 0; x < brbuf.length; x++) {
            brbuf[x] = (byte)0x00;
        }
        int ba = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int nx2 = bitmap.getPixel(x, y);
                // A bit is set only if the pixel differs from backColor and is not 0, which is
                // fully transparent black in ARGB.
                if (nx2 != backColor) {
                    if (nx2 != 0) {
                        brbuf[ba] |= BITFLAG[nx];
                    }
                }

                nx++;
                if (nx > BIT-1) {
                    nx = 0;
                    ba++;
                }
            }
            // 행 끝에서 남은 비트가 있으면 다음 바이트로 넘어감
            if (nx > 0)
            {
                // Each row starts on a new byte: a 10-pixel row takes 2 bytes, with the last 6
                // bits left 0.
                nx = 0;
                ba++;
            }
        }

        // Trims to the bytes actually used; for example, 384x100 allocates 38400 bytes but returns
        // 4800.
        byte[] brbuf2 = new byte[ba];
        System.arraycopy(brbuf, 0, brbuf2, 0, ba);
        if(GlobalAppDef.LOG.equals("DEBUG")) {
            Log.e(GlobalAppDef.DEBUG, "byte size: " + ba);
        }
        return brbuf2;
    }
}
