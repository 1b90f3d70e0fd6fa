package ru.evdedor.dating.cluster;

/**
 * QuadTree drops items whose point is null, so they appear in no node.
 */
public interface Clusterizable {

    /**
     * @return может вернуть null, например, если пользователь скрыл свои данные
     */
    GeoPoint getGeoPoint();
}
