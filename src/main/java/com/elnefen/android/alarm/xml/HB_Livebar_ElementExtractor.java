/*
 * Parses an RSS byte buffer into HB_Livebar_Element objects, one per item element under channel.
 * Each element holds that item's title, link, description and pubDate, with newline characters
 * removed. The bytes are first read into a dom4j document, and any failure there returns null. The
 * items are then walked in document order: an item whose fields cannot be read is skipped and the
 * rest continue. A result with no elements comes back as null rather than as an empty list, and
 * the map-based entry point always returns null.
 */
package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_Livebar_Element;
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

public class HB_Livebar_ElementExtractor implements HB_ElementExtractor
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
	        root = doc.getRootElement().element("channel");
		} 
		catch (Exception e) 
		{
			Log.e("HB_Livebar_ElementExtractor parseXML", "error getting root element" + e.getMessage());
			// A missing channel element does not land here. Root is then null, elementIterator
			// throws in the next try, and the empty list ends as null.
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
				try
				{
					// The XPath starts with "/", so it is evaluated from the document root, not
					// from item; counter must match item's position among the items (1-based) for
					// the right item's fields to be read.
					String title = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]/title" ).replaceAll("\n", "");
					// replaceAll drops only line feeds and joins the pieces with nothing between
					// them, so "Breaking\nnews" becomes "Breakingnews"; carriage returns stay.
					String link = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]/link" ).replaceAll("\n", "");
					String description = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]/description" ).replaceAll("\n", "");
					String pubDate = Global_Static_Methods.getTextFromNode(item, "/rss/channel/item[" + counter + "]/pubDate" ).replaceAll("\n", "");
					HB_Livebar_Element art = new HB_Livebar_Element();
					art.setTitle(title);
					art.setLink(link);
					art.setDescription(description);
					art.setPubDate(pubDate);
					answer.add(art);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Kept outside the inner try so a failed item still advances the position: if item
				// 2 throws, the next pass reads item[3].
				counter++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// answer is never null at this point; the size test is what turns a feed without items
		// into a null result.
		if(answer == null || answer.size() == 0)
		{
			Log.i("parse Livebar", "articles null");
			answer = null;
		}
		
		return answer;
	}

	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(
			Map<String, byte[]> rootObject)
	{
		// Keyed raw data is not handled by this extractor; callers always get null.
		return null;
	}
}
