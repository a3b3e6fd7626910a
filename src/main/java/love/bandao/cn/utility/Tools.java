package love.bandao.cn.utility;

public class Tools {

	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Great-circle distance in metres between two points given in degrees, longitude first.
	 */
	public static double latitudeLongitudeDist(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}
}
