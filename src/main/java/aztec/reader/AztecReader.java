/*
 * Locates an Aztec symbol in the image's black matrix and decodes it, running detect(false) first
 * and detect(true) only when that yields no decoder result. Points and the error count are
 * overwritten by the second attempt, so the reported values come from whichever attempt produced
 * the decoder result. When both attempts fail, the first attempt's exception is preferred. On
 * success the points go to an optional callback hint, and a Result is built with the text, raw
 * bytes, points and metadata.
 */
package aztec.reader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

    /**
     * Locates and decodes an Aztec code in an image.
     *
     * @return the decoded result
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, FormatException {
        // One detector over the same black matrix serves both attempts.
        Detector detector = new Detector(image.getBlackMatrix());
        // At most one of these two is set, because a single try block fills them; they are kept so
        // the second attempt's failure can be outranked.
        NotFoundException ex = null;
        FormatException fex = null;

        AztecResult detectorResult = null;
        ResultPoint[] points = null;
        DecoderResult decoderResult = null;
        int numErrorsCorrected = 0;
        try {
            // The second attempt, detector.detect(true), runs only if this one yields no decoder
            // result.
            detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            numErrorsCorrected = detectorResult.getEcCodewords();
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException no1) {
            ex = no1;
        } catch (FormatException no2) {
            fex = no2;
        }
        // Null here when the first attempt threw from detection or decoding, because the
        // assignment to decoderResult is the last step of the try block.
        if (decoderResult == null) {
            // the first attempt's failure takes precedence over the second one's
            try {
                detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                numErrorsCorrected = detectorResult.getEcCodewords();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException no) {
                if (ex != null) {
                    throw ex;
                }
                if (fex != null) {
                    throw fex;
                }
                // Reached only when the first attempt recorded no exception.
                throw no;
            }
        }
        if (hints != null) {
            // The hint value is cast directly, so a non-callback value under this key throws
            // ClassCastException.
            ResultPointCallback rpCallback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (rpCallback != null) {
                // The callback receives the same points that are stored in the Result below.
                for (ResultPoint point : points) {
                    rpCallback.foundPossibleResultPoint(point);
                }
            }
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(),
                decoderResult.getNumBits(), points, BarcodeFormat.AZTEC,System.currentTimeMillis());

        // Byte segments and the error-correction level are attached only when the decoder supplied
        // them.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The reported count is getEcCodewords() plus decoderResult.getErrorsCorrected(). For
        // example, 3 + 2 gives 5.
        result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, numErrorsCorrected + decoderResult.getErrorsCorrected());

        // The identifier is "]z" followed by the decoder's modifier, so a modifier of 0 gives
        // "]z0".
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]z" + decoderResult.getSymbologyModifier());
        return result;
    }

    /**
     * Nothing needs clearing, because decode creates a new Detector and Decoder on each call.
     */
    @Override
    public void reset() {
        // do nothing
    }

}
