/*
 * A static store of the user's position, fed by setLocation, which UserLocationService calls for
 * every AMap result. Readers get the last successful fix, or the configured city centre before one
 * arrives. cityCode and cityName start at the configured values and are replaced only by non-empty
 * values from a successful fix.
 */
package com.vellarex.ibd.base.model.cache;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.vellarex.ibd.base.model.bean.PoiInfo;
import com.vellarex.xian.intelligence.travel.config.AppConfigKt;

/** The user's last located position; until a location arrives, Xi'an's city centre stands in for it. */
public class UserLocationCache {
    public static final String CITY_CODE = AppConfigKt.cityCode;
    public static final String CITY_NAME = AppConfigKt.cityName;
    public static String cityCode = CITY_CODE;
    public static String cityName = CITY_NAME;
    public static double[] cityCenter = AppConfigKt.getCityCenter();
    public static AMapLocation location;
    /**
     * cityCenter holds latitude at index 0 and longitude at index 1.
     */
    public static LatLng locationLatLng = new LatLng(cityCenter[0], cityCenter[1]);
    public static PoiInfo locationPoiInfo;

    /**
     * Every result is stored, but the derived fields change only when the error code is 0. After a
     * failed fix, isLocationSuccess turns false while locationLatLng keeps the previous good fix.
     */
    public static void setLocation(AMapLocation newLocation) {
        location = newLocation;
        if (isLocationSuccess()) {
            locationLatLng = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
            locationPoiInfo = new PoiInfo("我的位置", newLocation.getAddress(), newLocation.getLatitude(), newLocation.getLongitude());
            if (newLocation.getCityCode() != null && !newLocation.getCityCode().isEmpty()) cityCode = newLocation.getCityCode();
            if (newLocation.getCity() != null && !newLocation.getCity().isEmpty()) cityName = newLocation.getCity();
        }
    }

    public static boolean isLocationSuccess() {
        return location != null && location.getErrorCode() == 0;
    }

    public static double[] getCityCenter() {
        return cityCenter;
    }

    public static LatLng getLocationLatLng() {
        return locationLatLng != null ? locationLatLng : new LatLng(cityCenter[0], cityCenter[1]);
    }

    /**
     * Without a successful fix, each call builds a new PoiInfo with an empty address at the
     * current LatLng.
     */
    public static PoiInfo getLocationPoiInfo() {
        if (locationPoiInfo != null) return locationPoiInfo;
        LatLng latLng = getLocationLatLng();
        return new PoiInfo("我的位置", "", latLng.latitude, latLng.longitude);
    }

    /** Latitude and longitude of the real position, or the city centre. */
    public static double[] getRealPosition() {
        LatLng latLng = getLocationLatLng();
        return new double[]{latLng.latitude, latLng.longitude};
    }

    public static String getRealCityCode() {
        return cityCode;
    }

    /**
     * Taken from config as is, unlike getRealCityCode, which follows the located city.
     */
    public static String getHeaderCityCode() {
        return AppConfigKt.headerCode;
    }

    public static String getRequestIds() {
        return AppConfigKt.requestIds;
    }
}
