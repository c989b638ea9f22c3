// Shared code of the map SDK stand-ins: the controller each SDK's MapController extends.
package sdkstandin;

/**
 * Sets the centre and zoom of its map; moves happen at once.
 */
public class MapControllerBase<P extends PointE6> {
	protected final MapViewBase<P, ?> mapView;

	protected MapControllerBase(MapViewBase<P, ?> mapView) {
		this.mapView = mapView;
	}

	public void setCenter(P point) {
		if (point != null) {
			mapView.center = point;
			mapView.invalidate();
		}
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(mapView.minZoom, Math.min(mapView.maxZoom, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
