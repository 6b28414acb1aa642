/*
 * Converts an RSS video feed into a list of video objects, one per item element directly under the
 * root's first channel child. For each item, it passes an absolute path and item to
 * Global_Static_Methods to get four values: the title with newlines removed, the duration and url
 * attributes of media:group/media:content, and the thumbnail url. The story text is always an
 * empty string. Items that fail are logged and skipped. A null result means the payload could not
 * be read or no item parsed.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;
import com.elnefen.android.alarm.global.Global_Static_Methods;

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

public class HB_Weather_Videocast_ElementExtractor implements HB_ElementExtractor {	
    public HB_Weather_Videocast_ElementExtractor() {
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
            // The stream is built inside the try, so a null rawData throws from the
            // ByteArrayInputStream constructor, is caught here, and returns null.
            InputStream is = new ByteArrayInputStream(rawData); 
			doc = reader.read(is);
			doc.getRootElement().normalize();
			// Only the first channel child of the root is used. If there is none, root is null,
			// and the iterator call below throws into the outer catch, which leaves the list empty
			// and so returns null.
			root = doc.getRootElement().element("channel");
		} catch (Exception e1) {
			Log.e("Videocast Element parseXML", "error: "+e1.getMessage());
			e1.printStackTrace();
			return null;
		}           


		try {
			// Starts at one to match XPath positions, so the first item is item[1].
			int counter = 1;
						
			Iterator<?> items = root.elementIterator("item");
			while (items.hasNext()) {
				Element item = (Element) items.next();                                

				// story is never filled, so every video object receives an empty string for it.
				String story = "";
				String duration = "";
				String img_url = "";      

				try {
					// The paths are absolute and indexed by counter instead of being relative to
					// item. They only line up while every item is a direct child of the single
					// channel that was selected. For example, the third item is read as
					// /rss/channel/item[3].
					String headline = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]"
							+ "/title").replaceAll("\n", "");
                                        duration = Global_Static_Methods.getValueFromNode(item, "/rss/channel/item[" + counter + "]"
							+ "/media:group/media:content", "@duration");
                                        img_url = Global_Static_Methods.getValueFromNode(item, "/rss/channel/item[" + counter + "]"
							+ "/media:group/media:content/media:thumbnail", "@url");
                                        String webUrl = Global_Static_Methods.getValueFromNode(item, "/rss/channel/item[" + counter + "]"
							+ "/media:group/media:content", "@url");

					// Arguments are passed in this order: headline, story, thumbnail URL,
					// duration, then the media content URL.
					HB_Videos_Element art = new HB_Videos_Element(headline, story, img_url, duration, webUrl);
					answer.add(art);
				} catch (Exception e) {                                                                                 
					Log.e("Parse XML", "error HB_Videos_Feed");
					e.printStackTrace();
				}
				// Incremented even when an item fails, so the next item's index still matches its
				// position under channel.
				counter++;
			}
		} catch (Exception e) {
			Log.e("Parse XML", "error HB_Videos_Feed");
			e.printStackTrace();
		} finally { }
		// An empty list becomes null, so a feed with no videos and a feed where every item failed
		// look the same to the caller.
		if (answer == null || answer.size() == 0) {
            answer = null;
        }

        return answer;
	}
	
}
