/*
 * Locates the four corners of a dark region in a binary matrix. The constructor fixes a starting
 * square around a point. detect() then pushes each side of that square outward in the order right,
 * bottom, left, top, and repeats the round while any side still meets black; it fails if a side
 * reaches the matrix edge. From the final box it walks diagonal segments inward from each box
 * corner to the first black pixel, and expandCorners nudges those four hits by one pixel and puts
 * them in order.
 */
package app.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

/**
 * Finds the corners of a dark region in a matrix by growing a rectangle from a start point
 * until all four of its borders are white.
 */
public final class MatrixCornerDetector {

    private final BitMatrix matrix;
    private final int height;
    private final int width;
    /**
     * These are the bounds of the starting square. detect() copies them into locals and grows the
     * copies, so every call starts again from this square.
     */
    private final int up;
    private final int down;
    private final int left;
    private final int right;

    public MatrixCornerDetector(BitMatrix matrix) throws NotFoundException {
        this(matrix, 10, matrix.getWidth() / 2, matrix.getHeight() / 2);
    }

    /**
     * halfsize is initSize / 2, so initSize 10 at (50, 40) spans left 45, right 55, up 35 and down
     * 45; an odd size loses its remainder. NotFoundException is thrown when that square does not
     * fit inside the matrix, for example when y is less than halfsize.
     */
    public MatrixCornerDetector(BitMatrix matrix, int initSize, int x, int y)
            throws NotFoundException {
        this.matrix = matrix;
        height = matrix.getHeight();
        width = matrix.getWidth();
        int halfsize = initSize / 2;

        left = x - halfsize;
        right = x + halfsize;
        up = y - halfsize;
        down = y + halfsize;

        if (up < 0 || left < 0 || down >= height || right >= width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Takes the bottom-right, bottom-left, top-right and top-left hits in the order detect()
     * passes them. It returns them as top-left, bottom-left, top-right and bottom-right, each
     * moved by one pixel. The direction of each move depends only on whether the bottom-right hit
     * lies in the left half of the matrix width.
     */
    private ResultPoint[] expandCorners(ResultPoint primaryPoint,
                                ResultPoint secondaryPoint,
                                ResultPoint tertiaryPoint,
                                ResultPoint quaternaryPoint) {
        float primaryX = primaryPoint.getX();
        float primaryY = primaryPoint.getY();
        float secondaryX = secondaryPoint.getX();
        float secondaryY = secondaryPoint.getY();
        float tertiaryX = tertiaryPoint.getX();
        float tertiaryY = tertiaryPoint.getY();
        float quaternaryX = quaternaryPoint.getX();
        float quaternaryY = quaternaryPoint.getY();

        if (primaryX < width / 2.0f) {
            return new ResultPoint[]{
                    new ResultPoint(quaternaryX - 1, quaternaryY + 1),
                    new ResultPoint(secondaryX + 1, secondaryY + 1),
                    new ResultPoint(tertiaryX - 1, tertiaryY - 1),
                    new ResultPoint(primaryX + 1, primaryY - 1), };
        } else {
            return new ResultPoint[]{
                    new ResultPoint(quaternaryX + 1, quaternaryY + 1),
                    new ResultPoint(secondaryX + 1, secondaryY - 1),
                    new ResultPoint(tertiaryX - 1, tertiaryY + 1),
                    new ResultPoint(primaryX - 1, primaryY - 1), };
        }
    }

    /**
     * Reports whether any set pixel lies from a to b inclusive, along row fixed when horizontal is
     * true and along column fixed otherwise; matrix.get takes (x, y).
     */
    private boolean containsBlack(int a, int b, int fixed, boolean horizontal) {
        if (horizontal) {
            for (int x = a; x <= b; x++) {
                if (matrix.get(x, fixed)) {
                    return true;
                }
            }
        } else {
            for (int y = a; y <= b; y++) {
                if (matrix.get(fixed, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps from start toward end in dist rounded unit steps, never sampling the end point itself,
     * and returns the first set pixel or null. For a segment of about 4.24 pixels dist is 4, and
     * each step moves 0.75 in x and y. A zero-length segment runs no steps and yields null.
     */
    private ResultPoint findBlackPoint(float stX, float stY, float endX, float endY) {
        int dist = MathUtils.round(MathUtils.distance(stX, stY, endX, endY));
        float xStep = (endX - stX) / dist;
        float yStep = (endY - stY) / dist;
        for (int i = 0; i < dist; i++) {
            int x = MathUtils.round(stX + i * xStep);
            int y = MathUtils.round(stY + i * yStep);
            if (matrix.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int up = this.up;
        int down = this.down;
        boolean sizeExceeded = false;
        boolean aBlackPointFoundOnBorder = true;
        boolean atLeastOneBlackPointFoundOnRight = false;
        boolean atLeastOneBlackPointFoundOnBottom = false;
        boolean atLeastOneBlackPointFoundOnLeft = false;
        boolean atLeastOneBlackPointFoundOnTop = false;
        // Each side first advances over white until it meets black, then keeps advancing while its
        // border line still holds black, and stops on the first all-white line after that. The
        // outer loop repeats because widening one side lengthens the other borders, which may now
        // touch black. It ends after a round in which no side moved onto black.
        while (aBlackPointFoundOnBorder) {
            aBlackPointFoundOnBorder = false;
            boolean rightBorderNotWhite = true;
            while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
                rightBorderNotWhite = containsBlack(up, down, right, false);
                if (rightBorderNotWhite) {
                    right++;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnRight = true;
                } else if (!atLeastOneBlackPointFoundOnRight) {
                    right++;
                }
            }
            // A side reaching the matrix edge means the region could not be enclosed, and
            // detection ends in NotFoundException below.
            if (right >= width) {
                sizeExceeded = true;
                break;
            }
            boolean bottomBorderNotWhite = true;
            while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && down < height) {
                bottomBorderNotWhite = containsBlack(left, right, down, true);
                if (bottomBorderNotWhite) {
                    down++;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnBottom = true;
                } else if (!atLeastOneBlackPointFoundOnBottom) {
                    down++;
                }
            }
            if (down >= height) {
                sizeExceeded = true;
                break;
            }
            boolean leftBorderNotWhite = true;
            while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
                leftBorderNotWhite = containsBlack(up, down, left, false);
                if (leftBorderNotWhite) {
                    left--;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnLeft = true;
                } else if (!atLeastOneBlackPointFoundOnLeft) {
                    left--;
                }
            }
            if (left < 0) {
                sizeExceeded = true;
                break;
            }
            boolean topBorderNotWhite = true;
            while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && up >= 0) {
                topBorderNotWhite = containsBlack(left, right, up, true);
                if (topBorderNotWhite) {
                    up--;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnTop = true;
                } else if (!atLeastOneBlackPointFoundOnTop) {
                    up--;
                }
            }
            if (up < 0) {
                sizeExceeded = true;
                break;
            }
        }

        if (sizeExceeded) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Each corner search tries diagonals of length i from 1 up to maxSize - 1, cut across one
        // box corner, and keeps the first black pixel found. The first search walks from (left,
        // down - i) to (left + i, down), near the bottom-left corner. If no diagonal hits black,
        // detection fails.
        int maxSize = right - left;

        ResultPoint z = null;
        for (int i = 1; i < maxSize; i++) {
            z = findBlackPoint(left, down - i, left + i, down);
            if (z != null) {
                break;
            }
        }

        if (z == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint t = null;

        for (int i = 1; i < maxSize; i++) {
            t = findBlackPoint(left, up + i, left + i, up);
            if (t != null) {
                break;
            }
        }

        if (t == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint x = null;
        for (int i = 1; i < maxSize; i++) {
            x = findBlackPoint(right, up + i, right - i, up);
            if (x != null) {
                break;
            }
        }

        if (x == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint y = null;
        for (int i = 1; i < maxSize; i++) {
            y = findBlackPoint(right, down - i, right - i, down);
            if (y != null) {
                break;
            }
        }

        if (y == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        return expandCorners(y, z, x, t);
    }

}
