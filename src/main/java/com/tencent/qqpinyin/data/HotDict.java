/*
 * Builds a list of Word entries, plus a date and a total, from either XML or JSON. parse and
 * parseXml run the same pull-parser loop over a stream and a string; each replaces words with a
 * new list at the start of the document and returns it. parseJsonFromStr, also used by the string
 * constructor, appends to the existing list and reports failure by returning null instead of
 * throwing.
 */
package com.tencent.qqpinyin.data;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HotDict {
    private String date = null;
    private int total;
    private List words = null;

    public HotDict() {}

    /**
     * A constructor cannot return null, so a JSON failure leaves this object holding whatever
     * fields were set before the error.
     */
    public HotDict(String jsonString) {
        parseJsonFromStr(jsonString);
    }

    public String getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public List getWords() {
        return words;
    }

    /**
     * Reads the stream as UTF-8. Each word element takes its pinyin from its first attribute and
     * its index from its second, by position, so attribute order in the input matters.
     */
    public List parse(InputStream input) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");

        int eventType = parser.getEventType();
        Word word = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    words = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("word")) {
                        word = new Word();
                        word.setPinyin(parser.getAttributeValue(0));
                        word.setIndex(parser.getAttributeValue(1));
                        // Moves to the event after the start tag and uses its text as the word
                        // content.
                        parser.next();
                        word.setContent(parser.getText());
                    } else if (parser.getName().equals("date")) {
                        parser.next();
                        setDate(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // An entry is added only on a closing word tag, so date and other elements
                    // never add entries.
                    if (parser.getName().equals("word")) {
                        words.add(word);
                        word = null;
                    }
                    break;
            }

            eventType = parser.next();
        }

        return words;
    }

    /**
     * words is created only if it is null, so a second call appends its entries after the first
     * batch. A missing or non-integer total or a missing words array throws JSONException and
     * returns null. A missing date becomes the empty string through optString. Entries added
     * before a failure stay in the list.
     */
    public HotDict parseJsonFromStr(String jsonString) {
        try{
            JSONObject jsonObject = new JSONObject(jsonString);

            if (words == null) {
                words = new ArrayList();
            }

            setTotal(jsonObject.getInt("total"));

            setDate(jsonObject.optString("date"));

            JSONArray array = jsonObject.getJSONArray("words");

            for (int i = 0; i < array.length(); i++){
                JSONObject obj = array.optJSONObject(i);
                Word w = new Word(obj);
                words.add(w);
            }
        } catch (JSONException err) {
            err.printStackTrace();
            return null;
        } catch (Exception err) {
            return null;
        }
        return this;
    }

    /**
     * Same loop as parse, but over an in-memory string, so no encoding is given to the parser.
     */
    public List parseXml(String xmlString) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlString));

        int eventType = parser.getEventType();
        Word word = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    words = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("word")) {
                        word = new Word();
                        word.setPinyin(parser.getAttributeValue(0));
                        word.setIndex(parser.getAttributeValue(1));
                        parser.next();
                        word.setContent(parser.getText());
                    } else if (parser.getName().equals("date")) {
                        parser.next();
                        setDate(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("word")) {
                        words.add(word);
                        word = null;
                    }
                    break;
            }

            eventType = parser.next();
        }

        return words;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWords(List words) {
        this.words = words;
    }
}
