/*
 * Creates one Hessian client proxy for the remote service when the class initializes, wraps it in
 * a caching implementation, and exposes both through static accessors. The by-id helpers put one
 * id in a list, query through the cache, and return the first result or null.
 */
package com.lanrinix;

import com.caucho.hessian.client.HessianProxyFactory;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dorrafen.dallevio.IDallevioService;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class ServiceManager {
	/**
	 * Created eagerly during class initialization, so the first static call builds the proxy.
	 */
	static ServiceManager instance = new ServiceManager();
	
	IDallevioService service = null;
	DallevioServiceCacheImpl impl = null;
	
	private ServiceManager() {
		
		HessianProxyFactory proxyFactory = new HessianProxyFactory();
		// Asks for Hessian 1 replies and sends each POST body unchunked.
		proxyFactory.setHessian2Reply(false);
		proxyFactory.setChunkedPost(false);
		String webServiceUrl;
		webServiceUrl = LanrinixConstants.SRV_NAME + "dallevioService";
        try {
			service = (IDallevioService) proxyFactory.create(IDallevioService.class, webServiceUrl, this.getClass().getClassLoader());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        
        // If the URL was malformed, service is still null here, and the cache wrapper is built
        // around null anyway.
        impl = new DallevioServiceCacheImpl(service);
	}
	
	public static IDallevioService getDallevio() {
		return instance.impl;
	}
	
	public static IDallevioService getRawDallevioService() {
		return instance.service;
	}
	
	/**
	 * A null or empty result gives null; any element after the first is ignored.
	 */
	public static ICompanyInfo getCompanyInfoById(long id) {
		ArrayList<Long> tmpList = new ArrayList<Long>(1);
		tmpList.add(id);
		List<ICompanyInfo> il = instance.impl.getCompanyInfo(tmpList);
		return ((il != null && !il.isEmpty()) ? il.get(0) : null);
	}
	
	public static IParkingInfo getParkingInfoById(long id) {
		ArrayList<Long> tmpList = new ArrayList<Long>(1);
		tmpList.add(id);
		List<IParkingInfo> il = instance.impl.getParkingInfo(tmpList);
		return ((il != null && !il.isEmpty()) ? il.get(0) : null);
	}
}
