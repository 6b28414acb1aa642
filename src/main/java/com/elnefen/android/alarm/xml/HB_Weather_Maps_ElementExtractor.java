/*
 * Parses a map list from XML, one map object per map element anywhere in the document, each with
 * its name and image URL. The purpose attribute sets at most one of two thumbnail flags,
 * radarThumbNail or mapsThumbNail, compared ignoring case. A missing name or url child in any map
 * makes the whole result null.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Weather_Map_Element;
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

public class HB_Weather_Maps_ElementExtractor implements HB_ElementExtractor {

	public HB_Weather_Maps_ElementExtractor() {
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
			Log.e("Maps Element parseXML", "error getting root element"
					+ e.getMessage());
			return null;
		}
		try {
		List<?> list = rootElement.selectNodes("//map");

		Iterator<?> iter = list.iterator();

		while (iter.hasNext()) {
			
			Element mapNode = (Element) iter.next();
			
			HB_Weather_Map_Element map = new HB_Weather_Map_Element();
			
			// Both flags start false, so a map without a recognised purpose is neither kind of
			// thumbnail.
			map.setIsMapThumbnail(false);
			map.setIsRadarThumbnail(false);
			
			map.setName(mapNode.selectSingleNode("name").getText());
			map.setAssociatedImageURL(mapNode.selectSingleNode("url").getText());
			
			// Skips the checks when purpose is absent or empty. A value such as RADARTHUMBNAIL
			// still sets the radar flag because the comparison ignores case.
			if((mapNode.attributeValue("purpose") != null)
				&&
				(!(mapNode.attributeValue("purpose").equalsIgnoreCase("")))
				){
				if(mapNode.attributeValue("purpose").equalsIgnoreCase("radarThumbNail")){
					map.setIsRadarThumbnail(true);
				}
				if(mapNode.attributeValue("purpose").equalsIgnoreCase("mapsThumbNail")){
					map.setIsMapThumbnail(true);
				}
			}
			
			answer.add(map);

			}
		} catch (Exception e) {
			// A missing name or url throws on getText and discards the maps already collected.
			answer = null;
		}
		return answer;
	}

}
