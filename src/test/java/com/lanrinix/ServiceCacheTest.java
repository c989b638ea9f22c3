/*
 * Tests DallevioServiceCacheImpl against a proxy server built by server, which records every id
 * list it is asked for and answers in reverse order. The calls made through the cache show four
 * things. It asks the server only for ids it has not cached, and it returns entries in the
 * caller's order. It drops ids the server does not know. When the server throws, it still returns
 * what it already holds. The failing flag is state shared between each test and the proxy.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;

import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dorrafen.dallevio.IParkingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J6: the client-side cache in front of the server's company and parking lookups. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCacheTest {
	// ids no server entry has, apart for each run, since the cache lives as long as the JVM
	final long a = 900000000L + System.nanoTime() % 1000000 * 10, b = a + 1, c = a + 2, unknown = a + 3;
	/**
	 * Each server call appends a copy of its ids, so later changes to the caller's list cannot
	 * alter the record.
	 */
	final List<List<Long>> asked = new ArrayList<List<Long>>();
	/**
	 * Set partway through a test so the proxy throws after recording the call.
	 */
	boolean failing;

	@Test
	public void keepsTheAskedOrderAsksOnlyForUncachedIdsAndDropsUnknownOnes() {
		DallevioServiceCacheImpl cache = new DallevioServiceCacheImpl(server(a, b, c));
		// b is cached first, so the next call asks only for c, a and unknown: the caller's order
		// with b left out.
		cache.getCompanyInfo(Arrays.asList(b));
		// The proxy answers a, c (reversed, with unknown dropped), yet the cache returns c, b, a
		// in the order asked.
		assertEquals(Arrays.asList(c, b, a), companyIds(cache.getCompanyInfo(Arrays.asList(c, b, a, unknown))));
		assertEquals(Arrays.asList(Arrays.asList(b), Arrays.asList(c, a, unknown)), asked);

		asked.clear();
		// Parking entries are cached apart from companies: this call caches a, so the next one
		// asks only for unknown and b, and the proxy returns just b.
		cache.getParkingInfo(Arrays.asList(a));
		List<Long> got = new ArrayList<Long>();
		for (IParkingInfo p : cache.getParkingInfo(Arrays.asList(unknown, b, a)))
			got.add(p.getCompanyId());
		assertEquals(Arrays.asList(b, a), got);
		assertEquals(Arrays.asList(Arrays.asList(a), Arrays.asList(unknown, b)), asked);
	}

	@Test
	public void aFailingServerLeavesTheCachedEntries() {
		DallevioServiceCacheImpl cache = new DallevioServiceCacheImpl(server(a, b, c));
		cache.getCompanyInfo(Arrays.asList(a));
		failing = true;
		// b's request throws, yet the call returns the cached a instead of failing.
		assertEquals(Arrays.asList(a), companyIds(cache.getCompanyInfo(Arrays.asList(b, a))));
	}

	/** Answers company and parking lookups for the given ids, last asked first; records each request. */
	@SuppressWarnings("unchecked")
	private IDallevioService server(final long... known) {
		return (IDallevioService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDallevioService.class }, (proxy, m, args) -> {
					// Both proxied lookups take the id list as their first argument.
					List<Long> ids = (List<Long>) args[0];
					asked.add(new ArrayList<Long>(ids));
					if (failing)
						throw new RuntimeException("server down");
					List<Object> r = new ArrayList<Object>();
					// Walking backwards returns results last-asked first, so the tests show that
					// the cache restores the order rather than keeping the server's. For example,
					// asked [c, a, unknown], the proxy returns [a, c].
					for (int i = ids.size() - 1; i >= 0; i--) {
						long id = ids.get(i);
						if (Arrays.stream(known).noneMatch(k -> k == id))
							continue;
						// Any other method is answered as a parking lookup.
						if (m.getName().equals("getCompanyInfo")) {
							ICompanyInfo ci = new ICompanyInfo();
							ci.setId(id);
							r.add(ci);
						} else {
							IParkingInfo pi = new IParkingInfo();
							pi.setCompanyId(id);
							r.add(pi);
						}
					}
					return r;
				});
	}

	private static List<Long> companyIds(List<ICompanyInfo> l) {
		List<Long> ids = new ArrayList<Long>();
		for (ICompanyInfo ci : l)
			ids.add(ci.getId());
		return ids;
	}
}
