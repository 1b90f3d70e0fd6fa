/*
 * Builds a point quadtree over a fixed lon/lat area to group items for display. Items with no
 * GeoPoint are skipped. Every other item is stored in the root and again in one child per level,
 * with children created lazily down to depth 21. getNodes(level) returns all nodes at one depth,
 * so that each returned node stands for the items within its quarter. Its size, isGroup and mean
 * GeoPoint then describe that group.
 */
package ru.evdedor.dating.cluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuadTree<T extends Clusterizable> {

    /**
     * Longitudes 19.5 to 180 and latitudes from about 41.22 up to 81.84. Points outside are not
     * rejected: a point outside all four quarter tests is filed under SE.
     */
    private static final GeoRect AREA = new GeoRect(19.5d,
                                                    81.84306335449219d,
                                                    180d,
                                                    41.22111129760742d);

    private final QuadTreeNode<T> mRoot = new QuadTreeNode<>(AREA);

    /**
     * The tree is filled only here, and no public method adds items later.
     */
    public QuadTree(List<T> items) {
        mRoot.addAll(items);
    }

    public List<QuadTreeNode<T>> getNodes(int level) {
        return mRoot.getNodes(level);
    }

    public static class QuadTreeNode<T extends Clusterizable> {

        private enum Quarter {

            NW,
            NE,
            SW,
            SE
        }

        /**
         * The root is level 0, and each child is one level deeper than its parent.
         */
        private int     mLevel;
        private GeoRect mArea;
        private List<T>                       mItems;
        /**
         * Stays null at level 21, so nodes at that depth are leaves.
         */
        private Map<Quarter, QuadTreeNode<T>> mChildren;

        private QuadTreeNode(GeoRect area) {
            this(area, 0);
        }

        private QuadTreeNode(GeoRect area, int level) {
            mArea = area;
            mLevel = level;
            mItems = Collections.synchronizedList(new ArrayList<T>());
            if (mLevel < 21) {
                mChildren = Collections.synchronizedMap(new HashMap<Quarter, QuadTreeNode<T>>(4));
            }
        }

        private void addAll(List<T> items) {
            for (T item : items) {
                add(item);
            }
        }

        /**
         * Stores the item here and recurses into the child for its quarter, creating that child on
         * first use. A placed item therefore ends up in 22 nodes, one for each level from 0 to 21.
         */
        private void add(T item) {
            GeoPoint geoPoint = item.getGeoPoint();
            if (geoPoint != null) { // пользователь может скрыть данные
                mItems.add(item);
                if (mLevel < 21) {
                    Quarter quarter = determineQuarter(item.getGeoPoint());
                    QuadTreeNode<T> child = mChildren.get(quarter);
                    if (child == null) {
                        GeoRect area = createArea(quarter);
                        child = new QuadTreeNode<>(area, mLevel + 1);
                        mChildren.put(quarter, child);
                    }

                    child.add(item);
                }
            }
        }

        /**
         * Tests NW, NE and SW in that order with the half-open contains, and falls back to SE. For
         * the root, the centre is lon 99.75 and lat about 61.53. A point at lon 99.75, lat 70
         * fails NW because its lon is not below 99.75, and it passes NE.
         */
        private Quarter determineQuarter(GeoPoint geoPoint) {
            double left = mArea.getLeft();
            double top = mArea.getTop();
            double right = mArea.getRight();
            double bottom = mArea.getBottom();
            double halfLeft = mArea.centerX();
            double halfTop = mArea.centerY();
            // Arguments follow the constructor order left, top, right, bottom, so this is the
            // upper-left quarter.
            GeoRect area = new GeoRect(left, top, halfLeft, halfTop);

            Quarter quarter;
            if (area.contains(geoPoint)) {
                quarter = Quarter.NW;
            } else {
                area.set(halfLeft, top, right, halfTop);
                if (area.contains(geoPoint)) {
                    quarter = Quarter.NE;
                } else {
                    area.set(left, halfTop, halfLeft, bottom);
                    if (area.contains(geoPoint)) {
                        quarter = Quarter.SW;
                    } else {
                        quarter = Quarter.SE;
                    }
                }
            }

            return quarter;
        }

        /**
         * Builds the same four rectangles that determineQuarter tests, so a child's area always
         * matches the quarter it was chosen for.
         */
        private GeoRect createArea(Quarter quarter) {
            GeoRect area;
            switch (quarter) {
                case NW:
                    area = new GeoRect(mArea.getLeft(), mArea.getTop(),
                                       mArea.centerX(), mArea.centerY());
                    break;
                case NE:
                    area = new GeoRect(mArea.centerX(), mArea.getTop(),
                                       mArea.getRight(), mArea.centerY());
                    break;
                case SW:
                    area = new GeoRect(mArea.getLeft(), mArea.centerY(),
                                       mArea.centerX(), mArea.getBottom());
                    break;
                default:
                    area = new GeoRect(mArea.centerX(), mArea.centerY(),
                                       mArea.getRight(), mArea.getBottom());
                    break;
            }
            return area;
        }

        /**
         * Returns this node when it sits at the wanted level. Otherwise it gathers matches from
         * the children in NW, NE, SW, SE order. Quarters that never received an item have no
         * child, so they add nothing.
         */
        public List<QuadTreeNode<T>> getNodes(int level) {
            List<QuadTreeNode<T>> nodes;
            if (mLevel == level) {
                nodes = new ArrayList<>(1);
                nodes.add(this);
            } else {
                nodes = new ArrayList<>();

                QuadTreeNode<T> nwChild = mChildren.get(Quarter.NW);
                if (nwChild != null) {
                    nodes.addAll(nwChild.getNodes(level));
                }

                QuadTreeNode<T> neChild = mChildren.get(Quarter.NE);
                if (neChild != null) {
                    nodes.addAll(neChild.getNodes(level));
                }
                QuadTreeNode<T> swChild = mChildren.get(Quarter.SW);
                if (swChild != null) {
                    nodes.addAll(swChild.getNodes(level));
                }
                QuadTreeNode<T> seChild = mChildren.get(Quarter.SE);
                if (seChild != null) {
                    nodes.addAll(seChild.getNodes(level));
                }
            }
            return nodes;
        }

        /**
         * Returns the live synchronized list, not a copy.
         */
        public List<T> getItems() {
            return mItems;
        }

        public int getSize() {
            return mItems.size();
        }

        /**
         * True when the node holds more than one item. A node holding a single item gives false.
         */
        public boolean isGroup() {
            return mItems.size() > 1;
        }

        /**
         * @return средняя точка всех item-ов ноды
         * @see Clusterizable#getGeoPoint()
         */
        public GeoPoint getGeoPoint() {
            // Averages latitude and longitude separately. Items at (lat 50, lon 30) and (lat 60,
            // lon 40) give (55, 35). Child nodes always hold at least one item, but a root built
            // without any placed items holds none, and then 0d/0 yields NaN.
            double lon = 0d;
            double lat = 0d;
            for (T item : mItems) {
                GeoPoint geoPoint = item.getGeoPoint();
                lon += geoPoint.getLon();
                lat += geoPoint.getLat();
            }
            int itemsCount = mItems.size();
            return new GeoPoint(lat / itemsCount, lon / itemsCount);
        }
    }
}
