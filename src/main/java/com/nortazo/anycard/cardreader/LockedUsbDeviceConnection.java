/*
 * Wraps an Android UsbDeviceConnection so that releasing an interface, closing, transfers and
 * claiming run one at a time under a single-permit semaphore. Each of them returns a fallback
 * value instead of touching a connection that is absent.
 */
package com.nortazo.anycard.cardreader;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.concurrent.Semaphore;

/**
 * UsbDeviceConnection을 thread-safe하게 사용하기 위해
 * UsbDeviceConnection을 wrapping해서 만든 class
 * */
@SuppressLint("NewApi")
public class LockedUsbDeviceConnection {
    /**
     * Null before set is called, after close, or when set is given null; every locked method
     * checks it before use.
     */
    private UsbDeviceConnection connection;
    private Semaphore lock = new Semaphore(1);


    /**
     * Replaces the connection without taking the semaphore; the value may be null.
     */
    public void set(UsbDeviceConnection usbDeviceConnection) {
        this.connection = usbDeviceConnection;
    }

    public void releaseInterface (UsbInterface intf) {
        lock();
        try {
            if ( null == connection) {
                return;
            }

            connection.releaseInterface (intf);
        } finally {
            unlock();
        }
    }

    /**
     * Clears the field after closing, so later calls get -1, false or nothing instead of reaching
     * a closed connection, and a second close does nothing.
     */
    public void close(){
        lock();
        try {
            if (null == connection) {
                return;
            }

            connection.close();
            connection = null;
        } finally {
            unlock();
        }
    }

    /**
     * Returns -1 when there is no connection, the same value UsbDeviceConnection.bulkTransfer
     * returns on failure, so callers treat a missing connection like a failed transfer.
     */
    public int bulkTransfer (UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        lock();
        try {
            if (null == connection) {
                return -1;
            }

            return connection.bulkTransfer (endpoint, buffer, length ,timeout);
        } finally {
            unlock();
        }
    }

    public boolean  claimInterface (UsbInterface intf, boolean force) {
        lock();
        try {
            if (null == connection) {
                return false;
            }

            return connection.claimInterface(intf, force);
        } finally {
            unlock();
        }
    }

    public int	controlTransfer (int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        lock();
        try {
            if (null == connection) {
                return -1;
            }

            return connection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        } finally {
            unlock();
        }
    }

    private void lock() {
        // Waits for the permit even if the thread is interrupted, so lock never returns without
        // holding it.
        lock.acquireUninterruptibly();
    }

    private void unlock() {
        lock.release();
    }
}
