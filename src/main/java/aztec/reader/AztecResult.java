/*
 * Holds a detected Aztec symbol's sampled bit matrix and corner points, through DetectorResult,
 * together with its compact flag, layer count, data codeword count and error-correction codeword
 * count. All four extra fields are final and set only in the constructor.
 */
package aztec.reader;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

/**
 * Encapsulates the result of detecting an Aztec code in an image.
 */
public final class AztecResult extends DetectorResult {

  private final boolean compact;
  private final int layers;
  private final int codewords;
  private final int ecCodewords;

  public AztecResult(BitMatrix bits,
                     ResultPoint[] points,
                     boolean compact,
                     int layers,
                     int codewords,
                     int ecCodewords) {
    super(bits, points);
    this.compact = compact;
    this.layers = layers;
    this.codewords = codewords;
    this.ecCodewords = ecCodewords;
  }

  /**
   * AztecReader adds this value to the decoder's corrected-error count to report ERRORS_CORRECTED.
   */
  public int getEcCodewords() {
    return ecCodewords;
  }

  public int getLayers() {
    return layers;
  }

  public int getCodewords() {
    return codewords;
  }

  public boolean isCompact() {
    return compact;
  }
}
