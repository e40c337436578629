package com.fenretix.location;

/**
 * Coordinate system of a reported location. The platform providers report WGS84.
 */
public enum GpsType {
    WGS84
}
