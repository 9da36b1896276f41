/*
 * Holds the constants and shared mutable state for a Bluetooth reader and printer link. It defines
 * result codes, reader-to-app message codes, wait-state codes and the one-byte command codes of
 * the device protocol. It also keeps public static fields that any class can read or overwrite
 * without synchronization: the Bluetooth adapter and socket, wait flags, sign coordinates, card
 * info, key buffers and the last known device settings. `LOG` and `DEBUG` are read by
 * `ImageManager` to gate and tag its diagnostic logging.
 */
package com.dranerio.util.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.dranerio.util.parser.MCT_PrintInformation;

/**
 * global 상수 정의 클래스
 */
public class GlobalAppDef {
    /**
     * `ImageManager` logs its bitmap and byte sizes only when this equals "DEBUG", so the default
     * "RELEASE" keeps those `Log.e` calls silent.
     */
    public static String LOG = "RELEASE";
    public static String APP_TYPE = "N";

    public static final String MCT_VERSION = "1.1.2.8_M.1.2.8";
    public static final String MCT_CORE_VERSION = "1.1.2.8";
    public static final String MCT_API_VERSION = "M.1.2.8";

    /**
     * Plain result pair: 0 is failure and 1 is success, so a caller can test the result as a flag.
     */
    public static final int MCT_FAIL = 0;
    public static final int MCT_SUCCESS = 1;

    /**
     * Open errors are negative, from -1 to -6, so none collides with `MCT_FAIL` (0) or
     * `MCT_SUCCESS` (1).
     */
    public static final int MCT_OP_ALREADY_OPENED = -1;
    public static final int MCT_OP_CONNECT_TIMEOUT = -2;
    public static final int MCT_OP_NO_CONNECT_FROM_DEVICE = -3;
    public static final int MCT_OP_NO_CONNECT_FROM_BT = -4;
    public static final int MCT_OP_SERVICE_DISCOVERY_FAIL = -5;
    public static final int MCT_OP_NO_SUPPORT_FROM_DEVICE = -6;

    /**
     * Both are null until assigned, so a reader must check for null before using either one.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothSocket mSocket;

    /**
     * reader to app mesage
     */
    public static final int MH_NULL = 0;
    /**
     * Message codes run from 1 to 19 without gaps after `MH_NULL` (0), so each code is distinct.
     */
    public static final int MH_GET_DEVICE_LIST = 1;
    public static final int MH_SEARCH_DEVICE_LIST = 2;
    public static final int MH_SEARCH_DEVICE_LIST_END = 3;
    public static final int MH_CARD_DATA = 4;
    public static final int MH_CARD_CARD_ERROR_CONTINUE = 5;
    public static final int MH_CARD_CARD_ERROR_END = 6;
    public static final int MH_SIGN_POINT_DATA = 7;
    public static final int MH_MEMORY_READ = 8;
    public static final int MH_PAGER_TYPE = 9;
    public static final int MH_BOLD_STRING = 10;
    public static final int MH_PRINT_LINE = 11;
    public static final int MH_BT_CONNECT_DATA = 12;
    public static final int MH_BT_DISCONNECT_DATA = 13;
    public static final int MH_SEARCH_DEVICE_ERROR = 14;
    public static final int MH_SIGN_TOUCH_EVENT = 15;
    public static final int MH_CARD_ID_DATA = 16;
    public static final int MH_CARD_ID_ERROR_CONTINUE = 17;
    public static final int MH_CARD_ID_ERROR_END = 18;
    public static final int MH_GROUP_CARD_DATA = 19;

    /**
     * response wait state
     */
    public static boolean WAIT_FLAG = false;
    /**
     * Both flags start false and the wait type starts at `MCT_WAIT_NULL`, so at class load no
     * response is pending.
     */
    public static boolean WAIT_RESULT_FLAG = false;
    /**
     * `MCT_WAIT_NULL` is a compile-time constant, so this forward reference is inlined as 0 rather
     * than read before its declaration.
     */
    public static int WAIT_TYPE = GlobalAppDef.MCT_WAIT_NULL;

    //0. NULL
    public static final int MCT_WAIT_NULL = 0;
    //1. mode connection
    public static final int MCT_WAIT_NORMAL_MODE = 1;
    /**
     * Card ID mode is 18, out of sequence here; the wait codes still cover 1 to 21 with each value
     * used once.
     */
    public static final int MCT_WAIT_CARD_ID_MODE = 18;
    public static final int MCT_WAIT_CARD_READ_MODE = 2;
    public static final int MCT_WAIT_SIGN_MODE = 3;
    public static final int MCT_WAIT_MEMORY_WRITE = 4;
    public static final int MCT_WAIT_MEMORY_READ = 5;
    public static final int MCT_WAIT_PRINT_INFORMATION = 6;
    public static final int MCT_WAIT_SET_PAGER_MODE = 7;
    public static final int MCT_WAIT_GET_PAGER_MODE = 8;
    public static final int MCT_WAIT_SET_PRINT_BOLD_STRING = 9;
    public static final int MCT_WAIT_GET_PRINT_BOLD_STRING = 10;
    public static final int MCT_WAIT_SET_PRINT_LINE = 11;
    public static final int MCT_WAIT_GET_PRINT_LINE = 12;
    public static final int MCT_WAIT_PRINT_STRING = 13;
    public static final int MCT_WAIT_PRINT_IMAGE = 14;
    public static final int MCT_WAIT_PRINT_SPEED = 15;
    public static final int MCT_WAIT_PRINT_FONT_SIZE_UP = 16;
    public static final int MCT_WAIT_PRINT_BLACKMARKING = 17;
    public static final int MCT_WAIT_SET_AUTO_OFF_MODE = 19;
    public static final int MCT_WAIT_GET_AUTO_OFF_MODE = 20;
    public static final int MCT_WAIT_GET_BATTERY_MODE = 21;

    /**
     * command type
     */
    // normal type
    public static final byte CMD_NORMAL_MODE = (byte)0x80;            //1000 0000
    /**
     * Values of 0x80 and above need the `(byte)` cast and become negative in Java; for example
     * 0xA0 is stored as -96, so compare against bytes, not ints.
     */
    public static final byte CMD_SIGN_MODE = (byte)0xA0;              //1010 0000
    public static final byte CMD_SIGN_MODE_POINT = (byte)0xA1;        //1010 0001
    public static final byte CMD_CARD_ID_MODE = (byte)0x98;           //1001 1000

    // card type
    public static final byte CMD_CARD_READ_MODE = (byte)0x90;         //1001 0000
    /**
     * Card replies follow their mode byte: 0x91 to 0x93 after read mode 0x90, and 0x99 to 0x9B
     * after card ID mode 0x98.
     */
    public static final byte CMD_CARD_DATA = (byte)0x91;              //1001 0001
    public static final byte CMD_CARD_ERROR_CONTINUE = (byte)0x92;    //1001 0010
    public static final byte CMD_CARD_ERROR_END = (byte)0x93;         //1001 0011
    public static final byte CMD_CARD_ID_DATA = (byte)0x99;           //1001 1001
    public static final byte CMD_CARD_ID_ERROR_CONTINUE = (byte)0x9A; //1001 1010
    public static final byte CMD_CARD_ID_ERROR_END = (byte)0x9B;      //1001 1011

    // memory mode
    public static final byte CMD_MEMORY_WRITE = (byte)0xC0;           //1100 0000
    public static final byte CMD_MEMORY_READ = (byte)0xC1;            //1100 0001

    // print mode
    public static final byte CMD_PRINT_INFORMATION = (byte)0xD0;      //1101 0000
    /**
     * 0x40 fits in a signed byte, so the cast here leaves the value at 64.
     */
    public static final byte CMD_PRINT_STRING = (byte)0x40;           //0100 0000
    public static final byte CMD_PRINT_IMAGE = (byte)0x51;            //0101 0001
    public static final byte CMD_PRINT_SPEED = (byte)0x52;            //0101 0010
    public static final byte CMD_PRINT_FONT_SIZE_UP = (byte)0x58;     //0101 1000
    public static final byte CMD_PRINT_BLACKMARKING = (byte)0x59;     //0101 1001

    // application mode
    public static final byte CMD_SET_PAPER_MODE = (byte)0x60;         //0110 0000
    public static final byte CMD_GET_PAPER_MODE = (byte)0x61;         //0110 0001
    public static final byte CMD_SET_PRINT_BOLD_STRING = (byte)0x62;  //0110 0010
    public static final byte CMD_GET_PRINT_BOLD_STRING = (byte)0x63;  //0110 0011
    public static final byte CMD_SET_PRINT_LINE = (byte)0x64;         //0110 0100
    public static final byte CMD_GET_PRINT_LINE = (byte)0x65;         //0110 0101
    /**
     * The auto-off and battery commands use the 0xD5 to 0xD7 range near print information (0xD0),
     * not the 0x6x settings range.
     */
    public static final byte CMD_SET_AUTO_OFF_MODE = (byte)0xD6;      //1101 0110
    public static final byte CMD_GET_AUTO_OFF_MODE = (byte)0xD7;      //1101 0111
    public static final byte CMD_GET_BATTERY_MODE = (byte)0xD5;       //1101 0101


    /**
     * sign data
     */
    public static int MCT_SIGN_ISS = 0;
    /**
     * The sign coordinates and issue value start at 0 until they are overwritten.
     */
    public static int MCT_SIGN_X = 0;
    public static int MCT_SIGN_Y = 0;


    /**
     * reader 정보
     */
    public static final int MCT_CT_RFCARD = 1;
    /**
     * Card-type codes 1 and 2 tell RF reads from MSR reads.
     */
    public static final int MCT_CT_MSRCARD = 2;
    /**
     * Stays null until card data is stored.
     */
    public static byte[] MCT_CARD_INFO = null;

    /**
     *  현재 블루투스 연결 여부
     */
    public static boolean  mIsResBTLive = false;

    /**
     *  현재 블루투스 그룹 코드 정의
     */
    public static final String BT_GROUP_CODE_0 = "ZAQ1";
    /**
     * Five fixed group-code strings, indexed 0 to 4 by name.
     */
    public static final String BT_GROUP_CODE_1 = "XSW2";
    public static final String BT_GROUP_CODE_2 = "CDE3";
    public static final String BT_GROUP_CODE_3 = "VFR4";
    public static final String BT_GROUP_CODE_4 = "BGT5";

    /**
     *  버퍼 사이즈 정의
     */
    public static final int MCT_BUFFER_MAX_SIZE = 3000;
    /**
     * `makeBitmapImage` packs 8 pixels per byte, so a 384-pixel row becomes 384/8 = 48 bytes.
     */
    public static final int MCT_IMAGE_MAX_SIZE = 384;

    /**
     *  프린트 대기 시간 정의
     */
    public static int MCT_PRINT_SLEEP = 50;

    /**
     *  기타 정의
     */
    public static final int MCT_HEADER_LENGTH = 5;
    /**
     * Field separator used when joining or splitting text fields.
     */
    public static final String MCT_CODE_FS = "|";
    /**
     * `ImageManager` passes this as the `Log` tag.
     */
    public static final String DEBUG = "MCT";
    /**
     * Alignment codes 0, 1 and 2 for left, center and right.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    /**
     * A single instance is built at class load and shared by every reader of this field.
     */
    public static MCT_PrintInformation PRINTINFO = new MCT_PrintInformation();

    // MP 정보
    public static byte[] MP_Data_WKey1 = null;
    public static byte[] MP_Data_WKey2 = null;
    public static byte[] MP_Data_DKey1 = null;
    public static byte[] MP_Data_DKey2 = null;
    public static byte[] MP_Data_PKey1 = null;
    public static byte[] MP_Data_PKey2 = null;
    /**
     * Unlike the null `MP_Data` arrays above, these are allocated up front as 8-byte arrays of
     * zeros.
     */
    public static byte[] MP_DKey1 = new byte[8];
    public static byte[] MP_DKey2 = new byte[8];
    public static int MP_BodyLen1 = 0;
    public static int MP_BodyLen2 = 0;

    // auto off / device state
    public static byte MCT_AUTO_OFF_MODE = 0;
    /**
     * Last known device settings, each 0 until a reply sets it.
     */
    public static byte MCT_CURRENT_BATTERY = 0;
    public static byte MCT_CURRENT_PAPER_MODE = 0;
    public static byte MCT_CURRENT_PRINT_LINE = 0;
    public static byte MCT_CURRENT_PRINT_BOLD = 0;
    /**
     * Null until memory contents are read.
     */
    public static byte[] MCT_MEMORY_READ_DATA = null;

    /**
     *  에러 정의
     */
    public static final int MCT_IMAGE_8_FAIL = -6;
    /**
     * The value -6 equals `MCT_OP_NO_SUPPORT_FROM_DEVICE`, so the meaning depends on which call
     * returned it.
     */
    public static final int MCT_IMAGE_384_FAIL = -7;
    /**
     * Barcode errors take -11 to -14, clear of the other negative codes.
     */
    public static final int MCT_ERR_BARCODE_MINLEN = -11;
    public static final int MCT_ERR_BARCODE_LENGTH = -12;
    public static final int MCT_ERR_BARCODE_NOT_LCASE = -13;
    public static final int MCT_ERR_BARCODE_NOT_CHAR = -14;
}
