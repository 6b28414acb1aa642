/*
 * Reads text forecast periods from XML, one entry per forecastday element anywhere in the
 * document. Each entry holds the title as its day label and fcttext as its body. A period missing
 * either child is dropped without logging, and the other periods are kept.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Text_Element;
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

public class HB_Weather_Forecast_Text_ElementExtractor implements HB_ElementExtractor {

	public HB_Weather_Forecast_Text_ElementExtractor() {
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
			Log.e("Forecast test Element parseXML", "error getting root element"
					+ e.getMessage());
			return null;
		}
		try {
			// Uses the same forecastday element name as the multi-day extractor but reads only the
			// title and fcttext children.
			List<?> list = rootElement.selectNodes("//forecastday");

			Iterator<?> iter = list.iterator();

			while (iter.hasNext()) {

				// Errors inside one period are caught and ignored with no log, so that period is
				// simply left out.
				try {
					Element forecastDay = (Element) iter.next();

					HB_Weather_Forecast_Text_Element textPeriod = new HB_Weather_Forecast_Text_Element();

					textPeriod.setDay(forecastDay.selectSingleNode(
							"title").getText());
					textPeriod.setBody(forecastDay.selectSingleNode(
									"fcttext").getText());
					
					answer.add(textPeriod);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
		}
		// An empty list comes back when no period parsed. Null comes back only when the payload or
		// the node query fails.
		return answer;
	}

}
