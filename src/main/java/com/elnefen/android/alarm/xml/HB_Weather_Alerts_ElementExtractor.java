/*
 * Parses an XML byte payload into a list of alert objects, one per AlertItem element found
 * anywhere in the document. The bytes are read into a dom4j tree, and five text values are copied
 * from each AlertItem into a new alert. If the payload cannot be read, the method logs and returns
 * null. If any item is missing one of the five values, the whole result is null rather than a
 * partial list.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Weather_Alert_Element;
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

public class HB_Weather_Alerts_ElementExtractor implements HB_ElementExtractor {

	public HB_Weather_Alerts_ElementExtractor() {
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
			// Merges adjacent text nodes under the root before any value is read.
			doc.getRootElement().normalize();
			rootElement = doc.getRootElement();
		} catch (Exception e) {
			Log.e("Alert Element parseXML", "error getting root element"
					+ e.getMessage());
			return null;
		}
		try {
		// The leading // matches AlertItem at any depth, in document order. No match gives an
		// empty list, not null.
		List<?> list = rootElement.selectNodes("//AlertItem");

		Iterator<?> iter = list.iterator();

		while (iter.hasNext()) {
			
			Element alertItem = (Element) iter.next();
			
			HB_Weather_Alert_Element alert = new HB_Weather_Alert_Element();
			
			alert.setWarningType(alertItem.selectSingleNode("description").getText());
			// Only the name attribute of the first county under affected_county is read, so any
			// other county in the same item is not kept.
			alert.setCountyName(alertItem.selectSingleNode("affected_county/county/@name").getText());
			alert.setWarningMessage(alertItem.selectSingleNode("message").getText());
			alert.setIssuedDate(alertItem.selectSingleNode("date").getText());
			alert.setExpiryDate(alertItem.selectSingleNode("expires").getText());
			
			answer.add(alert);

			}
		} catch (Exception e) {
			// When a child is missing, selectSingleNode returns null and the getText call on it
			// throws, landing here. Alerts already built are discarded.
			answer = null;
		}
		return answer;
	}

	
	
}
