/*
 * Robolectric tests of the map and image helpers. Route fetching is checked against a navigation
 * server named by a system property, then with that property pointed at an unreachable host, and
 * polyline encoding must round-trip points to five decimals. The image loaders are checked, with a
 * 40 x 30 PNG stored on the server, for a delayed show, an immediate cached show and carrying on
 * past a failed url. MD5, folder hashing and IDPoint parsing and distance are checked on fixed
 * inputs.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dallevio.data.IDPoint;
import com.dallevio.utils.BT_MapUtils;
import com.dallevio.utils.BT_imageLoader;
import com.dallevio.utils.BT_navigation;
import com.dallevio.utils.ImageLoader;
import com.dallevio.utils.MdUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: BT_MapUtils, BT_navigation, the image loaders, MdUtils and IDPoint. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	static final IDPoint FROM = new IDPoint(28.19409, 112.98228), TO = new IDPoint(28.1962, 112.9765);

	@Test
	public void getNavigationDecodesTheRoutesPolyline() {
		List<IDPoint> route = BT_MapUtils.getNavigation(FROM, TO);
		// decoded points hold E6 values (E5 times 10)
		assertEquals(FROM.getLatitudeE6(), route.get(0).getLatitude(), 10);
		assertEquals(FROM.getLongitudeE6(), route.get(0).getLongitude(), 10);
		assertEquals(TO.getLatitudeE6(), route.get(route.size() - 1).getLatitude(), 10);
		assertEquals(TO.getLongitudeE6(), route.get(route.size() - 1).getLongitude(), 10);

		String server = System.getProperty("lanrinix.navigation.server");
		// An unreachable host makes getNavigation return an empty list; the old value is restored
		// in finally so later tests reach the real server.
		System.setProperty("lanrinix.navigation.server", "http://unreachable.invalid");
		try {
			assertEquals(0, BT_MapUtils.getNavigation(FROM, TO).size());
		} finally {
			System.setProperty("lanrinix.navigation.server", server);
		}
	}

	@Test
	public void requestRouteKeepsTheRoutesJson() throws Exception {
		BT_navigation n = new BT_navigation(FROM.getLatitude(), FROM.getLongitude(), TO.getLatitude(), TO.getLongitude());
		n.requestRoute();
		// getRouteInfo holds the raw reply, whose route.steps[0].start should be the request's
		// start point.
		JSONObject route = new JSONObject(n.getRouteInfo()).getJSONObject("route");
		JSONObject start = route.getJSONArray("steps").getJSONObject(0).getJSONObject("start");
		assertEquals(FROM.getLatitude(), start.getDouble("lat"), 1e-6);
		assertEquals(FROM.getLongitude(), start.getDouble("lng"), 1e-6);
		assertTrue(route.getInt("distance") > 500);
	}

	@Test
	public void aStoredImageIsLoadedIntoAnImageView() throws Exception {
		String url = storedImage();

		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		((LanrinixApp) a.getApplication()).initialize(a, null);
		ImageView v = new ImageView(a);
		BT_imageLoader.loadImage(a, v, url);
		// loadImage returns before the download, so the view does not yet hold the 40-wide
		// picture.
		assertNotEquals(40, bitmap(v).getWidth());
		Wait.until(() -> bitmap(v).getWidth() == 40 && bitmap(v).getHeight() == 30);
		ImageView again = new ImageView(a);
		BT_imageLoader.loadImage(a, again, url);
		// A second view with the same url gets the picture at once, with no waiting.
		assertEquals(40, bitmap(again).getWidth());

		ImageView other = new ImageView(a);
		// The added parameter makes a different url, and the next assert shows it is not served at
		// once.
		new ImageLoader(a).loadImage(a, other, url + "&resizetoround=false");
		assertNotEquals(40, bitmap(other).getWidth());
		Wait.until(() -> bitmap(other).getWidth() == 40);
	}

	@Test
	public void aFailedImageDoesNotStopTheOnesQueuedAfterIt() throws Exception {
		String url = storedImage();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader loader = new ImageLoader(a);
		ImageView v = new ImageView(a);
		// An unreachable url is queued first; the stored image after it must still arrive.
		loader.loadImage(a, new ImageView(a), "http://unreachable.invalid/a.png");
		loader.loadImage(a, v, url);
		Wait.until(() -> bitmap(v).getWidth() == 40);
	}

	/** A 40x30 PNG stored on the server, as its download url. */
	static String storedImage() throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// Stores the PNG bytes through the service and builds the download url from the returned
		// id.
		long id = ServiceManager.getDallevio().addCompanyImage(109, png.toByteArray(), png.size());
		return "http://service.example/downloadFile.jsp?fid=" + id;
	}

	static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void polylineRoundTripKeepsPointsToE5() {
		ArrayList<IDPoint> points = new ArrayList<IDPoint>();
		points.add(FROM);
		// A point with negative latitude and large steps from its neighbours exercises negative
		// values in the encoding.
		points.add(new IDPoint(-33.868820, 151.209296));
		points.add(TO);
		String code = BT_MapUtils.EncodePoly.encodePolyline(points);
		List<IDPoint> back = BT_MapUtils.DecodePoly.decodePolyline(code);
		assertEquals(3, back.size());
		for (int i = 0; i < 3; i++) {
			// A tolerance of 10 in E6 units is one unit of the fifth decimal, the precision the
			// encoding keeps.
			assertEquals(points.get(i).getLatitudeE6(), back.get(i).getLatitude(), 10);
			assertEquals(points.get(i).getLongitudeE6(), back.get(i).getLongitude(), 10);
		}
		// A blank string decodes to no points rather than failing.
		assertEquals(0, BT_MapUtils.DecodePoly.decodePolyline(" ").size());
	}

	@Test
	public void md5AndHashFileOfKnownText() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", MdUtils.md5("hello"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MdUtils.md5(""));
		String folder = MdUtils.hashFile("photo.jpg");
		// hashFile gives a four-digit folder name below 2000, the same for the same file name.
		assertTrue(folder.matches("\\d{4}") && Integer.parseInt(folder) < 2000);
		assertEquals(folder, MdUtils.hashFile("photo.jpg"));
	}

	@Test
	public void idPointParseAndDistance() {
		IDPoint p = IDPoint.parse("28.19409,112.98228");
		assertEquals(28.19409, p.getLatitude(), 0);
		assertEquals(112.98228, p.getLongitude(), 0);
		// Unparsable text gives the point 0,0 instead of an exception.
		IDPoint bad = IDPoint.parse("abc");
		assertEquals(0, bad.getLatitude(), 0);
		assertEquals(0, bad.getLongitude(), 0);
		// One degree of latitude at the equator comes to 111319.4908 metres, and equal points give
		// 0.
		assertEquals(111319.4908, IDPoint.gps2m(0, 0, 1, 0), 1e-4);
		assertEquals(0, IDPoint.gps2m(28.1, 112.9, 28.1, 112.9), 0);
	}
}
