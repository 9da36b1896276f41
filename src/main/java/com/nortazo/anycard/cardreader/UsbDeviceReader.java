/*
 * Finds a USB card reader, configures it and reads swiped card data on a worker thread, delivering
 * events to a Listener through a Handler. start creates the Handler on the calling thread,
 * launches the UsbReader state machine and registers for detach broadcasts; stop ends the loop and
 * unregisters. The worker polls UsbManager, asks for permission through the Handler, opens and
 * configures the device, drains stale input, then accumulates reads until a record looks complete
 * or begins with an error marker. The Handler strips trailing bytes, decodes the data with
 * Track2DataDecoder and calls the listener, and a detach resets the worker to searching.
 */
package com.nortazo.anycard.cardreader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

/**
 * 카드리더를 관리하기 위한 클래스
 * */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class UsbDeviceReader {

    /**
     * Min API Level to use UsbDeviceReader
     */
    public static final int HONEYCOMB_MR1 = 12;

    /**
     * UsbManager
     */
    public static final String USB_SERVICE = "usb";

    /**
     * 에니카드 VID
     */
    private static final int ANYCARD_VENDOR_ID = 4292;

    /**
     * 에니카드 PID
     */
    private static final int ANYCARD_PRODUCT_ID = 60000;
    /**
     * Message.what values sent from the worker to the handler. The card-data message leaves what
     * at its default of 0, which none of these match.
     */
    private static final int NEED_PERMISSION = 10;
    private static final int DEVICE_CONNECTED = 20;
    private static final int READ_FAILED = 30;
    private static final int DEVICE_ID = 40;

    /**
     * UsbManager
     */
    private UsbManager usbManager;

    /**
     * worker thread
     */
    private Thread deviceThread;

    /**
     * Receives every event; the handler's callbacks run on the thread whose Looper the handler was
     * bound to in start.
     */
    private UsbDeviceReader.Listener listener;

    /**
     * 에니카드 UsbDevice 객체
     */
    private UsbDevice usbDevice;

    /**
     * 카드를 읽기 위해 필요한 주요 USB 정보를 담고 있는 UsbInterface
     */
    private UsbInterface usbInterface;

    /**
     * usb이벤트가 발생하는 endpoint의 객체
     */
    private UsbEndpoint usbEndPointDirectionIn;

    /**
     * 카드리더로 부터 데이터를 읽어오도록 해주는 객체
     */
    private LockedUsbDeviceConnection usbConnection = new LockedUsbDeviceConnection();

    /**
     * USB Reader의 인스턴스
     */
    private UsbDeviceReader.UsbReader usbReader;

    /**
     * UsbDeviceReader를 사용하는 Activity
     */
    private Activity delegate;

    /**
     * thread 동기를 위한 객체
     */
    private Semaphore lock = new Semaphore(1);

    /**
     * worker thread와 통신하기 위한 static handler
     */
    private static Handler handler;

    /**
     * USB_DETACHED event를 감지하기 위한 BroadcastReceiver
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs for any detached USB device, since the intent's device is never compared. It resets
        // the worker to searching and tells the listener, and it needs start to have run because
        // usbReader is dereferenced.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                usbReader.deviceDisconnected();
                UsbDeviceReader.this.listener.deviceDisconnected();
            }
        }
    };


    /**
     * Holds the reader weakly so that a pending message does not keep it alive; messages are
     * handled on the Looper of the thread that built the handler.
     */
    static class _Handler extends Handler {
        private WeakReference<UsbDeviceReader> _delegate;

        public _Handler(UsbDeviceReader delegate) {
            this._delegate = new WeakReference<UsbDeviceReader>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsbDeviceReader mgr = _delegate.get();

            // Requesting permission needs the Activity, so the worker passes the device here
            // instead of asking itself.
            if (NEED_PERMISSION == msg.what) {
                UsbDevice device = (UsbDevice) msg.obj;
                mgr.requestPermission(device);
            } else if (DEVICE_CONNECTED == msg.what) {
                mgr.listener.deviceConnected();
            } else if (READ_FAILED == msg.what) {
                mgr.listener.cardReadingFailed();
            } else if (DEVICE_ID == msg.what) {
                mgr.listener.onDeviceId((Integer) msg.obj);
            } else {
                // Any other what value, in practice the card-data message with what 0, carries the
                // raw bytes accumulated by processReadUSB.
                byte[] rawData = (byte[]) msg.obj;
                byte[] garbageRemoved = removeGarbage(rawData);
                String track2Data = Track2DataDecoder.decode(garbageRemoved);
                mgr.listener.cardReadingSuccess(track2Data);
            }
        }

        /**
         * Copies everything before the last line feed except the byte just before it. For example,
         * [A, B, C, x, 10] gives backIdx 4 and realLen 3, so the result is [A, B, C]. If the two
         * bytes after the index digits end in a line feed, this leaves the digits last, which is
         * the layout Track2DataDecoder.decode reads.
         */
        private byte[] removeGarbage(byte[] rawData) {
            int backIdx = 0;

            // find the last line feed; the byte before it is dropped as well
            for (backIdx = rawData.length - 1; backIdx >= 0; backIdx--) {
                if (10 == rawData[backIdx]) {
                    break;
                }
            }

            int realLen = backIdx - 1;
            byte[] result = new byte[realLen];
            System.arraycopy(rawData, 0, result, 0, realLen);
            return result;
        }
    }

    /**
     * Device, Reading 관련 이벤트 listener
     */
    public interface Listener {
        /**
         * Device close 이벤트
         */
        void deviceDisconnected();

        /**
         * 카드정보를 다 읽음
         */
        void cardReadingSuccess(String cardInformation);

        /**
         * 카드 읽기 실패
         */
        void cardReadingFailed();

        /**
         * device 연결 성공
         */
        void deviceConnected();

        /**
         * Device Id 받음
         */
        void onDeviceId(Integer deviceId);
    }

    /**
     * Only stores the Activity and listener and fetches UsbManager; no thread or receiver exists
     * until start is called.
     */
    public UsbDeviceReader(Activity delegate, UsbDeviceReader.Listener listener) {
        this.delegate = delegate;
        this.setListener(listener);
        this.init();
    }

    private void setListener(UsbDeviceReader.Listener listener) {
        this.listener = listener;
    }

    private void init() {
        this.usbManager = (UsbManager) delegate.getSystemService(USB_SERVICE);
    }

    /**
     * 연결된 usb 장치들 중 에니카드 장치를 찾아서 반환한다. 만약 없다면 null이 반환된다.
     *
     * @return 에니카드 UsbDevice
     */
    private UsbDevice getAnyCardUsbDevice() {
        // Returns the first device, in the map's iteration order, whose product id or vendor id
        // matches its constant, so one matching id is enough. Returns null when no such device is
        // attached.
        UsbManager manager = this.usbManager;
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice retDevice = null;

        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            if (ANYCARD_PRODUCT_ID == device.getProductId()) {
                retDevice = device;
                break;
            }

            if (device.getVendorId() == ANYCARD_VENDOR_ID) {
                retDevice = device;
                break;
            }
        }

        return retDevice;
    }


    /**
     * USB 장치 접근 허락 받기
     *
     * @param device 에니카드 UsbDevice
     */
    private void requestPermission(UsbDevice device) {
        // Does nothing when permission is already held. The system replies with a broadcast of
        // packageName + ".USB_PERMISSION", but the worker learns of a grant by polling
        // hasPermission in processRequestedPermission.
        if (device != null && !usbManager.hasPermission(device)) {
            String ACTION = delegate.getPackageName() + ".USB_PERMISSION";
            PendingIntent pi = PendingIntent.getBroadcast(delegate, 0, new Intent(ACTION), 0);
            usbManager.requestPermission(device, pi);
        }
    }

    /**
     * 에니카드 USB 통신을 위해 필요한 정보를 속성에 저장
     *
     * @param device USB장치객체
     * @return 성공실패 여부
     */
    private boolean readyAnyCardDeviceConnection(UsbDevice device) {
        // Requires permission and exactly one interface. It picks the first IN endpoint of
        // interface 0 and opens the device, and if either step fails it leaves the interface and
        // endpoint null and returns false. The opened connection is stored even when null, in
        // which case LockedUsbDeviceConnection returns its fallback values.
        boolean ready = false;

        if (this.usbManager.hasPermission(device) && 1 == device.getInterfaceCount()) {
            this.usbInterface = device.getInterface(0);

            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (UsbConstants.USB_DIR_IN == endpoint.getDirection()) {
                    this.usbEndPointDirectionIn = endpoint;
                    break;
                }
            }

            if (null == this.usbEndPointDirectionIn) {
                this.usbInterface = null;
            } else {
                UsbDeviceConnection opened = usbManager.openDevice(device);
                this.usbConnection.set(opened);

                if (null == opened) {
                    this.usbInterface = null;
                    this.usbEndPointDirectionIn = null;
                } else {
                    ready = true;
                }
            }
        }

        return ready;
    }

    /**
     * 에니카드의 칩인 CP2101을 usb chip control transfer를 통해 설정한다.
     *
     * @param connection LockedUsbDeviceConnection 객체
     * @return chip control transfer 성공, 실패 여부
     */
    private boolean setCP2101ChipControlTransfer(LockedUsbDeviceConnection connection) {
        // Sends three vendor OUT requests to the interface, in order: enable, set the RTS/DTR
        // lines, set the baud value. All three are sent even if an earlier one fails, and the
        // result is true only when every return value is 0 or more.
        final int USB_RECIP_INTERFACE = 0x01;
        final int USB_ENABLE = 0x00;
        final int USB_RQSID_SHIFT_RTSDTR = 0x07;
        final int USB_VALUE_SHIFT_RTSDTR = 0x0303;
        final int USB_RQSID_BAUDRATE = 0x01;
        final int USB_VALUE_BAUDRATE = 0x0180;

        int enable = connection.controlTransfer(
                UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT | USB_RECIP_INTERFACE,
                USB_ENABLE, 0x0001, 0, null, 0, 0);

        int rtsDtr = connection.controlTransfer(
                UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT | USB_RECIP_INTERFACE,
                USB_RQSID_SHIFT_RTSDTR, USB_VALUE_SHIFT_RTSDTR, 0,
                null, 0, 0);

        int bpsSet = connection.controlTransfer(
                UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT | USB_RECIP_INTERFACE,
                USB_RQSID_BAUDRATE, USB_VALUE_BAUDRATE, 0,
                null, 0, 0);

        return 0 > enable ? false : (0 > rtsDtr ? false : 0 <= bpsSet);
    }

    /**
     * worker thread를 시작한다.
     * */
    public void start() {
        // Does nothing while a reader exists. The static handler is built here, so it binds to the
        // calling thread's Looper; start must therefore run on a thread that has one, and the most
        // recent start among all instances owns the handler. The handler is set before the thread
        // starts because the worker posts to it.
        if (null == this.usbReader) {
            this.handler = new _Handler(this);
            this.usbReader = new UsbReader();
            this.deviceThread = new Thread(usbReader);
            this.deviceThread.setPriority(Thread.NORM_PRIORITY);
            this.deviceThread.start();
            this.registerReceiver();
        }
    }

    /**
     * worker thread를 종료한다.
     * */
    public void stop() {
        // term ends the loop after the current state step and closes the connection. The receiver
        // is unregistered unconditionally, so stop must follow start.
        if (null != this.usbReader) {
            this.usbReader.term();
            this.usbReader = null;
        }
        this.deviceThread = null;
        this.unregisterReceiver();
    }

    /**
     * 카드리더의 연결 해지를 감지하기 위해 BroadcastReceiver를 등록한다.
     * */
    @SuppressLint("InlinedApi")
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        delegate.registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterReceiver() {
        delegate.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Performs the same reset as the detach broadcast, for callers that notice a disconnect
     * themselves; it requires a running reader.
     */
    public void deviceDisconnected() {
        this.usbReader.deviceDisconnected();
        this.listener.deviceDisconnected();
    }


    /**
     * 실제 카드리더 관련 로직이 구현되어있음.
     */
    private class UsbReader implements Runnable {
        /**
         * worker thread가 살아있는지 여부
         * */
        volatile boolean isRunning = true;

        /**
         * 사용자에게 Usb permission을 물어본 여부
         * */
        boolean isQuestionPermission = false;

        /**
         * 현재 worker thread의 상태
         * */
        private volatile int state;

        /**
         * 초기 상태
         * */
        final int STATE_INITIAL = 0;

        /**
         * 카드리더를 찾는 상태
         * */
        final int STATE_FIND_DEVICE = 1;

        /**
         * Usb permission을 물어보는 상태
         * */
        final int STATE_REQUESTED_PERMISSION = 2;

        /**
         * 카드리더 통신 준비
         * */
        final int STATE_READY_USB = 3;

        /**
         * usb 버퍼를 지우는 상태
         * */
        final int STATE_CLEAR_USB_BUFFER = 4;

        /**
         * 카드정보를 읽어 오는 상태
         * */
        final int STATE_READ_USB = 5;

        /**
         * thread를 종료시키는 상태
         * */
        final int STATE_FINISH = 6;

        /**
         * Accumulates 64-byte reads until a record is recognised. It holds 1024 bytes and is
         * cleared when the next read would not fit, which drops any partial record.
         */
        private ByteBuffer readBuffer;

        public UsbReader() {
            super();
            this.readBuffer = ByteBuffer.allocate(512 * 2);
            this.state = STATE_INITIAL;
        }

        /**
         * Runs one state step per pass until isRunning drops, through term or STATE_FINISH, then
         * releases the device. STATE_INITIAL has no case in processState, so the state is set to
         * finding first.
         */
        @Override
        public void run() {
            this.setStateFindDevice();

            while(isRunning){
                this.processState();
            }

            this.clear();
        }

        public void deviceDisconnected() {
            this.setStateFindDevice();
        }

        /**
         * Called from the caller's thread and holds the outer semaphore, so it cannot interleave
         * with clear on the worker. clear closes again when run exits, and
         * LockedUsbDeviceConnection turns that second close into a no-op.
         */
        public void term() {
            lock();
            this.isRunning = false;
            if(null != usbConnection) {
                usbConnection.releaseInterface(usbInterface);
                usbConnection.close();
            }
            unlock();
        }

        /**
         * Each call performs one step. A step that returns without changing state, such as finding
         * no device, simply repeats on the next loop pass.
         */
        private void processState() {
            switch(this.state) {
                case STATE_FIND_DEVICE : this.processFindDevice(); break;
                case STATE_REQUESTED_PERMISSION : this.processRequestedPermission(); break;
                case STATE_READY_USB : this.processReadyUSB(); break;
                case STATE_CLEAR_USB_BUFFER : this.processClearUSBBuffer(); break;
                case STATE_READ_USB : this.processReadUSB(); break;
                case STATE_FINISH : this.isRunning= false; break;
            }
        }

        /**
         * Asks for permission at most once per search. isQuestionPermission stays true until
         * clear, so while permission is missing the worker keeps polling here without asking
         * again.
         */
        private void processFindDevice() {
            UsbDevice device = getAnyCardUsbDevice();
            if(null == device) {
                return;
            }

            if(!this.hasPermission(device)){
                if(isQuestionPermission == false) {
                    this.isQuestionPermission = true;

                    Message m = handler.obtainMessage();
                    m.what = NEED_PERMISSION;
                    m.obj = device;

                    handler.sendMessage(m);
                    this.state = STATE_REQUESTED_PERMISSION;
                }
            } else {
                usbDevice = device;
                this.state = STATE_READY_USB;
            }
        }

        /**
         * Polls until the device disappears, which sends the worker back to searching, or
         * permission is granted, which moves it to ready. A denial keeps the worker waiting here.
         */
        private void processRequestedPermission() {
            //시간 차이에 사용자가 카드리더를 뺐을 수도 있으니 다시 한번 체크해주기
            UsbDevice device = getAnyCardUsbDevice();
            if(null == device) {
                this.setStateFindDevice();
            } else if(this.hasPermission(device)) {
                usbDevice = device;
                this.state = STATE_READY_USB;
            }
        }

        /**
         * Any failure while opening, configuring or claiming sends the worker back to searching,
         * where clear closes whatever was opened.
         */
        private void processReadyUSB() {
            if(!this.readyUSBCommunication()) {
                this.setStateFindDevice();
            } else {
                this.state = STATE_CLEAR_USB_BUFFER;
            }
        }

        /**
         * Reads with a 1 ms timeout until a read returns 0 or an error, discarding bytes the
         * device already queued. It then empties readBuffer so the next record starts at position
         * 0, which is where isError looks.
         */
        private void processClearUSBBuffer() {
            assert null != usbConnection;
            assert null != usbEndPointDirectionIn;
            byte[] bytes = new byte[1024];
            while(true) {
                int result = usbConnection.bulkTransfer(usbEndPointDirectionIn, bytes, bytes.length, 1);
                if(0 >= result) {
                    break;
                }
            }

            ((Buffer) this.readBuffer).clear();

            this.state = STATE_READ_USB;
        }

        /**
         * The 500 ms timeout returns control to the loop so isRunning is rechecked, and negative
         * counts are ignored. The error check runs before the card check, and either outcome
         * empties the buffer.
         */
        private void processReadUSB() {
            assert null != usbConnection;
            assert null != usbEndPointDirectionIn;

            byte[] bytes = new byte[64];

            final int REQUEST_TIMEOUT = 500;
            int readCount = usbConnection.bulkTransfer(usbEndPointDirectionIn, bytes, bytes.length, REQUEST_TIMEOUT);
            if(0 <= readCount) {
                if (readBuffer.remaining() < readCount) {
                    ((Buffer) readBuffer).clear();
                }
                readBuffer.put(bytes, 0, readCount);
                if(this.isError(readBuffer)) {
                    Message m = handler.obtainMessage();
                    m.what = READ_FAILED;
                    handler.sendMessage(m);

                    ((Buffer) readBuffer).clear();
                } else if(this.isCardNo(readBuffer)) {
                    // Copies bytes 0 up to the position, i.e. the whole record, and sends them
                    // with what left at 0.
                    byte[] result = new byte[readBuffer.position()];
                    ((Buffer) readBuffer).position(0);
                    readBuffer.get(result);

                    Message m = handler.obtainMessage();
                    m.obj = result;

                    handler.sendMessage(m);

                    ((Buffer) readBuffer).clear();
                }
            }
        }

        /**
         * Needs at least 26 bytes. The byte six from the end must then be '?' (63) and the next
         * three must parse as an integer. For example, a buffer ending '?', '1', '2', '3', x, y
         * qualifies, leaving two bytes after the digits.
         */
        private boolean isCardNo(ByteBuffer buffer) {
            boolean isCard = false;
            final int EXCEPT_FILE_LENGTH = 2;
            if(EXCEPT_FILE_LENGTH + 8 + 8 + 8 <= readBuffer.position()){
                final int ASCII_VALUE_LESS_THAN = 63;
                byte lessThan = readBuffer.get(readBuffer.position() - 6);
                if(ASCII_VALUE_LESS_THAN == lessThan) {
                    byte[] no = new byte[]{readBuffer.get(readBuffer.position() - 5),
                            readBuffer.get(readBuffer.position() - 4),
                            readBuffer.get(readBuffer.position() - 3)};
                    try{
                        Integer.parseInt(new String(no));
                        isCard = true;
                    } catch(Exception ignored){}
                }
            }

            return isCard;
        }

        /**
         * True when the buffer begins with the ASCII bytes of "error"; this is checked only once
         * at least five bytes are present.
         */
        private boolean isError(ByteBuffer buffer) {
            String error = "error";
            if(error.length() <= buffer.position()) {
                char[] eChars = new char[]{'e','r','r','o','r'};
                return (eChars[0] == buffer.get(0) &&
                        eChars[1] == buffer.get(1) &&
                        eChars[2] == buffer.get(2) &&
                        eChars[3] == buffer.get(3) &&
                        eChars[4] == buffer.get(4));
            } else {
                return false;
            }
        }

        /**
         * DEVICE_CONNECTED is sent only after the device is opened, the chip is configured and the
         * interface is claimed with force, in that order.
         */
        private boolean readyUSBCommunication() {
            boolean ready = false;
            if (readyAnyCardDeviceConnection(usbDevice)) {
                if (setCP2101ChipControlTransfer(usbConnection)) {
                    if (usbConnection.claimInterface(usbInterface, true)) {
                        Message m = handler.obtainMessage();
                        m.what = DEVICE_CONNECTED;
                        handler.sendMessage(m);

                        ready = true;
                    }
                }
            }

            return ready;
        }

        private boolean hasPermission(UsbDevice device) {
            return usbManager.hasPermission(device);
        }

        /**
         * Releases the previous device before searching, so a replugged reader is opened afresh.
         */
        private void setStateFindDevice() {
            this.clear();
            this.state = STATE_FIND_DEVICE;
        }

        /**
         * Under the outer semaphore, releases and closes the connection and resets the device
         * fields and the permission flag, so the next search may ask for permission again.
         */
        private void clear() {
            lock();
            if(null != usbConnection) {
                usbConnection.releaseInterface(usbInterface);
                usbConnection.close();
            }

            this.isQuestionPermission = false;
            usbDevice = null;
            usbEndPointDirectionIn = null;
            usbInterface = null;
            unlock();
        }
    }

    /**
     * Shared by term on the caller's thread and clear on the worker thread.
     */
    private void lock(){
        try {
            this.lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void unlock(){
        this.lock.release();
    }
}
