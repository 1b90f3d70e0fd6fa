/*
 * Axis-aligned rectangle in longitude/latitude with top greater than bottom, so north is up. Its
 * containment test is half-open, so a point on an edge shared by two neighbouring rectangles
 * belongs to exactly one of them.
 */
package ru.evdedor.dating.cluster;

public class GeoRect {

    private double mLeft;
    private double mTop;
    private double mRight;
    private double mBottom;

    public GeoRect(double left, double top, double right, double bottom) {
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
    }

    public void set(double left, double top, double right, double bottom) {
        this.mLeft = left;
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
    }

    /**
     * Passes the longitude as the horizontal value and the latitude as the vertical one.
     */
    public boolean contains(GeoPoint geoPoint) {
        return contains(geoPoint.getLon(), geoPoint.getLat());
    }

    /**
     * The left and top bounds are inclusive, and the right and bottom bounds are exclusive. For
     * the rectangle (0,10,10,0), the point (0,10) is inside, but (10,5) and (5,0) are not.
     */
    public boolean contains(double left, double top) {
        return (left >= mLeft && left < mRight && top <= mTop && top > mBottom);
    }

    public double centerX() {
        return (mLeft + mRight) / 2;
    }

    /**
     * The vertical midpoint. With top 10 and bottom 0 it is 5.
     */
    public double centerY() {
        return (mTop + mBottom) / 2;
    }

    public double getLeft() {
        return mLeft;
    }

    public double getTop() {
        return mTop;
    }

    public double getRight() {
        return mRight;
    }

    public double getBottom() {
        return mBottom;
    }

    @Override
    public String toString() {
        return "[l=" + mLeft + ";t=" + mTop + ";r=" + mRight + ";b=" + mBottom + "]";
    }
}
