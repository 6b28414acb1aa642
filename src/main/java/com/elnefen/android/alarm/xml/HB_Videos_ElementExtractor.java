/*
 * Parses Media RSS channel items into HB_Videos_Element objects. For each item it reads the title
 * and the media:thumbnail url. It then scans the item's media:content children in the media
 * namespace and keeps the url and duration of the one with the highest numeric bitrate. When a
 * bitrate cannot be read, the url and duration are taken from the item's first media:content
 * instead. A failing item is skipped, a document that fails to parse returns null, and an empty
 * result is returned as null.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Videos_Element;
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
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

public class HB_Videos_ElementExtractor implements HB_ElementExtractor
{

	@Override
	public List<Object> newArrayOfElementsFromRawData(byte[] rawData,
			AtomicInteger status) 
	{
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
			Log.e("Video Element parseXML", "error: " + e.getMessage());
			e.printStackTrace();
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
	        	// All per-item values are reset here so nothing carries over from the previous
	        	// item.
	        	String img_url="";
	        	String duration="";
	        	String story = "";
	        	String webUrl = "";
	        	// Starts at 0.0 so the first content with a positive bitrate wins; if every
	        	// bitrate parses as zero or less, webUrl and duration stay empty.
	        	double oldBitRate = 0.0
		        ;
	        	try
				{
		        	String headline = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]" + "/title").replaceAll("\n", "");
					img_url = Global_Static_Methods.getValueFromNode(item, "/rss/channel/item[" + counter + "]" + "/media:thumbnail", "@url");
																		
					// Elements are matched by local name and namespace URI, so media:content
					// children only match when the feed binds its prefix to this exact URI.
					Namespace nSpace = new Namespace("media", "http://search.yahoo.com/mrss/");
					QName qName = new QName("content", nSpace, "media:content");

					int subcounter = 1;
					
					Iterator<?> mediaContents = item.elementIterator(qName);
					
					// pick the media:content with the highest bitrate
					while ( mediaContents.hasNext()) 
					{
                        org.dom4j.Element mediaContent = (Element) mediaContents.next();
                        
                        try
                        {
                        	
                        	// For bitrates 300, 800 and 500 the second content is chosen: 300
                        	// beats 0.0, 800 beats 300, and 500 does not beat 800.
                        	double newBitRate = Double.parseDouble(Global_Static_Methods.getValueFromNode(mediaContent, "/rss/channel/item[" + counter + "]" + "/media:content" + "[" + subcounter + "]", "@bitrate").replaceAll("\n", ""));
                        	
                        	Log.i("Parse XML", "video content #" + subcounter + ": bitrate of " + newBitRate);
                        	
                        	// The strict comparison keeps the earlier of two contents with equal
                        	// bitrate.
                        	if(newBitRate > oldBitRate)
                        	{
                        		webUrl = Global_Static_Methods.getValueFromNode(mediaContent, "/rss/channel/item[" + counter + "]" + "/media:content" + "[" + subcounter + "]", "@url").replaceAll("\n", "");
                        		duration = Global_Static_Methods.getValueFromNode(mediaContent, "/rss/channel/item[" + counter + "]" + "/media:content" + "[" + subcounter + "]", "@duration").replaceAll("\n", "");
                        		Log.i("Parse XML", "chose video " + webUrl);
                        		oldBitRate = newBitRate;
                        	}
                    	
                        }
                        catch(Exception e)
                        {
                        	Log.e("Parse XML", "error converting bitrate");
                        	// This fallback always reads media:content[1] and replaces any earlier
                        	// choice without changing oldBitRate. For bitrates "abc" then 400, the
                        	// first content is taken here and then replaced by the second.
                        	webUrl = Global_Static_Methods.getValueFromNode(mediaContent, "/rss/channel/item[" + counter + "]" + "/media:content[1]", "@url").replaceAll("\n", "");
                    		duration = Global_Static_Methods.getValueFromNode(mediaContent, "/rss/channel/item[" + counter + "]" + "/media:content[1]", "@duration").replaceAll("\n", "");
                    		Log.e("Parse XML", "chose video " + webUrl);
                        }
                        // Advanced in both branches so the XPath index stays aligned with the
                        // iterator.
                        subcounter++;
                    }
		        	
					Log.d("video extract", "url = " + webUrl);
			        
					// story is always empty and duration holds the duration attribute, not a
					// publication date.
					HB_Videos_Element art = new HB_Videos_Element(headline, story, img_url, duration, webUrl);
					answer.add(art);
				}
				catch(Exception e)
				{
					Log.e("Parse XML", "error HB_Videos_Feed");
					e.printStackTrace();
				}
				// Advanced after a failed item too, so the next item reads its own fields.
				counter++;
			}

		}
		catch (Exception e)
		{
			Log.e("Parse XML", "error HB_Videos_Feed");
			e.printStackTrace();
		}
		
		// A channel without items, or one whose every item failed, yields null.
		if(answer == null || answer.size() == 0)
		{
			answer = null;
		}
		
		return answer;
	}

	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(
			Map<String, byte[]> rootObject) 
	{
		return null;
	}

}
