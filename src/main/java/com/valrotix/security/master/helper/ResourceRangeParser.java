/*
 * Reads an XML resources document of string-array elements and turns each array into a
 * Vulnerability with a name, a path and a version code range. Only entries whose range includes
 * the given version code are kept. parse sets up a pull parser and closes the input stream in a
 * finally block. readRanges walks the root's children, reads string-arrays through readStringArray
 * and readItemText, and skips other elements with skipElement.
 */
package com.valrotix.security.master.helper;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.valrotix.security.master.db.Vulnerability;

public class ResourceRangeParser {
    /**
     * A null namespace makes require accept the tag in any namespace.
     */
    private static final String namespace = null;
    private static String logTag = "XML_PARSER";

    //PARSER methods
    public List<Vulnerability> parse(InputStream in, int versionCode) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, which readRanges requires to be resources.
            parser.nextTag();
            return readRanges(parser, versionCode);
        } finally {
            in.close();
        }
    }

    //read all string-array nodes from <resources> node. Build an entry for each string array
    //and keep it if its range contains versionCode
    private List<Vulnerability> readRanges(XmlPullParser parser, int versionCode) throws IOException, XmlPullParserException {
        List<Vulnerability> entries = new ArrayList<Vulnerability>();
        String name = null;
        List<String> stringRanges = new ArrayList<String>();

        parser.require(XmlPullParser.START_TAG, namespace, "resources");
        // The loop ends at the first END_TAG that next returns. That is the closing resources tag,
        // because every child element is consumed up to its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Starts by looking for the string-array tag
            if (parser.getName().equals("string-array")) {
                name = parser.getAttributeValue( null, "name" );
                Log.d(logTag, "Read string-array: " + name );
                // readStringArray returns with the parser on the array's end tag, so the next call
                // to next moves past it.
                stringRanges = readStringArray(parser);
            } else {
                skipElement(parser); //skip deeper layers
                continue;
            }
            try {
                // Items are used by position: 0 is the lower bound, 1 the upper, 2 the path. An
                // empty item gives null, which parseInt rejects, and a missing item fails the get,
                // so that array is dropped.
                int lowerbound = Integer.parseInt( stringRanges.get(0) );
                int upperbound = Integer.parseInt( stringRanges.get(1) );
                String path = stringRanges.get(2);
                Vulnerability item = new Vulnerability( name, path, lowerbound, upperbound );
                // The range is inclusive at both ends: with bounds 10 and 20, version codes 10
                // through 20 are kept and 21 is not.
                if (versionCode >= lowerbound && versionCode <= upperbound) {
                    entries.add(item);
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // A malformed array is reported and dropped, and the loop goes on with the next
                // element.
                System.out.println("Could not parse " + e);
            }
        }

        return entries;
    }

    private List<String> readStringArray(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "string-array");
        List<String> items = new ArrayList<String>();
        while (true) {
            int i = parser.next();
            // The first END_TAG ends the array, since nested items and skipped elements are
            // consumed through their own end tags.
            if (i == XmlPullParser.END_TAG) break;
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("item")) {
                items.add(readItemText(parser) );
            } else {
                skipElement(parser);
            }
        }
        return items;
    }

    private String readItemText(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "item");
        String result = null;
        // An item with text yields that text. An empty item yields null, and the parser is already
        // on its end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, "item");
        return result;
    }

    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must start on a start tag. depth counts nested tags so the method returns on the
        // matching end tag; for <a><b/></a>, depth goes 1, 2, 1, 0.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }
}
