// Server replacement: the in-memory store behind the app's service and pages, seeded from seed.txt.
package localserver;

import com.dallevio.data.IUserInfo;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	static class City {
		int id;
		String name, pinyin, province;
		List<Area> areas = new ArrayList<Area>();
	}

	static class Area {
		int id;
		City city;
		String name;
	}

	static class Street {
		Area area;
		String name;
		double latitude, longitude;
	}

	static class Cell {
		String mcc, mnc;
		int lac, cellId, range;
		double latitude, longitude;
	}

	static class Post {
		long id, companyId, userId;
		String content;
	}

	final Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
	final Map<Integer, Area> areas = new HashMap<Integer, Area>();
	final List<Street> streets = new ArrayList<Street>();
	final List<Cell> cells = new ArrayList<Cell>();
	final Map<Long, IUserInfo> users = new LinkedHashMap<Long, IUserInfo>();
	final Map<Long, ICompanyInfo> companies = new LinkedHashMap<Long, ICompanyInfo>();
	final Map<Long, IParkingInfo> parking = new HashMap<Long, IParkingInfo>();
	final Map<Long, String> busyTimes = new HashMap<Long, String>();
	final Map<Long, String> invalidTimes = new HashMap<Long, String>();
	final Map<Long, ByteArrayOutputStream> images = new HashMap<Long, ByteArrayOutputStream>();
	final Map<Long, List<Long>> companyImages = new HashMap<Long, List<Long>>();
	final List<Post> posts = new ArrayList<Post>();
	long nextId = 1000;

	/**
	 * Reads the seed file; a line that does not parse stops the start with its line number.
	 */
	public Store(File seed) throws Exception {
		List<String> lines = Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			try {
				readLine(line);
			} catch (Exception e) {
				throw new IllegalArgumentException(seed + ":" + (n + 1) + ": " + e, e);
			}
		}
	}

	void readLine(String line) throws Exception {
		String kind = line.substring(0, line.indexOf('|'));
		String[] f = line.split("\\|");
		if ("city".equals(kind)) {
			City c = new City();
			c.id = Integer.parseInt(f[1]);
			c.name = f[2];
			c.pinyin = f[3];
			c.province = f[4];
			cities.put(c.id, c);
		} else if ("area".equals(kind)) {
			Area a = new Area();
			a.city = cities.get(Integer.parseInt(f[1]));
			a.id = Integer.parseInt(f[2]);
			a.name = f[3];
			a.city.areas.add(a);
			areas.put(a.id, a);
		} else if ("street".equals(kind)) {
			Street s = new Street();
			s.area = areas.get(Integer.parseInt(f[1]));
			s.name = f[2];
			s.latitude = Double.parseDouble(f[3]);
			s.longitude = Double.parseDouble(f[4]);
			if (s.area == null)
				throw new IllegalArgumentException("unknown area " + f[1]);
			streets.add(s);
		} else if ("cell".equals(kind)) {
			Cell c = new Cell();
			c.mcc = f[1];
			c.mnc = f[2];
			c.lac = Integer.parseInt(f[3]);
			c.cellId = Integer.parseInt(f[4]);
			c.latitude = Double.parseDouble(f[5]);
			c.longitude = Double.parseDouble(f[6]);
			c.range = Integer.parseInt(f[7]);
			cells.add(c);
		} else if ("user".equals(kind)) {
			IUserInfo u = new IUserInfo();
			u.setId(Long.parseLong(f[1]));
			u.setName(f[2]);
			u.setPassword(f[3]);
			u.setShortName(f[4]);
			users.put(u.getId(), u);
		} else if ("company".equals(kind)) {
			ICompanyInfo c = new ICompanyInfo();
			c.setId(Long.parseLong(f[1]));
			c.setCityId(Integer.parseInt(f[2]));
			c.setDistrictId(Integer.parseInt(f[3]));
			c.setUserId(Long.parseLong(f[4]));
			c.setName(f[5]);
			c.setAddress(f[6]);
			c.setLatitude(Math.round(Double.parseDouble(f[7]) * 1E6));
			c.setLongitude(Math.round(Double.parseDouble(f[8]) * 1E6));
			c.setTelephone(f[9]);
			companies.put(c.getId(), c);
		} else if ("parking".equals(kind)) {
			IParkingInfo p = new IParkingInfo();
			p.setCompanyId(Long.parseLong(f[1]));
			for (int i = 2; i < f.length; i++) {
				String[] kv = f[i].split("=", 2);
				setField(p, kv[0], kv[1]);
			}
			parking.put(p.getCompanyId(), p);
		} else if ("busy".equals(kind) || "invalid".equals(kind)) {
			String[] g = line.split("\\|", 3);
			("busy".equals(kind) ? busyTimes : invalidTimes).put(Long.parseLong(g[1]), g[2]);
		} else if ("post".equals(kind)) {
			String[] g = line.split("\\|", 4);
			Post p = new Post();
			p.id = newId();
			p.companyId = Long.parseLong(g[1]);
			p.userId = Long.parseLong(g[2]);
			p.content = g[3];
			posts.add(p);
		} else
			throw new IllegalArgumentException("unknown record " + kind);
	}

	/**
	 * Sets one IParkingInfo field by name through its setter, e.g. "price1" calls setPrice1.
	 */
	static void setField(Object o, String name, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
				if (m.getParameterTypes()[0] == int.class)
					m.invoke(o, Integer.parseInt(value));
				else
					m.invoke(o, value);
				return;
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	synchronized long newId() {
		return ++nextId;
	}

	/**
	 * Distance in metres between a company and a WGS-84 point.
	 */
	static double distance(ICompanyInfo c, double latitude, double longitude) {
		return Coords.metres(latitude, longitude, c.getLatitude() / 1E6, c.getLongitude() / 1E6);
	}

	/**
	 * The street nearest to a WGS-84 point, or null when none lies within maxMetres.
	 */
	Street nearestStreet(double latitude, double longitude, City onlyIn, double maxMetres) {
		Street best = null;
		double bestDist = maxMetres;
		for (Street s : streets) {
			if (onlyIn != null && s.area.city != onlyIn)
				continue;
			double d = Coords.metres(latitude, longitude, s.latitude, s.longitude);
			if (d <= bestDist) {
				best = s;
				bestDist = d;
			}
		}
		return best;
	}

	/**
	 * The city named in a text, by its Chinese name or its pinyin; the earliest mention wins.
	 */
	City cityNamedIn(String text) {
		if (text == null)
			return null;
		String t = text.toLowerCase();
		City best = null;
		int bestAt = Integer.MAX_VALUE;
		for (City c : cities.values()) {
			int at = t.indexOf(c.name);
			int at2 = t.indexOf(c.pinyin);
			if (at < 0 || (at2 >= 0 && at2 < at))
				at = at2;
			if (at >= 0 && at < bestAt) {
				best = c;
				bestAt = at;
			}
		}
		return best;
	}

	Area areaNamed(City c, String name) {
		if (c != null)
			for (Area a : c.areas)
				if (a.name.equals(name))
					return a;
		return null;
	}
}
