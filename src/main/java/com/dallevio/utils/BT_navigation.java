/*
 * Fetches a driving route between two points from a web navigation service and keeps the raw
 * response text. The four coordinates are fixed at construction; requestRoute performs a blocking
 * HTTP GET and stores the body, and getRouteInfo returns whatever that call stored.
 */
package com.dallevio.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class BT_navigation 
{
	double lat1 = 0;
	double lng1 = 0;
	double lat2 = 0;
	double lng2 = 0;
	/**
	 * Stays null until a requestRoute call reads a 200 response; later failures leave the previous
	 * value in place.
	 */
	String routeInfo;
	
	public BT_navigation(double lat1, double lng1, double lat2,double lng2)
	{
		this.lat1 = lat1;
		this.lng1 = lng1;
		this.lat2 = lat2;
		this.lng2 = lng2;
	}
	
	public String getRouteInfo()
	{
		return routeInfo;
	}

    public void requestRoute()
    {
        // Each point is sent as longitude first and then latitude, for example origin=116.3,39.9
        // for lng1 116.3 and lat1 39.9.
        String url = "http://api.go2map.com/engine/api/navigation/json?origin=" 
        + lng1 + "," + lat1 
        + "&destination=" + lng2 + "," + lat2
        + "&tactic=0";
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            // Any status other than 200 returns at once and leaves routeInfo unchanged.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return;
            }

            InputStreamReader insr = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
            BufferedReader br = new BufferedReader(insr);
            StringBuilder sb = new StringBuilder();
            String data = "";
            // readLine drops line breaks, so a multi-line body is joined into one line.
            while ((data = br.readLine()) != null) {
                sb.append(data);
            }

            this.routeInfo = sb.toString();
            // routeInfo keeps the text even when it fails to parse; the failure is only printed.
            try {
                // only checks that the response is valid JSON
                new JSONObject(this.routeInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client and shuts its connections down here on success,
            // early return or error.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
