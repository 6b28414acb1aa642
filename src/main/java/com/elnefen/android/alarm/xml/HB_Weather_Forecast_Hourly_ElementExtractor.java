/*
 * Turns an hourly forecast XML payload into a list of hourly entries, one per hour_data element
 * anywhere in the document, in document order. Each entry gets ten text values read from child
 * paths such as conditions, feelslike/fahrenheit and date/ampm. A payload that cannot be read
 * returns null. A missing child in any hour also returns null, after logging, so callers get
 * either every hour or none.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class HB_Weather_Forecast_Hourly_ElementExtractor implements HB_ElementExtractor {

	public HB_Weather_Forecast_Hourly_ElementExtractor() {
		super();
	}

	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(Map<String, byte[]> rootObject) {
	
		return null;
	}

	@Override
	public List<Object> newArrayOfElementsFromRawData(byte[] rawData, AtomicInteger status) {
	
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
		Element rootElement;
		
		try {
			doc = reader.read(is);
			doc.getRootElement().normalize();
			rootElement = doc.getRootElement();
		} catch (Exception e) {
			Log.e("Hourly Forecast Element parseXML", "error getting root element"
					+ e.getMessage());
			return null;
		}
	try {
		// Matches hour_data at any depth. A feed with no hour_data returns an empty list, not
		// null.
		List<?> list = rootElement.selectNodes("//hour_data");

		Iterator<?> iter = list.iterator();

		while (iter.hasNext()) {
			
			Element hourData = (Element) iter.next();
			
			HB_Weather_Forecast_Hourly_Element hour = new HB_Weather_Forecast_Hourly_Element();
			
			hour.setForecastAsString(hourData.selectSingleNode("conditions").getText());
			hour.setIconName(hourData.selectSingleNode("icon").getText());
			// Temperatures come only from the fahrenheit children, and other unit siblings are
			// ignored.
			hour.setFeelsLike(hourData.selectSingleNode("feelslike/fahrenheit").getText());
			hour.setPrecipPercent(hourData.selectSingleNode("pop").getText());
			hour.setCurrentTemperatureAsString(hourData.selectSingleNode("temperature/fahrenheit").getText());
			// Time, weekday, month, day and am/pm are stored as separate strings from the date
			// child and are not combined here.
			hour.setTimeOfDayAsString(hourData.selectSingleNode("date/pretty_short").getText());
			hour.setDayOfWeek(hourData.selectSingleNode("date/weekday").getText());
			hour.setMonthName(hourData.selectSingleNode("date/monthname").getText());
			hour.setDay(hourData.selectSingleNode("date/day").getText());
			hour.setAmPm(hourData.selectSingleNode("date/ampm").getText());
			
			answer.add(hour);

			}
		} catch (Exception e) {
			Log.e("Hourly Extractor", "error: "+e.getMessage());
			// A single missing node in any hour discards every hour already collected.
			answer = null;
		}
		return answer;
	}
}
