// Server replacement: IDallevioService served over Hessian at /dallevioService, on the Store.
package localserver;

import com.dallevio.data.IDPoint;
import com.dallevio.data.IUserInfo;
import com.dorrafen.dallevio.ICarWashInfo;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dorrafen.dallevio.IGasStationInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IPostInfo;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Argument order and meanings follow the app's callers (DallevioServiceCacheImpl, ServiceManager,
 * asynctask/*, task/*, Act_*). All methods run under one lock.
 */
public class DallevioServiceImpl implements IDallevioService {
	static final int RECOMMEND_RADIUS = 3000;
	final Store s;
	final SecureRandom random = new SecureRandom();

	public DallevioServiceImpl(Store store) {
		s = store;
	}

	/**
	 * filter is "dist:500|sort:1|area:芙蓉区" (any part may be missing): the city's parking lots
	 * within dist metres (default 1000) of the point, in the area when one is named ("全部" = all),
	 * sorted by sort (0 distance, 1 hourly price, 2 capped price; unknown prices last, ties by
	 * distance), then the page [start, start + count) with a trailing 0 when the list ends there.
	 */
	@Override
	public synchronized List<Long> findCompany(long cityId, double longitude, double latitude, String filter,
			int start, int count) {
		int dist = 1000, sort = 0;
		String area = null;
		if (filter != null) {
			for (String part : filter.split("\\|")) {
				String[] kv = part.split(":", 2);
				if (kv.length < 2)
					continue;
				try {
					if ("dist".equals(kv[0]))
						dist = Integer.parseInt(kv[1].trim());
					else if ("sort".equals(kv[0]))
						sort = Integer.parseInt(kv[1].trim());
				} catch (NumberFormatException e) {
				}
				if ("area".equals(kv[0]) && !"全部".equals(kv[1]))
					area = kv[1];
			}
		}
		Store.Area onlyArea = area == null ? null : s.areaNamed(s.cities.get((int) cityId), area);
		List<ICompanyInfo> found = new ArrayList<ICompanyInfo>();
		for (ICompanyInfo c : s.companies.values()) {
			if (c.getCityId() != cityId || !s.parking.containsKey(c.getId()))
				continue;
			if (area != null && (onlyArea == null || c.getDistrictId() != onlyArea.id))
				continue;
			if (Store.distance(c, latitude, longitude) <= dist)
				found.add(c);
		}
		final int sortBy = sort;
		final double lat = latitude, lng = longitude;
		Collections.sort(found, new Comparator<ICompanyInfo>() {
			@Override
			public int compare(ICompanyInfo a, ICompanyInfo b) {
				if (sortBy == 1 || sortBy == 2) {
					int c = Long.compare(priceKey(a, sortBy), priceKey(b, sortBy));
					if (c != 0)
						return c;
				}
				return Double.compare(Store.distance(a, lat, lng), Store.distance(b, lat, lng));
			}
		});
		List<Long> ids = new ArrayList<Long>();
		int from = Math.max(start, 0);
		int to = Math.min(found.size(), from + Math.max(count, 0));
		for (int i = from; i < to; i++)
			ids.add(found.get(i).getId());
		if (to >= found.size())
			ids.add(0L);
		return ids;
	}

	/**
	 * The price a list sorts by, in cents: 1 the hourly price (or the price per visit when there
	 * is none), 2 the capped price (12 hours before all day, as the list shows it); 0 sorts last.
	 */
	long priceKey(ICompanyInfo c, int sort) {
		IParkingInfo p = s.parking.get(c.getId());
		long v = sort == 1 ? (p.getPrice1() != 0 ? p.getPrice1() : p.getPriceEveryTime())
				: (p.getPrice12h() > 0 ? p.getPrice12h() : p.getPrice2());
		return v > 0 ? v : Long.MAX_VALUE;
	}

	/**
	 * The best open lot of the city within 3000 m: the nearest, a recommended lot counting as half
	 * as far. One id, or an empty list when there is none.
	 */
	@Override
	public synchronized List<Long> recommendCompany(long cityId, double longitude, double latitude) {
		ICompanyInfo best = null;
		double bestScore = Double.MAX_VALUE;
		for (ICompanyInfo c : s.companies.values()) {
			IParkingInfo p = s.parking.get(c.getId());
			if (c.getCityId() != cityId || p == null || p.getNotAllowed() > 0)
				continue;
			double d = Store.distance(c, latitude, longitude);
			if (d > RECOMMEND_RADIUS)
				continue;
			double score = p.getRecommend() > 0 ? d / 2 : d;
			if (score < bestScore) {
				best = c;
				bestScore = score;
			}
		}
		List<Long> ids = new ArrayList<Long>();
		if (best != null)
			ids.add(best.getId());
		return ids;
	}

	@Override
	public synchronized List<ICompanyInfo> getCompanyInfo(List<Long> idList) {
		List<ICompanyInfo> r = new ArrayList<ICompanyInfo>();
		if (idList != null)
			for (Long id : idList)
				if (id != null && s.companies.containsKey(id))
					r.add(s.companies.get(id));
		return r;
	}

	@Override
	public synchronized List<IParkingInfo> getParkingInfo(List<Long> idList) {
		List<IParkingInfo> r = new ArrayList<IParkingInfo>();
		if (idList != null)
			for (Long id : idList)
				if (id != null && s.parking.containsKey(id))
					r.add(s.parking.get(id));
		return r;
	}

	/**
	 * A new company of a known user, with a name and a position (city and area as placeCompany
	 * finds them); data (may be empty) is its logo image. 0 when refused.
	 */
	@Override
	public synchronized long addCompany(ICompanyInfo c, byte[] data) {
		if (c == null || c.getName() == null || c.getName().trim().length() == 0 || c.getUserId() == null
				|| !s.users.containsKey(c.getUserId()) || c.getLatitude() == null || c.getLongitude() == null
				|| c.getLatitude() == 0 || c.getLongitude() == 0)
			return 0;
		c.setId(s.newId());
		placeCompany(c);
		if (data != null && data.length > 0) {
			long imageId = s.newId();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(data, 0, data.length);
			s.images.put(imageId, b);
			c.setLogoUrl(String.valueOf(imageId));
		}
		s.companies.put(c.getId(), c);
		return c.getId();
	}

	/**
	 * Takes a company's city and area from the seed street nearest to its position (within
	 * 50 km); far from every street it keeps those it has.
	 */
	void placeCompany(ICompanyInfo c) {
		Store.Street st = s.nearestStreet(c.getLatitude() / 1E6, c.getLongitude() / 1E6, null, 50000);
		if (st != null) {
			c.setCityId(st.area.city.id);
			c.setDistrictId(st.area.id);
		}
	}

	@Override
	public synchronized boolean updatePosition(long companyId, IDPoint position, String address) {
		ICompanyInfo c = s.companies.get(companyId);
		if (c == null || position == null)
			return false;
		c.setLatitude(Math.round(position.getLatitude() * 1E6));
		c.setLongitude(Math.round(position.getLongitude() * 1E6));
		if (address != null)
			c.setAddress(address);
		placeCompany(c);
		return true;
	}

	@Override
	public synchronized void updateCompanyName(long companyId, String name) {
		ICompanyInfo c = s.companies.get(companyId);
		if (c != null && name != null && name.trim().length() > 0)
			c.setName(name);
	}

	@Override
	public synchronized boolean setParking(IParkingInfo p) {
		if (p == null || !s.companies.containsKey(p.getCompanyId()))
			return false;
		s.parking.put(p.getCompanyId(), p);
		return true;
	}

	@Override
	public synchronized boolean setGasStation(IGasStationInfo g) {
		return g != null && s.companies.containsKey(g.getCompanyId());
	}

	@Override
	public synchronized boolean setCarWash(ICarWashInfo w) {
		return w != null && s.companies.containsKey(w.getCompanyId());
	}

	@Override
	public synchronized String getBusyTimeList(long companyId) {
		String t = s.busyTimes.get(companyId);
		return t == null ? "" : t;
	}

	@Override
	public synchronized boolean setBusyTimeList(long companyId, String busyList) {
		if (!s.companies.containsKey(companyId))
			return false;
		s.busyTimes.put(companyId, busyList == null ? "" : busyList);
		return true;
	}

	@Override
	public synchronized String getInvalidTimeList(long companyId) {
		String t = s.invalidTimes.get(companyId);
		return t == null ? "" : t;
	}

	@Override
	public synchronized boolean setInvalidTimeList(long companyId, String invalidList) {
		if (!s.companies.containsKey(companyId))
			return false;
		s.invalidTimes.put(companyId, invalidList == null ? "" : invalidList);
		return true;
	}

	/**
	 * A new image of a company from the first count bytes of imageData; later chunks come through
	 * addImageData. 0 when refused.
	 */
	@Override
	public synchronized long addCompanyImage(long companyId, byte[] imageData, int count) {
		if (!s.companies.containsKey(companyId) || imageData == null || count <= 0)
			return 0;
		long id = s.newId();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(imageData, 0, Math.min(count, imageData.length));
		s.images.put(id, b);
		List<Long> l = s.companyImages.get(companyId);
		if (l == null)
			s.companyImages.put(companyId, l = new ArrayList<Long>());
		l.add(id);
		return id;
	}

	@Override
	public synchronized boolean addImageData(long imageId, byte[] imageData, int count) {
		ByteArrayOutputStream b = s.images.get(imageId);
		if (b == null || imageData == null || count <= 0)
			return false;
		b.write(imageData, 0, Math.min(count, imageData.length));
		return true;
	}

	@Override
	public synchronized List<Long> getCompanyImage(long companyId) {
		List<Long> l = s.companyImages.get(companyId);
		return l == null ? new ArrayList<Long>() : new ArrayList<Long>(l);
	}

	/**
	 * A remark of a known user on a known company; 0 when refused (also for empty text).
	 */
	@Override
	public synchronized long addCompanyPost(long userId, long companyId, String content) {
		if (!s.users.containsKey(userId) || !s.companies.containsKey(companyId) || content == null
				|| content.trim().length() == 0)
			return 0;
		Store.Post p = new Store.Post();
		p.id = s.newId();
		p.userId = userId;
		p.companyId = companyId;
		p.content = content;
		s.posts.add(p);
		return p.id;
	}

	/**
	 * The company's remark ids, newest first, paged.
	 */
	@Override
	public synchronized List<Long> getCompanyPost(long companyId, int start, int count) {
		List<Long> all = new ArrayList<Long>();
		for (int i = s.posts.size() - 1; i >= 0; i--)
			if (s.posts.get(i).companyId == companyId)
				all.add(s.posts.get(i).id);
		int from = Math.min(Math.max(start, 0), all.size());
		return new ArrayList<Long>(all.subList(from, Math.min(all.size(), from + Math.max(count, 0))));
	}

	@Override
	public synchronized List<IPostInfo> getPostInfo(List<Long> idList) {
		List<IPostInfo> r = new ArrayList<IPostInfo>();
		if (idList != null)
			for (Long id : idList)
				for (Store.Post p : s.posts)
					if (id != null && p.id == id) {
						IPostInfo i = new IPostInfo();
						i.setUserId(p.userId);
						i.setContent(p.content);
						r.add(i);
					}
		return r;
	}

	/**
	 * "ticket|userId" for a known account and its password, "" otherwise.
	 */
	@Override
	public synchronized String loginUser(String account, String password) {
		for (IUserInfo u : s.users.values()) {
			if (u.getName().equals(account) && u.getPassword().equals(password)) {
				return "T" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "|" + u.getId();
			}
		}
		return "";
	}

	/**
	 * "OK|id" for a new account, "ERROR|reason" otherwise.
	 */
	@Override
	public synchronized String registerUser(String account, String password) {
		if (account == null || account.length() < 2)
			return "ERROR|用户名不正确";
		if (password == null || password.length() < 1)
			return "ERROR|密码不正确";
		for (IUserInfo u : s.users.values())
			if (u.getName().equals(account))
				return "ERROR|用户名已存在";
		IUserInfo u = new IUserInfo();
		u.setId(s.newId());
		u.setName(account);
		u.setShortName(account);
		u.setPassword(password);
		s.users.put(u.getId(), u);
		return "OK|" + u.getId();
	}

	/**
	 * The public part of known users (no password, no ticket), in the order asked.
	 */
	@Override
	public synchronized List<IUserInfo> getUserInfo(List<Long> idList) {
		List<IUserInfo> r = new ArrayList<IUserInfo>();
		if (idList != null)
			for (Long id : idList) {
				IUserInfo u = id == null ? null : s.users.get(id);
				if (u != null) {
					IUserInfo p = new IUserInfo();
					p.setId(u.getId());
					p.setName(u.getName());
					p.setShortName(u.getShortName());
					p.setImageURL(u.getImageURL());
					p.setDescription(u.getDescription());
					r.add(p);
				}
			}
		return r;
	}

	/**
	 * Keeps a new 4-digit code for a mobile number (11 digits starting with 1) and answers
	 * "OK|code" (there is no SMS here); "ERROR|reason" for another number.
	 */
	@Override
	public synchronized String getMobileCheck(String mobile) {
		if (mobile == null || !mobile.trim().matches("1\\d{10}"))
			return "ERROR|手机号码不正确";
		return "OK|" + String.format("%04d", random.nextInt(10000));
	}

	/**
	 * The id of the city named in the text (Chinese name or pinyin), 0 when none is.
	 */
	@Override
	public synchronized long getCityId(String city) {
		Store.City c = s.cityNamedIn(city);
		return c == null ? 0 : c.id;
	}

	@Override
	public synchronized List<String> getCityArea(long cityId) {
		List<String> r = new ArrayList<String>();
		Store.City c = s.cities.get((int) cityId);
		if (c != null)
			for (Store.Area a : c.areas)
				r.add(a.name);
		return r;
	}

	@Override
	public IDPoint gps2mars(IDPoint point) {
		if (point == null)
			return null;
		double[] g = Coords.wgsToGcj(point.getLatitude(), point.getLongitude());
		return new IDPoint(g[0], g[1]);
	}

	@Override
	public IDPoint mars2gps(IDPoint point) {
		if (point == null)
			return null;
		double[] w = Coords.gcjToWgs(point.getLatitude(), point.getLongitude());
		return new IDPoint(w[0], w[1]);
	}
}
