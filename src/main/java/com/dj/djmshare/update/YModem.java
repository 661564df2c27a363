/*
 * Runs the sender side as a state machine fed one byte at a time. start loads the file, checks the
 * optional MD5 and arms WAIT_START, and every later move happens in onByte as replies arrive. Each
 * send records the packet as lastPacket, hands it to onDataReady and restarts a main-looper timer,
 * while stop sets DONE and cancels that timer. The caller must pass every device reply to
 * onReceiveData and write each onDataReady array to the link unchanged.
 */
package com.dj.djmshare.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * YModem 发送端: 把固件文件按 YModem 协议分包, 每包经 onDataReady 交给调用方发送,
 * 设备的应答经 onReceiveData 送回。
 * 流程: 设备发 'C' -> 第 0 包(文件名与大小) -> ACK, 'C' -> 数据包(1024 字节, 各等 ACK)
 * -> EOT, NAK -> EOT, ACK, 'C' -> 空的第 0 包 -> ACK, 完成。
 * 包格式: 头(SOH 128 / STX 1024), 序号, 序号取反, 数据, CRC16(XMODEM, 高字节在前)。
 */
public class YModem {
    private static final byte SOH = 0x01;
    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;
    private static final byte C = 0x43;
    private static final int DATA_SIZE = 1024;
    private static final long TIMEOUT = 5000;
    private static final int MAX_RESEND = 5;

    private enum Step { WAIT_START, HEADER_SENT, WAIT_DATA_START, DATA_SENT, EOT1_SENT, EOT2_SENT, WAIT_END_START, END_SENT, DONE }

    private final Context context;
    private final String filePath;
    private final String fileName;
    private final String md5;
    private final YModemListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private byte[] file;
    /**
     * Starts as DONE, so bytes received before start are ignored, except CAN.
     */
    private Step step = Step.DONE;
    /**
     * offset counts the bytes already acknowledged, and seq is the number of the next data packet,
     * wrapping from 255 to 0.
     */
    private int offset;
    private int seq;
    private byte[] lastPacket;
    private int resendCount;

    private YModem(Builder builder) {
        this.context = builder.context;
        this.filePath = builder.filePath;
        this.fileName = builder.fileName;
        this.md5 = builder.md5;
        this.listener = builder.listener;
    }

    /** 读入文件并等设备发 'C' */
    public void start() {
        try {
            InputStream in = new InputStreamSource().getStream(context, filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the whole file into memory before any packet is built.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            file = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed("file: " + e.getMessage());
            return;
        }
        // A null or empty md5 skips the check; otherwise the comparison ignores hex case.
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(md5(file))) {
            listener.onFailed("md5");
            return;
        }
        offset = 0;
        seq = 1;
        lastPacket = null;
        step = Step.WAIT_START;
    }

    public void stop() {
        step = Step.DONE;
        handler.removeCallbacks(timeout);
    }

    /** 设备的应答 */
    public void onReceiveData(byte[] data) {
        if (data == null) {
            return;
        }
        for (byte b : data) {
            onByte(b);
        }
    }

    private void onByte(byte b) {
        if (b == CAN) {
            stop();
            listener.onFailed("canceled");
            return;
        }
        // A NAK resends the last packet in any step except EOT1_SENT, where a NAK is the expected
        // reply to the first EOT.
        if (b == NAK && lastPacket != null && step != Step.EOT1_SENT) {
            send(lastPacket);
            return;
        }
        switch (step) {
            case WAIT_START:
                if (b == C) {
                    step = Step.HEADER_SENT;
                    send(header(fileName, file.length));
                }
                break;
            case HEADER_SENT:
                if (b == ACK) {
                    step = Step.WAIT_DATA_START;
                    // The timer is cancelled on ACK, so waiting for the following C has no
                    // timeout.
                    handler.removeCallbacks(timeout);
                }
                break;
            case WAIT_DATA_START:
                if (b == C) {
                    sendData();
                }
                break;
            case DATA_SENT:
                if (b == ACK) {
                    // Example with a 2500-byte file: the ACKs move offset to 1024, then 2048, then
                    // min(2500, 3072) = 2500, and onProgress reports those values.
                    offset = Math.min(file.length, offset + DATA_SIZE);
                    seq = (seq + 1) & 0xFF;
                    listener.onProgress(offset, file.length);
                    sendData();
                }
                break;
            case EOT1_SENT:
                if (b == NAK) {
                    step = Step.EOT2_SENT;
                    send(new byte[]{EOT});
                }
                break;
            case EOT2_SENT:
                if (b == ACK) {
                    step = Step.WAIT_END_START;
                    handler.removeCallbacks(timeout);
                }
                break;
            case WAIT_END_START:
                if (b == C) {
                    step = Step.END_SENT;
                    send(packet(SOH, 0, new byte[128]));
                }
                break;
            case END_SENT:
                if (b == ACK) {
                    stop();
                    listener.onSuccess();
                }
                break;
            default:
                break;
        }
    }

    private void sendData() {
        // With 2500 bytes, the call after the third ACK finds offset 2500 and sends EOT instead of
        // another packet.
        if (offset >= file.length) {
            step = Step.EOT1_SENT;
            send(new byte[]{EOT});
            return;
        }
        byte[] data = new byte[DATA_SIZE];
        // The last packet is padded with 0x1A; with 2500 bytes, packet 3 copies 452 bytes and gets
        // 572 padding bytes.
        Arrays.fill(data, (byte) 0x1A);
        System.arraycopy(file, offset, data, 0, Math.min(DATA_SIZE, file.length - offset));
        step = Step.DATA_SENT;
        send(packet(STX, seq, data));
    }

    private void send(byte[] packet) {
        lastPacket = packet;
        // Each new packet starts a fresh retry count.
        resendCount = 0;
        listener.onDataReady(packet);
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (step == Step.DONE) {
                return;
            }
            // On the sixth expiry with no new send, the transfer stops and fails. Before that,
            // onReSend leaves the retry to the listener and the timer is rearmed.
            if (++resendCount > MAX_RESEND) {
                stop();
                listener.onShowExceptionDialog();
                listener.onFailed("timeout");
                return;
            }
            listener.onReSend();
            handler.postDelayed(this, TIMEOUT);
        }
    };

    /** 第 0 包: 文件名, 0, 十进制文件大小, 0, 其余补 0 */
    private static byte[] header(String name, int size) {
        byte[] data = new byte[128];
        // Uses the platform default charset, and a name longer than 100 bytes is cut to 100.
        byte[] nameBytes = name.getBytes();
        byte[] sizeBytes = String.valueOf(size).getBytes();
        System.arraycopy(nameBytes, 0, data, 0, Math.min(nameBytes.length, 100));
        // One zero byte separates the name from the size; for example, the name fw.bin (6 bytes)
        // puts 2500 at index 7.
        int at = Math.min(nameBytes.length, 100) + 1;
        System.arraycopy(sizeBytes, 0, data, at, sizeBytes.length);
        return packet(SOH, 0, data);
    }

    static byte[] packet(byte head, int seq, byte[] data) {
        // Adds five bytes: head, seq, inverted seq and two CRC bytes, so 128 data bytes make a
        // 133-byte packet and 1024 make 1029.
        byte[] packet = new byte[data.length + 5];
        packet[0] = head;
        packet[1] = (byte) seq;
        // Complement check: for example, seq 1 is sent as 0x01 followed by 0xFE.
        packet[2] = (byte) ~seq;
        System.arraycopy(data, 0, packet, 3, data.length);
        // The CRC covers only the data bytes, not the head or sequence bytes.
        int crc = crc16(data);
        packet[packet.length - 2] = (byte) (crc >> 8);
        packet[packet.length - 1] = (byte) crc;
        return packet;
    }

    /** CRC16/XMODEM: 多项式 0x1021, 初值 0 */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Shifts one bit at a time, most significant bit first, and xors in 0x1021 when a
                // 1 leaves bit 15; the final mask drops bits above 16.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static String md5(byte[] data) {
        try {
            // %032x keeps leading zeros, so the result is always 32 lowercase hex digits. A digest
            // failure yields an empty string, which fails a non-empty md5 check.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            return "";
        }
    }

    public static class Builder {
        private Context context;
        private String filePath;
        private String fileName;
        private String md5;
        private YModemListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder checkMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder callback(YModemListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No field is checked here. start and onByte use context, filePath, fileName and listener,
         * and md5 may be left null.
         */
        public YModem build() {
            return new YModem(this);
        }
    }
}
