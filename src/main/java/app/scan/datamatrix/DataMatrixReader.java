/*
 * Reads a Data Matrix symbol from a binarized image and wraps the decoded text, raw bytes and
 * corner points in a ZXing Result. With the PURE_BARCODE hint, the symbol is taken to fill the
 * image upright, and extractPureBits samples one pixel per module. Otherwise the detector locates
 * the symbol and supplies its points. Both paths feed the same decoder instance, and its output
 * then sets the result metadata.
 */
package app.scan.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.List;
import java.util.Map;

import common.BitMatrix;
import common.DecoderResult;
import common.DetectionResultBase;
import decoder.DataMatrixDecoder;
import detector.DataMatrixDetector;

public final class DataMatrixReader implements Reader {

    /**
     * Empty points array used on the pure path, which locates no corners.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final DataMatrixDecoder decoder = new DataMatrixDecoder();

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the key matters; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoderResult = decoder.decode(bits);
            points = NO_POINTS;
        } else {
            DetectionResultBase detectorResult =
                    new DataMatrixDetector(image.getBlackMatrix()).detect();
            decoderResult = decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }
        Result result = new Result(
                decoderResult.getText(),
                decoderResult.getRawBytes(),
                points,
                BarcodeFormat.DATA_MATRIX);
        // Byte segments and EC level are added only when the decoder produced them, while errors
        // corrected and the symbology identifier are always set.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoderResult.getErrorsCorrected());
        // For example, a modifier of 1 yields the identifier ]d1.
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]d" + decoderResult.getSymbologyModifier());
        return result;
    }

    @Override
    public void reset() {

    }


    /**
     * Assumes square modules and a grid whose first module begins at the top-left black pixel and
     * whose span ends at the bottom-right black pixel. Throws NotFoundException when the image has
     * no black pixel or the grid would have no rows or columns.
     */
    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = findModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        // Example: black pixels spanning x 10..49 with 4-pixel modules give (49 - 10 + 1) / 4 = 10
        // columns; integer division drops any remainder.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }


        // Shifts the sample point to the middle of each module, so a 4-pixel module is sampled 2
        // pixels in, away from its edges.
        int nudge = moduleSize >> 1;
        top += nudge;
        left += nudge;


        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * Takes the run of black pixels heading right from the top-left black pixel along its row as
     * the module width. A run that reaches the image edge, or one of zero length, throws
     * NotFoundException.
     */
    private static int findModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();

        int x = leftTopBlack[0];
        int y = leftTopBlack[1];

        while (x < width && image.get(x, y)) {
            x++;
        }
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return moduleSize;
    }
}
