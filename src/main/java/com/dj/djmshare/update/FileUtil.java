/*
 * Three helpers cut a byte array into consecutive chunks of a given size, the last chunk holding
 * the remainder; main prints the chunks of a 19-byte sample at size 5. They differ on edge cases:
 * splitABytesData returns null for null or empty input, while the other two return zero chunks for
 * an empty array.
 */
package com.dj.djmshare.update;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {
    public static void main(String[] args) {
        byte[] by=new byte[]{
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10,11,12,13,14,15,16,17,18,};
        // Prints four lines: 0 to 4, 5 to 9, 10 to 14 and 15 to 18.
        Object[] result = splitAry(by, 5);
        for (Object object : result) {
            byte[] b = (byte[]) object;
            for (int i = 0; i < b.length; i++) {
                System.out.print(b[i]+", ");
            }
            System.out.println();
        }
    }


    /**
     * 将字节数组按splitMax大小拆分成多段
     *
     * @return 拆分后的列表，数据为空时返回null
     */
    public static List<byte[]> splitABytesData(byte[] dataBytes, int splitMax) {
        if (dataBytes != null && dataBytes.length > 0) {
            ByteBuffer dataBuffer = ByteBuffer.wrap(dataBytes);
            List<byte[]> dataBytesList = new ArrayList<byte[]>();
            while (dataBuffer.remaining() > 0) {
                int remain = dataBuffer.remaining();
                byte[] tempData;
                // Example: 19 bytes at splitMax 5 gives chunks of 5, 5, 5 and 4; ByteBuffer.get
                // advances the position, so each pass takes the next bytes.
                if (remain >= splitMax) {
                    tempData = new byte[splitMax];
                } else {
                    tempData = new byte[remain];
                }
                dataBuffer.get(tempData);
                dataBytesList.add(tempData);
            }
            return dataBytesList;
        }

        return null;
    }


    public static Object[] splitAry(byte[] ary, int subSize) {
        // Ceiling division: 19 bytes at subSize 5 gives 3 + 1 = 4 chunks; a subSize of 0 throws
        // ArithmeticException.
        int count = ary.length % subSize == 0 ? ary.length / subSize : ary.length / subSize + 1;

        // Bytes pass through boxed List<Byte> before being copied into byte arrays, which are
        // stored as Object, so callers must cast each element to byte[].
        List<List<Byte>> subAryList = new ArrayList<List<Byte>>();

        for (int i = 0; i < count; i++) {
            int index = i * subSize;
            List<Byte> list = new ArrayList<Byte>();
            int j = 0;
            while (j < subSize && index < ary.length) {
                list.add(ary[index++]);
                j++;
            }
            subAryList.add(list);
        }

        Object[] subAry = new Object[subAryList.size()];

        for (int i = 0; i < subAryList.size(); i++) {
            List<Byte> subList = subAryList.get(i);
            byte[] subAryObjects = new byte[subList.size()];
            for (int j = 0; j < subList.size(); j++) {
                subAryObjects[j] = subList.get(j);
            }
            subAry[i] = subAryObjects;
        }

        return subAry;
    }


    public static byte[][] split_bytes(byte[] src, int length) {
        // The length is made a double so the division keeps its fraction for ceil: 19 / 5.0 = 3.8
        // rounds up to 4 chunks.
        double b = Double.parseDouble("" + length);
        int size = (int) Math.ceil(src.length / b);
        byte[][] split = new byte[size][];

        for(int i = 0; i < size; ++i) {
            int startPos = (int)(i * b);
            int endPos = (int)(i * b + b);
            // The last chunk is clipped at the array end: for 19 bytes the fourth chunk covers
            // 15..19 instead of 15..20.
            if (endPos > src.length) {
                endPos = src.length;
            }

            split[i] = Arrays.copyOfRange(src, startPos, endPos);
        }

        return split;
    }
}
