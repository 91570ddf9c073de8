/*
 * Queries an NTP server over UDP for the current time and delivers it to a listener as formatted
 * date strings. requestTime sends one client packet, reads the server's originate, receive and
 * transmit timestamps, and stores an estimated server time, the elapsedRealtime at which it was
 * taken, and the round-trip delay. getDate runs this on a new thread, or skips the network and
 * formats the device clock when isOnlineWifi is false. It then calls the listener's two time
 * callbacks, or onError on failure.
 */
package com.seltenia.javamailapi;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SNTPClient {

    public static final String TAG = "SntpClient";

    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    /**
     * Seconds from 1900, the NTP epoch, to 1970, the Java epoch: 70 years of 365 days plus 17 leap
     * days, which is 25567 days or 2208988800 seconds.
     */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    /**
     * Byte offsets of the 64-bit timestamps within the 48-byte NTP packet.
     */
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int REFERENCE_TIME_OFFSET = 16;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;

    /**
     * Results of the last successful requestTime: server time in Java milliseconds, the
     * elapsedRealtime when the reply arrived, and the round trip minus server processing time.
     * They keep their previous values, zero at first, when a request fails.
     */
    private long mNtpTime;
    private long mNtpTimeReference;
    private long mRoundTripTime;
    private Listener listener;

    SNTPClient(Listener listener) {
        this.listener = listener;
    }
    SNTPClient() {
    }
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // The first byte is 3 | (3 << 3) = 27, which sets leap indicator 0, version 3 and
            // client mode.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // The wall clock goes into the packet, while elapsedRealtime measures the trip, so a
            // wall-clock change during the request does not alter the delay.
            long requestTicks = System.currentTimeMillis();
            long requestTime = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);

            socket.send(request);
            // The same buffer receives the reply, so the timestamps read next come from the
            // server's packet.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = SystemClock.elapsedRealtime();
            long tripTime = responseTime - requestTime;
            long responseTicks = requestTicks + tripTime;
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Example: with originate 1000, receive 1600, transmit 1610 and responseTicks 1200
            // after a tripTime of 200, the offset is (600 + 410) / 2 = 505, the NTP time is 1705,
            // and the round trip is 200 - 10 = 190.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;
            mNtpTime = responseTicks + clockOffset;
            mNtpTimeReference = responseTime;
            mRoundTripTime = tripTime - (transmitTime - receiveTime);
        } catch (Exception e) {
            // Any failure, including a receive timeout, is reported to the listener when one is
            // set and returns false; the socket is closed in finally either way.
            if (listener != null)
                listener.onError(e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    public long getNtpTime() {
        return mNtpTime;
    }

    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    public long getRoundTripTime() {
        return mRoundTripTime;
    }
    /**
     * onTimeReceived gets a yyyy/MM/dd date and OnFullDateTime gets an HH:mm:ss dd/MM/yyyy
     * timestamp; isOnline is true only when the value came from the NTP server.
     */
    public static interface Listener{
        public void onTimeReceived(String date, boolean isOnline);
        public void onError(Exception e);

        void OnFullDateTime(String fullDateTime, boolean isOnline);
    }

    private long read32(byte[] buffer, int offset) {
        byte b0 = buffer[offset];
        byte b1 = buffer[offset + 1];
        byte b2 = buffer[offset + 2];
        byte b3 = buffer[offset + 3];

        // Turns each signed byte into its unsigned value, so byte -100 (0x9C) gives 0x1C + 0x80 =
        // 156, then joins the four bytes big-endian.
        int i0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
        int i1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
        int i2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
        int i3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;

        return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // Converts NTP seconds to Unix milliseconds and scales the 32-bit fraction by 1000 / 2^32,
        // so a fraction of 0x80000000 adds 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;

        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds >> 0);

        // Milliseconds map to a 32-bit fraction, so 250 ms gives 0x40000000; only its upper three
        // bytes are written, and the last byte is filled with a random value.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);

        buffer[offset++] = (byte) (Math.random() * 255.0);
    }

    /**
     * Callbacks run on the new background thread, not on the caller's thread. In online mode a
     * failed request calls only onError, from inside requestTime, and neither time callback fires.
     */
    public static void getDate(TimeZone timeZone,boolean isOnlineWifi,Listener listener){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    SNTPClient client = new SNTPClient(listener);
                    if (isOnlineWifi) {
                        // When the request fails, requestTime has already called onError.
                        if (client.requestTime( "time.google.com", 5000)) {
                            long now = client.getNtpTime();
                            SimpleDateFormat formatz = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                            formatz.setTimeZone(timeZone);
                            String datenow= formatz.format(now);
                            if(datenow==null||datenow.equals(""))
                                datenow = formatz.format(Calendar.getInstance().getTime());//Use Android Date&Time
                            formatz = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.ENGLISH);
                            formatz.setTimeZone(timeZone);
                            String datefullnow = formatz.format(now);
                            if(datefullnow==null||datefullnow.equals(""))
                                datefullnow = formatz.format(Calendar.getInstance().getTime());//Use Android Date&Time
                            listener.onTimeReceived(datenow, true);
                            listener.OnFullDateTime(datefullnow, true);
                        }
                    }
                    else{
                        // Offline mode formats the device clock in timeZone and reports isOnline
                        // as false.
                        SimpleDateFormat formatz = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                        formatz.setTimeZone(timeZone);
                        String datenow = formatz.format(Calendar.getInstance().getTime());
                        formatz = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.ENGLISH);
                        formatz.setTimeZone(timeZone);
                        String datefullnow = formatz.format(Calendar.getInstance().getTime());

                        listener.onTimeReceived(datenow, false);
                        listener.OnFullDateTime(datefullnow, false);
                    }
                }
                catch(Exception e){
                    // Exceptions from formatting or from the listener's time callbacks are passed
                    // to onError.
                    listener.onError(e);
                }
            }
        }).start();
    }

}
