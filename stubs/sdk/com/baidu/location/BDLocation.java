// Stand-in for the Baidu location SDK result (com.baidu.location.BDLocation): a latitude/longitude pair.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
