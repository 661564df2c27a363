package aztec.reader;

import com.google.zxing.c_2;
import com.google.zxing.e_2;
import com.google.zxing.f_2;
import com.google.zxing.i_2;
import com.google.zxing.k_2;
import com.google.zxing.m_2;
import com.google.zxing.n_2;
import com.google.zxing.o_2;
import com.google.zxing.p_2;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements k_2 {

    /**
     * Locates and decodes an Aztec code in an image.
     *
     * @return the decoded result
     */
    @Override
    public m_2 a(c_2 image, Map<e_2,?> hints)
            throws i_2, f_2 {
        w4.a_2 detector = new w4.a_2(image.a());
        i_2 ex = null;
        f_2 fex = null;

        AztecResult detectorResult = null;
        o_2[] points = null;
        x4.e_2 decoderResult = null;
        int numErrorsCorrected = 0;
        try {
            // The second attempt, detector.a(true), runs only if this one yields no decoder
            // result.
            detectorResult = detector.a(false);
            points = detectorResult.b();
            numErrorsCorrected = detectorResult.getEcCodewords();
            decoderResult = new v4.a_2().c(detectorResult);
        } catch (i_2 no1) {
            ex = no1;
        } catch (f_2 no2) {
            fex = no2;
        }
        if (decoderResult == null) {
            // the first attempt's failure takes precedence over the second one's
            try {
                detectorResult = detector.a(true);
                points = detectorResult.b();
                numErrorsCorrected = detectorResult.getEcCodewords();
                decoderResult = new v4.a_2().c(detectorResult);
            } catch (i_2 | f_2 no) {
                if (ex != null) {
                    throw ex;
                }
                if (fex != null) {
                    throw fex;
                }
                throw no;
            }
        }
        if (hints != null) {
            p_2 rpCallback = (p_2) hints.get(e_2.NEED_RESULT_POINT_CALLBACK);
            if (rpCallback != null) {
                // The points come from whichever attempt decoded.
                for (o_2 point : points) {
                    rpCallback.a(point);
                }
            }
        }

        m_2 result = new m_2(decoderResult.k(), decoderResult.g(),
                decoderResult.e(), points, com.google.zxing.a_2.AZTEC,System.currentTimeMillis());

        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(n_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The reported count is getEcCodewords() plus decoderResult.d(). For example, 3 + 2 gives
        // 5.
        result.h(n_2.ERRORS_CORRECTED, numErrorsCorrected + decoderResult.d());

        // "]z" is the AIM symbology prefix for Aztec.
        result.h(n_2.SYMBOLOGY_IDENTIFIER, "]z" + decoderResult.j());
        return result;
    }

    /**
     * No state is kept between calls, because each decode builds its own detector.
     */
    @Override
    public void reset() {
        // do nothing
    }

}
