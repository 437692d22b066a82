package com.valrotix.security.master.helper;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of every item of a resources XML, in document order. The stream is left open
 * for the caller that opened it.
 */
public class StringListReader {

    public List<String> read(InputStream in) throws IOException, XmlPullParserException {
        List<String> items = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                items.add(parser.nextText().trim());
            }
        }
        return items;
    }
}
