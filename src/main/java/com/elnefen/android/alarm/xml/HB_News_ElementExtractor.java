package com.elnefen.android.alarm.xml;

import android.util.Log;

import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;
import com.elnefen.android.alarm.global.Global_Static_Methods;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HB_News_ElementExtractor implements HB_ElementExtractor
{
	@Override
	public List<Object> newArrayOfElementsFromRawData(byte[] rawData,
			AtomicInteger status) 
	{
		
		List<Object> answer = new ArrayList<Object>();
		
		// The single-buffer path has no feed key to test, so this stays false for every story it
		// builds.
		boolean isBreaking 	= false;
		
		org.dom4j.io.SAXReader reader = new SAXReader();
		InputStream is = new ByteArrayInputStream(rawData);

		org.dom4j.Element root;
		
		try 
		{
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//dom4j stores the XML tree into a "Document"
	        org.dom4j.Document doc = reader.read(is);
			// normalize text representation
	        doc.getRootElement().normalize();
			//make Element variable of root object
			root = doc.getRootElement();
		} 
		catch (Exception e) 
		{
			Log.e("News Element parseXML", "error getting root element" + e.getMessage());
			// Any read or parse failure ends the call with null before a story is looked at.
			return null;
		}
		
		
		try 
		{
			// XPath positions are 1-based, so counter starts at 1 to address the first nitf child.
			int counter = 1;
			//items
			Iterator<?> stories = root.elementIterator("nitf");
			
			while ( stories.hasNext() )
			{
				try
				{
					org.dom4j.Element storyElement = (Element) stories.next();
					// The absolute path is evaluated from the document root; counter must track
					// the 1-based position of storyElement among the nitf children or fields from another
					// story are read.
					String headline = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/title" ).replaceAll("\n", "");
					String date = Global_Static_Methods.getValueFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/docdata/date.release", "@norm");
					String coid = Global_Static_Methods.getValueFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/docdata/doc-id", "@id-string");
					String img_url = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/body/image/url").replaceAll("\n", "");
					String copyright = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/body/body.end/tagline/copyrite");
					String dateline = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/body/body.head/dateline/location");
					// selectSingleNode gives null when body.content is absent, so asXML throws and
					// the catch below skips this story. When the element is present, the story
					// keeps it as markup, including the body.content tags themselves.
					String story = (storyElement.selectSingleNode("/ibs/nitf[" + counter + "]" + "/body/body.content")).asXML();
					String webUrl = Global_Static_Methods.getValueFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/pubdata", "@ex-ref").replaceAll("\n", "");

					// Arguments follow the constructor's order, with isBreaking and webUrl placed
					// between dateline and coid.
					HB_News_Element art = new HB_News_Element(headline, story, date, img_url, copyright, dateline, isBreaking, webUrl, coid);
					answer.add(art);
				}
				catch (Exception e)
				{
					Log.e("Parse XML", "error HB_News_TopStories_AggregateFeed");
					e.printStackTrace();
				}
				// Advanced even after a failed story so later stories keep their positions.
				counter++;
			}
		}
		catch (Exception e)
		{
			Log.e("Parse XML", "error HB_News_TopStories_AggregateFeed");
			e.printStackTrace();
		}
			
		// A document without nitf children yields null here, not an empty list.
		if(answer == null || answer.size() == 0 )
		{
			answer = null;
		}

		return answer;

	}

	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(
			Map<String, byte[]> rootObject) 
	{
		
		// Stories from every entry are gathered into this one list, in the map's iteration order.
		List<Object> answer = new ArrayList<Object>();
		
		// One reader serves every entry; its features are set again on each pass before reading.
		SAXReader reader = new SAXReader();

		for (Map.Entry<String, byte[]> feed : rootObject.entrySet()) {
			
			// feeds whose key mentions "breaking" hold breaking news
			boolean isBreaking = false;
			if (feed.getKey().toLowerCase(Locale.US).contains("breaking")) {
				isBreaking = true;
			}
			
			Element root;
			
			try 
			{
				InputStream is = new ByteArrayInputStream(feed.getValue());
				// do not resolve external entities
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					//dom4j stores the XML tree into a "Document"
		        Document doc = reader.read(is);
				// normalize text representation
		        doc.getRootElement().normalize();

		        root = doc.getRootElement();
			} 
			catch (Exception e) 
			{
				Log.e("News Element parseXML", "error getting root element" + e.getMessage());
				// Returning here abandons the whole map: stories already collected from earlier
				// entries are discarded and the caller gets null.
				return null;
			}
		
		
			try 
			{
				// Reset for each entry because each entry is its own document, whose nitf
				// positions start again at 1.
				int counter = 1;
				//items
				Iterator<?> stories = root.elementIterator("nitf");
				
				while ( stories.hasNext() )
				{
					try
					{
						org.dom4j.Element storyElement = (Element) stories.next();
						String headline = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/title" ).replaceAll("\n", "");
						String date = Global_Static_Methods.getValueFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/docdata/date.release", "@norm");
						String coid = Global_Static_Methods.getValueFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/docdata/doc-id", "@id-string");
						String img_url = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/body/image/url").replaceAll("\n", "");
						String copyright = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/body/body.end/tagline/copyrite");
						String dateline = Global_Static_Methods.getTextFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/body/body.head/dateline/location");
						String story = (storyElement.selectSingleNode("/ibs/nitf[" + counter + "]" + "/body/body.content")).asXML();
						String webUrl = Global_Static_Methods.getValueFromNode(storyElement, "/ibs/nitf[" + counter + "]" + "/head/pubdata", "@ex-ref").replaceAll("\n", "");
	
						HB_News_Element art = new HB_News_Element(headline, story, date, img_url, copyright, dateline, isBreaking, webUrl, coid);
						answer.add(art);
					}
					catch (Exception e)
					{
						Log.e("Parse XML", "error HB_News_TopStories_AggregateFeed");
						e.printStackTrace();
					}
					// Advanced after a failed story too, so the next story in this entry reads its
					// own fields.
					counter++;
				}
			}
			catch (Exception e)
			{
				Log.e("Parse XML", "error HB_News_TopStories_AggregateFeed");
				e.printStackTrace();
			}
		}
			
		// Null is returned when no entry yielded a story, which includes an empty map.
		if(answer == null || answer.size() == 0 )
		{
			answer = null;
		}
		
		return answer;
	}
}
