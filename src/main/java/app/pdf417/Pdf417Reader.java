/*
 * Reads PDF417 barcodes through the ZXing Reader interface. decode runs decodeAll in single-code
 * mode, which asks Pdf417Detector for candidate symbols and decodes each one with Pdf417Decoder.
 * Each decoder call gets points 4 to 7 and lower and upper width bounds computed from pairs of
 * detected points. Each decoded symbol becomes a ZXing Result carrying error-correction,
 * orientation, symbology and optional extra metadata. The reader keeps no state between calls.
 */
package app.pdf417;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.barcode.DecoderResult;
import app.pdf417.decoder.Pdf417Decoder;
import app.pdf417.detector.Pdf417Detector;
import app.pdf417.detector.Pdf417DetectorResult;

public final class Pdf417Reader implements Reader {

  /**
   * Zero-length array passed to toArray, which then allocates a Result[] of the right size. One
   * shared instance is enough because an empty array cannot be changed.
   */
  private static final Result[] EMPTY_RESULTS = new Result[0];

  /**
   * Locates and decodes a PDF417 code in an image.
   *
   * @return string, raw bytes and possibly other, less significant metadata
   */
  @Override
  public Result decode(BinaryBitmap image,
                        Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
    Result[] result = decodeAll(image, hints, false);
    // Throws NotFoundException when no symbol was decoded or the first entry is null. Exceptions
    // from the detector or decoder pass through unchanged.
    if (result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple)
      throws NotFoundException, ChecksumException, FormatException {
    List<Result> results = new ArrayList<>();
    Pdf417DetectorResult detectorResult = Pdf417Detector.detect(image, hints, multiple);
    // Each points array is indexed 0 to 7. Indices 4 to 7 go straight to the decoder, and the
    // pairs (0,4), (6,2), (1,5) and (7,3) give the width estimates.
    for (ResultPoint[] points : detectorResult.getPoints()) {
      DecoderResult decoderResult = Pdf417Decoder.decode(detectorResult.getBits(),
                                                              points[4],
                                                              points[5],
                                                              points[6],
                                                              points[7],
                                                              minWidth(points),
                                                              maxWidth(points));
      Result result = new Result(decoderResult.getText(),
          decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoderResult.getErrorsCorrected());
      result.putMetadata(ResultMetadataType.ERASURES_CORRECTED, decoderResult.getErasures());
      // getOther must hold a Pdf417Metadata or null; any other type fails this cast with a
      // ClassCastException.
      Pdf417Metadata metadata = (Pdf417Metadata) decoderResult.getOther();
      if (metadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
      }
      result.putMetadata(ResultMetadataType.ORIENTATION, detectorResult.getRotation());
      // The identifier is "]L" followed by the decoder's modifier; for example, a modifier of 2
      // gives "]L2".
      result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]L" + decoderResult.getSymbologyModifier());
      results.add(result);
    }
    return results.toArray(EMPTY_RESULTS);
  }

  /**
   * Takes the widest horizontal span among the four point pairs. Spans from (6,2) and (7,3) are
   * scaled by 17/18 in integer arithmetic, multiplying first; for example, a span of 90 becomes 90
   * * 17 / 18 = 85.
   */
  private static int maxWidth(ResultPoint[] points) {
    return Math.max(
        Math.max(pointDistance(points[0], points[4]), pointDistance(points[6], points[2]) * 17 / 18),
        Math.max(pointDistance(points[1], points[5]), pointDistance(points[7], points[3]) * 17 / 18)
                   );
  }

  /**
   * Absolute difference of getX() truncated to int; a missing point gives 0, so it never raises the
   * maximum.
   */
  private static int pointDistance(ResultPoint a, ResultPoint b) {
    return a == null || b == null ? 0 : (int) Math.abs(a.getX() - b.getX());
  }

  /**
   * Mirrors maxWidth but takes the minimum. Where a point is missing, pointDistanceOrMax returns
   * Integer.MAX_VALUE, whereas pointDistance returns 0.
   */
  private static int minWidth(ResultPoint[] points) {
    return Math.min(
        Math.min(pointDistanceOrMax(points[0], points[4]), pointDistanceOrMax(points[6], points[2]) * 17 / 18),
        Math.min(pointDistanceOrMax(points[1], points[5]), pointDistanceOrMax(points[7], points[3]) * 17 / 18)
                   );
  }

  private static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
    return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

}
