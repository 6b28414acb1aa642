/*
 * Reads current conditions from XML at fixed absolute paths under /location/current_conditions and
 * returns a one-item list holding a single overview object. Eight values are read as text, stored
 * in instance fields, and then copied into the object. If any path is missing, all eight fields
 * are reset to empty strings. In that case the caller gets an object with blank values rather than
 * null; only a payload that cannot be read returns null.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Weather_Overview_Element;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class HB_Weather_Overview_ElementExtractor implements HB_ElementExtractor {

	/**
	 * These fields keep their values between calls on the same instance. Each parse, whether it
	 * succeeds or fails, overwrites all eight before they are copied, so no value carries over
	 * from an earlier call.
	 */
	String temp = "";
	String iconUrl = "";
	String dewPoint = "";
	String condition = "";
	String windSpeed = "";
	String windDir = "";
	String visibility = "";
	String humidity = "";
	
    
	public HB_Weather_Overview_ElementExtractor() {
		super();
	}

	
	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(Map<String, byte[]> rootObject) {

		return null;
	}

	@Override
	public List<Object> newArrayOfElementsFromRawData(byte[] rawData,
			AtomicInteger status) {
	
		List<Object> answer = new ArrayList<Object>();

		InputStream is = new ByteArrayInputStream(rawData);
		
		SAXReader reader = new SAXReader();
		// external entities and DTDs are never fetched
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc;
		Element root;
		
		try {
			doc = reader.read(is);
			doc.getRootElement().normalize();
			root = doc.getRootElement();
		} catch (Exception e) {
			Log.e("Weather Overview Element parseXML", "error getting root element"
					+ e.getMessage());
			return null;
		}
		
		try {

			try {
				// The paths are absolute and resolve from the document root, so they only match
				// when the root element is named location. The root variable only supplies the
				// context node.
				temp = root.selectSingleNode("/location/current_conditions/temperature/fahrenheit")
						.getText();
				iconUrl = root.selectSingleNode("/location/current_conditions/condition_icon")
						.getText();
				dewPoint = root.selectSingleNode("/location/current_conditions/dewpoint/fahrenheit")
						.getText();
				condition = root.selectSingleNode("/location/current_conditions/conditions_full").getText();
				windSpeed = root.selectSingleNode("/location/current_conditions/wind/mph")
						.getText();
				windDir = root.selectSingleNode("/location/current_conditions/wind/direction")
						.getText();
				// Visibility is read from the sm child and wind speed from mph, alongside the
				// fahrenheit readings for temperature and dew point.
				visibility = root.selectSingleNode(
						"/location/current_conditions/visibility/sm").getText();
				humidity = root.selectSingleNode(
						"/location/current_conditions/humidity").getText();
			} catch (Exception e) {
				// Also clears any values read before the failing path, so a partial read is never
				// mixed with blanks.
				temp = "";
				iconUrl = "";
				dewPoint = "";
				condition = "";
				windSpeed = "";
				windDir = "";
				visibility = "";
				humidity = "";
				
				Log.e("WeatherOverviewXmlParser", "error parsing feed");
			}
		} finally {
			
		}
		
		HB_Weather_Overview_Element wo = new HB_Weather_Overview_Element();
		
		wo.setCurrentTemperatureAsString(temp);
		wo.setCurrentConditionAsString(condition);
		wo.setDewPointAsString(dewPoint);
		wo.setHumidityAsString(humidity);
		wo.setWindSpeedAsString(windSpeed);
		wo.setWindDirectionAsString(windDir);
		wo.setVisibilityAsString(visibility);
		// The value read from condition_icon becomes the object's associated image URL.
		wo.setAssociatedImageURL(iconUrl);
		
		answer.add(wo);
		
		return answer;
	}

}
