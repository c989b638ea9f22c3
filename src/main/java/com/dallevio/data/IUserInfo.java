/*
 * Holds one user's profile and session fields and turns them into a JSON object string and back.
 * format writes every field and turns nulls into empty strings. parse reads the values back into
 * this instance, and isLogin judges from id and ticket whether the user counts as logged in.
 */
package com.dallevio.data;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IUserInfo {
	private String name = "";
	private String shortName;
	private String imageURL;
	private String description;
	private String ticket;
	private String password;
	private long id;
	
	/**
	 * True only for a positive id and a ticket longer than two characters that does not start with
	 * "E:". Ticket "E:5" with id 7 gives false.
	 */
	public boolean isLogin() {
		return ((this.id > 0) &&
				(ticket != null) &&
				(ticket.length() > 2) &&
				(!ticket.startsWith("E:")));
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getImageURL() {
		return imageURL;
	}
	
 	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
	public String getTicket() {
		return this.ticket;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}
	
	public String format() {
		JSONObject j;
		try {
			j = new JSONObject();
			j.put("id", this.id);
			if (this.name != null)
				j.put("name", this.name);
			else
				j.put("name", "");
			if (this.shortName == null)
				j.put("shortName", "");
			else
				j.put("shortName", this.shortName);
			if (this.imageURL == null)
				j.put("imageURL", "");
			else
				j.put("imageURL", this.imageURL);
			if (this.description == null)
				j.put("description", "");
			else
				j.put("description", this.description);
			if (this.ticket == null)
				j.put("ticket", "");
			else
				j.put("ticket", this.ticket);
			if (this.password == null)
				j.put("password", "");
			else
				j.put("password", this.password);
		} catch (Exception e) {
			// Any JSON failure yields null rather than a partial string.
			return null;
		}
		return j.toString();
	}
	
	public void parse(String s) {
		try {
			JSONTokener t = new JSONTokener(s);
			// If the top value is not an object, the cast throws and the catch swallows it, which
			// leaves the instance unchanged.
			JSONObject j = (JSONObject)t.nextValue();
			// Fields are set in order, and getString throws on a missing key. A failure midway
			// therefore keeps the earlier new values and the later old ones. Ticket is never read
			// here, so it keeps its current value.
			this.id = j.getLong("id");
			this.name = j.getString("name");
			this.shortName = j.getString("shortName");
			this.imageURL = j.getString("imageURL");
			this.description = j.getString("description");
			this.password = j.getString("password");
		} catch (Exception e) {
		}
	}
}
