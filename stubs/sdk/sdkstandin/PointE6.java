// Shared code of the map SDK stand-ins: the point each SDK's GeoPoint extends.
package sdkstandin;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class PointE6 {
	protected int latitudeE6;
	protected int longitudeE6;

	protected PointE6(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
