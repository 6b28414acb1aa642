/*
 * Builds a multi-day forecast list from XML, one entry per forecastday element anywhere in the
 * document. Each day gets its conditions, icon, high and low in fahrenheit, weekday, and a display
 * date joined from the month name and day number. A day with a missing value is skipped on its own
 * and the rest are kept. The result is null only when the payload cannot be read, the query fails,
 * or no day parses.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Extended_Element;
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

public class HB_Weather_Forecast_NDay_ElementExtractor implements HB_ElementExtractor {

	public HB_Weather_Forecast_NDay_ElementExtractor() {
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
			Log.e("Extended forecast Element parseXML", "error getting root element"
					+ e.getMessage());
			return null;
		}
		try {
			List<?> list = rootElement.selectNodes("//forecastday");

			Iterator<?> iter = list.iterator();

			while (iter.hasNext()) {

				// This per-day try means an exception from one forecastday, such as a missing high
				// node, prints its trace and moves on to the next day.
				try {
					Element forecastDay = (Element) iter.next();

					HB_Weather_Forecast_Extended_Element day = new HB_Weather_Forecast_Extended_Element();

					day.setForecastAsString(forecastDay.selectSingleNode(
							"conditions").getText());
					day.setIconName(forecastDay.selectSingleNode("icon")
							.getText());
					day.setHighTempAsString(forecastDay.selectSingleNode(
							"high/fahrenheit").getText());

					day.setLowTemperatureAsString(forecastDay.selectSingleNode(
							"low/fahrenheit").getText());
	
					day.setDayOfWeek(forecastDay.selectSingleNode(
									"date/weekday").getText());
					
					String month = forecastDay.selectSingleNode(
							"date/monthname").getText();
					String dayNumber = forecastDay.selectSingleNode(
							"date/day").getText();
					
					// For monthname May and day 4, this gives "May 4".
					String formattedDate = month+" "+dayNumber;
					
					day.setFormattedDate(formattedDate);
	
					answer.add(day);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returns null rather than an empty list when no day parsed, so a feed with no days
			// and a feed where every day failed look the same to callers.
			if(answer.size() == 0){
				answer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
		}
		return answer;
	}

}
