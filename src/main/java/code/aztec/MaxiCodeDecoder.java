/*
 * Decodes a MaxiCode symbol's codewords. It reads them from the bit matrix and first corrects the
 * ten mode-message codewords with their ten check codewords. The low nibble of the corrected first
 * byte then picks the data layout, and the rest is corrected as two interleaved halves. The
 * mode-message and data bytes, without check codewords, go to DecodedBitStreamParser with that
 * nibble, and the result carries the sum of errors corrected in every block.
 */
package code.aztec;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import code.aztec.BitMatrixParser;
import code.aztec.DecodedBitStreamParser;

public final class MaxiCodeDecoder {

    /**
     * A single Reed-Solomon decoder over the 64-element MaxiCode field, reused for every block and
     * every decode call.
     */
    private final ReedSolomonDecoder reedSolomonDecoder;

    public MaxiCodeDecoder() {
        reedSolomonDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    /**
     * Corrects one interleaved block in place. Mode 0 uses every codeword, and modes 1 and 2 use
     * half with k / step check codewords. Only the first n positions are written back. A decoder
     * failure becomes ChecksumException.
     */
    private int correctBits(byte[] rawBytes, int offset, int n, int k, int mode) throws ChecksumException {
        // For n 84 and k 40 this is 124 positions; step 2 keeps 62 of them, of which 40 / 2 = 20
        // are check codewords.
        int codewordSize = n + k;
        int step = mode == 0 ? 1 : 2;

        // mode 0 takes every codeword, mode 1 the even and mode 2 the odd positions
        int[] codewords = new int[codewordSize / step];
        for (int i = 0; i < codewordSize; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                // i / step packs the chosen positions together: in mode 2, positions 1, 3 and 5
                // land at indices 0, 1 and 2.
                codewords[i / step] = rawBytes[i + offset] & 0xFF;
            }
        }

        int errorsCorrected;
        try {
            errorsCorrected = reedSolomonDecoder.decodeWithECCount(codewords, k / step);
        } catch (ReedSolomonException ex) {
            throw ChecksumException.getChecksumInstance();
        }

        for (int i = 0; i < n; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                rawBytes[i + offset] = (byte) codewords[i / step];
            }
        }

        return errorsCorrected;
    }

    public DecoderResult decode(BitMatrix rawbits, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException {
        int nbLayers;

        byte[] rawBytes = new BitMatrixParser(rawbits).readCodewords();

        byte[] correctedBytes;

        int nbCorrectedErrors = correctBits(rawBytes, 0, 10, 10, 0); // Always 10 codewords in the first mode message

        // The low nibble of the corrected first byte selects the layout. Only 2 to 5 are accepted,
        // and anything else is a format error.
        nbLayers = (rawBytes[0] & 0x0F);
        switch (nbLayers) {
            case 2:
            case 3:
            case 4:
                // Both halves start at offset 20, just past the mode-message block, and together
                // cover 124 positions.
                nbCorrectedErrors += correctBits(rawBytes, 20, 84, 40, 1);
                nbCorrectedErrors += correctBits(rawBytes, 20, 84, 40, 2);
                // 10 mode-message bytes plus 84 data bytes gives 94.
                correctedBytes = new byte[94];
                break;

            case 5:
                nbCorrectedErrors += correctBits(rawBytes, 20, 68, 56, 1);
                nbCorrectedErrors += correctBits(rawBytes, 20, 68, 56, 2);
                // 10 mode-message bytes plus 68 data bytes.
                correctedBytes = new byte[78];
                break;

            default:
                throw FormatException.getFormatInstance();

        }

        // Bytes 10 to 19 are the mode message's check codewords, so they are skipped. The data
        // starts at offset 20.
        System.arraycopy(rawBytes, 0, correctedBytes, 0, 10);
        System.arraycopy(rawBytes, 20, correctedBytes, 10, correctedBytes.length - 10);

        DecoderResult result = DecodedBitStreamParser.decode(correctedBytes, nbLayers);

        // The count covers the mode-message block and both halves.
        result.setErrorsCorrected(nbCorrectedErrors);

        return result;

    }

}
