/*
 * Turns a schoolclosings XML document into HB_SchoolClosing_Element objects, one per school
 * element found anywhere in the document. Each element holds the institution, the status, and the
 * county, city and state attributes of its location. The root's reporttime attribute is parsed as
 * yyyyMMddHHmm, reformatted once, and stamped on every closing as its update time. A document that
 * fails to parse returns null, and a failure after parsing discards the whole list and returns
 * null. Unlike the other extractors, a document without schools yields an empty list.
 */
package com.elnefen.android.alarm.xml;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elnefen.android.alarm.bo.HB_SchoolClosing_Element;
import com.elnefen.android.alarm.feed.HB_ElementExtractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressLint("SimpleDateFormat")
public class HB_SchoolClosings_ElementExtractor implements HB_ElementExtractor {

	@Override
	public List<Object> newArrayOfElementsFromRawData(byte[] rawData,
			AtomicInteger status) 
	{
		List<Object> answer = new ArrayList<Object>();
		
		InputStream is = new ByteArrayInputStream(rawData);
		
		org.dom4j.io.SAXReader reader = new SAXReader();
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
			Log.e("Closing Element parseXML", "error getting root element" + e.getMessage());
			return null;
		}
		
		try 
		{
			// A missing reporttime attribute makes selectSingleNode return null, and the
			// NullPointerException sends the whole call to the catch below.
			String reportTimeString = root.selectSingleNode("/schoolclosings/@reporttime").getText();
			
			Date reportTime = getDateFromString(reportTimeString);
			
			String DATE_FORMAT = "MM/dd/yyyy hh:mm aaa";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			// getDateFromString yields null for unparsable text, and formatting a null Date
			// throws, so a bad reporttime also ends with a null result. With hh and aaa, a time
			// part of 1930 is written as 07:30 PM.
			String reportTimeFormatted = sdf.format(reportTime);
			
			// The leading // searches the whole document, so school elements at any depth are
			// collected, not only children of the root.
			List<?> list = root.selectNodes("//school");
			Iterator<?> iter = list.iterator();
			
			while ( iter.hasNext() ) 
			{
				org.dom4j.Element school = (Element) iter.next();
				HB_SchoolClosing_Element closing = new HB_SchoolClosing_Element();
				// getText returns an empty string for any missing path, so a school without a
				// location is still added with blank county, city and state.
				closing.setName(getText(school,"institution"));
				closing.setStatus(getText(school,"status"));
				closing.setCounty(getText(school,"location/@county"));
				closing.setCity(getText(school,"location/@city"));
				closing.setState(getText(school,"location/@state"));
				closing.setUpdated(reportTimeFormatted);
				answer.add(closing);
			}
		} 
		catch (Exception e) 
		{
			answer = null;
		}

		return answer;
	}
	
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String formattedDate)
	{
		// HH is the 24-hour field, so a time part of 1930 parses as half past seven in the
		// evening.
		String DATE_FORMAT = "yyyyMMddHHmm";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		
		Date date;
		try
		{
			date = sdf.parse(formattedDate);
		} catch (ParseException e)
		{
			e.printStackTrace();
			date = null;
		}
		return date;
	}
	
	private String getText( org.dom4j.Element ele, String path )
	{
		String s = "";
		try
		{
			// Paths are relative to the school element, and an attribute path such as
			// location/@county yields the attribute's value.
			s = ele.selectSingleNode(path).getText();
		}
		catch ( Exception e )
		{
			// a missing node leaves the text empty
		}
		return s;
	}

	@Override
	public List<Object> newArrayOfElementsFromDictionaryOfRawData(
			Map<String, byte[]> rootObject) {
		return null;
	}

}
