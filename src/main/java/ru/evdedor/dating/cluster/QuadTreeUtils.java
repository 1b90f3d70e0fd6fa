/*
 * Turns a float map zoom into a quadtree level: round, subtract two, and clamp to 0..21. For
 * example, 10.6 gives 9.
 */
package ru.evdedor.dating.cluster;

public class QuadTreeUtils {

    public static int convertZoomToLevel(float zoom) {
        return Math.min(Math.max(Math.round(zoom) - 2, 0), 21);
    }
}
