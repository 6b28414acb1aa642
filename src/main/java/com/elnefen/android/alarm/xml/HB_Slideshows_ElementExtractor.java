/*
 * Parses RSS channel items into HB_Slideshow_Element objects. Each element carries the item's
 * title, link and description plus a list of SlideshowObject slides, one built from the url and
 * caption attributes of each enclosure. The first enclosure's URL also becomes the element's cover
 * image. Fields are read through absolute XPath, using the item's position and the enclosure's
 * position within it. A failing item is skipped whole, a document that fails to parse returns
 * null, and an empty result is returned as null.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Slideshow_Element;
import com.elnefen.android.alarm.bo.SlideshowObject;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;
import com.elnefen.android.alarm.global.Global_Static_Methods;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HB_Slideshows_ElementExtractor implements HB_ElementExtractor {
	
	@Override
	public List<Object> newArrayOfElementsFromRawData(byte[] rawData,
			AtomicInteger status) {
		
		List<Object> answer = new ArrayList<Object>();
		
		org.dom4j.io.SAXReader reader = new SAXReader();

		org.dom4j.Element root;
		
		try 
		{
			InputStream is = new ByteArrayInputStream(rawData);
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//dom4j stores the XML tree into a "Document"
	        org.dom4j.Document doc = reader.read(is);
			// normalize text representation
	        doc.getRootElement().normalize();
			//make Element variable of root object
	        root = doc.getRootElement();
            // If channel is missing, root becomes null and the loop's try fails at once, so the
            // call ends with null.
            root = root.element("channel");
		} 
		catch (Exception e) 
		{
			Log.e("Slideshow Element parseXML", "error getting root element" + e.getMessage());
			return null;
		}
		
		try 
		{
			int counter = 1;
			//items
			Iterator<?> items = root.elementIterator("item");
			while ( items.hasNext() )
			{
				org.dom4j.Element item = (Element) items.next();
	        	// Reset per item; it stays empty when an item has no enclosure.
	        	String img_url = "";
	        	ArrayList<SlideshowObject> slideshowObjects = new ArrayList<SlideshowObject>();
				try
				{
					// Absolute XPath evaluated from the document root; counter must equal item's
					// 1-based position among items.
					String headline = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]" + "/title" ).replaceAll("\n", "");
					String webUrl = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]" + "/link").replaceAll("\n", "");
		        	String story = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]" + "/description").replaceAll("\n", "");
		            // 1-based position of the enclosure within its item, reset for each item so it
		            // matches the enclosure[n] predicate.
		            int subcounter = 1;
		            Iterator<?> enclosures = item.elementIterator("enclosure");
		            
		            while ( enclosures.hasNext()) 
		            {
                        org.dom4j.Element enclosure = (Element) enclosures.next();
                        
                        // the first enclosure also serves as the slideshow's cover image
                        if (subcounter == 1) 
                        {
                        	SlideshowObject sso = new SlideshowObject();
                            // For counter 2 and subcounter 1 the path is
                            // /rss/channel/item[2]/enclosure[1], read here for its url attribute.
                            img_url = Global_Static_Methods.getValueFromNode(enclosure, "/rss/channel/item[" + counter + "]"  + "/enclosure" + "[" + subcounter + "]", "@url").replaceAll("\n", "");
                            String caption = Global_Static_Methods.getValueFromNode(enclosure, "/rss/channel/item[" + counter + "]"  + "/enclosure" + "[" + subcounter + "]", "@caption").replaceAll("\n", "");
                            sso.setImageURL(img_url);
                            sso.setCaption(caption);
                            
                            slideshowObjects.add(sso);
                        }
                        else 
                        {
                        	SlideshowObject sso = new SlideshowObject();
                        	// Reads the same fields as the first slide, but the URL stays local,
                        	// so only the first enclosure sets the cover image.
                        	String slide_img_url = Global_Static_Methods.getValueFromNode(enclosure, "/rss/channel/item[" + counter + "]"  + "/enclosure" + "[" + subcounter + "]", "@url").replaceAll("\n", "");
                            String caption = Global_Static_Methods.getValueFromNode(enclosure, "/rss/channel/item[" + counter + "]"  + "/enclosure" + "[" + subcounter + "]", "@caption").replaceAll("\n", "");
                            sso.setImageURL(slide_img_url);
                            sso.setCaption(caption);
                            slideshowObjects.add(sso);
                        	Log.d("slides", "img_url = " + slide_img_url);
                        }
                        
                        // Advanced after every enclosure so the next XPath index points at the
                        // enclosure the iterator returns.
                        subcounter++;
                    }
					
					// An item without enclosures still produces an element, with an empty cover
					// URL and an empty slide list.
					HB_Slideshow_Element art = new HB_Slideshow_Element(headline, story, img_url, webUrl);
					art.setSlideshowObjects(slideshowObjects);
					answer.add(art);
				}
				catch(Exception e)
				{
					// An error in any enclosure drops the whole item, including slides already
					// read for it.
					e.printStackTrace();
				}
				// Advanced after failures too, so the next item keeps its position in the XPath.
				counter++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// An empty result, including a channel without items, is returned as null.
		if(answer == null || answer.size() == 0)
		{
			Log.e("parse Mixed Media", "articles null");
			answer = null;
		}
		
		return answer;
		
	}

	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(
			Map<String, byte[]> rootObject) {
		return null;
	}
}
