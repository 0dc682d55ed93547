package com.android.music.utils;

import android.util.Xml;

import com.android.music.CustomCrbtActivity;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OnlineXmlparser {

	/**
	 * 
	 * @param mCrbtInfoMap CRBT info collection
	 * @param dstStrings CRBT element names
	 * @param srcString XML content
	 */
	public void parserCbtXml(HashMap<String, String> mCrbtInfoMap,
			String[] dstStrings, String srcString) {
		// A null or empty source leaves the map and the exception id untouched.
		if (srcString != null && !"".equals(srcString)) {
			CrbtInfoContentHandler contentHandler = new CrbtInfoContentHandler(
					dstStrings, mCrbtInfoMap);

			try {
				Xml.parse(srcString, contentHandler);
				// The exception id is 0 after a successful parse and 1 after a SAXException.
				CustomCrbtActivity.CustomTip.setExceptionId(0);
			} catch (SAXException e) {
				CustomCrbtActivity.CustomTip.setExceptionId(1);
				e.printStackTrace();
			}
		}
	}

	class CrbtInfoContentHandler extends DefaultHandler {

		String[] mDstArray;
		private String mKey;
		private HashMap<String, String> mMap;
		private StringBuilder mText = new StringBuilder();

		CrbtInfoContentHandler(String[] dstStrings, HashMap<String, String> map) {
			mDstArray = dstStrings;
			mMap = map;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The key is the local name of the last opened element. It is cleared when an
			// element ends.
			mKey = localName;
			mText.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			mKey = null;
		}

		@Override
		public void endDocument() throws SAXException {
			// This drops only the handler's reference. The caller's map keeps its entries.
			mMap = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (mKey != null) {
				// A SAX parser may split one text run across several calls. The fragments are
				// joined before the value is stored.
				mText.append(ch, start, length);
				String value = mText.toString();
				for (String str : mDstArray) {
					if (str.equals(mKey)) {
						mMap.put(str, value);
						break;
					}
				}
			}
		}

	}
}
