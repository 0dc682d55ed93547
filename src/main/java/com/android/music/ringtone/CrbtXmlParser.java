/*
 * Fills a map from an XML string with SAX, storing the text of each element whose local name is in
 * the wanted-key array under that name. Text split across several characters calls is appended to
 * the stored value, and a name appearing twice in the document gets both texts joined. Null input
 * skips parsing, and a parse error is printed, keeping whatever was stored before it.
 */
package com.android.music.ringtone;

import android.util.Xml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CrbtXmlParser {

	public void parserXml(HashMap<String, String> map, String[] dstArray,
            String xml) {
    	if((xml != "") && (xml != null)) {
    	    ContentHandler handler = new ContentHandler(dstArray, map);
            try {
                Xml.parse(xml, handler);
            } catch (SAXException e) {
                e.printStackTrace();
            }
    	}
	}

	static class ContentHandler extends DefaultHandler {
		
		ContentHandler(String[] dst, HashMap<String, String> map) {
			mDstArray = dst;
			mMap = map;
		}

		String[] mDstArray;

		private String mKey;

		private HashMap<String, String> mMap;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Only the latest start tag is tracked; text after a closing tag is not credited to
			// any element.
			mKey = localName;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Clearing the key stops whitespace between elements from being stored under the last
			// element.
			mKey = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		    
			if (mKey != null) {
				String data = String.copyValueOf(ch, start, length);
				for (String dst : mDstArray) {
					if (dst.equals(mKey)) {
						if(mMap.containsKey(dst)) {
							// Appending rather than replacing keeps text the parser delivered in
							// pieces, e.g. "ab" then "c" stored as "abc".
							StringBuilder sb = new StringBuilder(mMap.get(mKey));
							sb.append(data);
							mMap.put(dst, sb.toString());
						}else{
							mMap.put(dst, data);
						}
						return;
					}
				}
			}
		}

		@Override
		public void endDocument() throws SAXException {
			mMap = null;
		}
	}

}
