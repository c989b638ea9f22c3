/*
 * Tests how NormalLocationManager.getGoogleAddress turns a geocode JSON reply into a string of
 * three pipe-separated fields, or into null. reply builds such a reply from a status code, an
 * address and extra members placed inside AdministrativeArea. The tests cover a full city,
 * district and street nesting, partial nestings, and failed or empty replies.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrinix.maps.NormalLocationManager;

import org.junit.Test;

/** The rules of NormalLocationManager.getGoogleAddress, which every locate path reads. */
public class GoogleAddressTest {
	/**
	 * details starts with a comma when present, because it is appended right after
	 * AdministrativeAreaName.
	 */
	static String reply(String code, String address, String details) {
		return "{\"name\":\"28.19295,112.98304\",\"Status\":{\"code\":" + code + ",\"request\":\"geocode\"},"
				+ "\"Placemark\":[{\"id\":\"p1\",\"address\":\"" + address + "\",\"AddressDetails\":{\"Accuracy\":6,"
				+ "\"Country\":{\"CountryNameCode\":\"CN\",\"AdministrativeArea\":{\"AdministrativeAreaName\":\"湖南省\""
				+ details + "}}}}]}";
	}

	@Test
	public void fullReplyIsRebuiltFromCityDistrictAndStreet() {
		String rs = reply("200", "中国湖南省长沙市芙蓉区五一大道",
				",\"Locality\":{\"LocalityName\":\"长沙市\",\"DependentLocality\":{\"DependentLocalityName\":\"芙蓉区\","
						+ "\"Thoroughfare\":{\"ThoroughfareName\":\"五一大道\"}}}");
		// With Locality, DependentLocality and Thoroughfare all present, the address is rebuilt as
		// 长沙市 + 芙蓉区 + 五一大道. The district is the third field.
		assertEquals("长沙市芙蓉区五一大道|长沙市芙蓉区五一大道|芙蓉区", NormalLocationManager.getGoogleAddress(rs));
	}

	@Test
	public void withoutLocalityTheAddressStaysAndPinyinNamesTheCity() {
		// Without a full nesting, the given address is kept, the second field names the city, and
		// the third field is the text "null".
		assertEquals("Wuyi Avenue, Changsha, Hunan|长沙|null",
				NormalLocationManager.getGoogleAddress(reply("200", "Wuyi Avenue, Changsha, Hunan", "")));
		// a locality without its district keeps the given address too
		assertEquals("Jianshe Road, Zhuzhou|株洲|null", NormalLocationManager.getGoogleAddress(
				reply("200", "Jianshe Road, Zhuzhou", ",\"Locality\":{\"LocalityName\":\"株洲市\"}")));
		assertEquals("中国湖南省湘潭市|中国湖南省湘潭市|null",
				NormalLocationManager.getGoogleAddress(reply("200", "中国湖南省湘潭市", "")));
	}

	@Test
	public void noAddressForAnotherStatusOrNoReply() {
		// A status other than 200 gives null even when a Placemark is present, as do malformed,
		// empty and null input.
		assertNull(NormalLocationManager.getGoogleAddress(reply("602", "中国湖南省长沙市", "")));
		assertNull(NormalLocationManager.getGoogleAddress("{\"Status\":{\"code\":602}}"));
		assertNull(NormalLocationManager.getGoogleAddress("NETWORK_ERROR"));
		assertNull(NormalLocationManager.getGoogleAddress(""));
		assertNull(NormalLocationManager.getGoogleAddress(null));
	}
}
