package com.tencent.qqpinyin.skin.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the skin XML readers: opens a skin file (an absolute path on disk, else a path in the
 * app's assets such as skin_configer/...), runs a pull parser over it and hands the root element
 * to the subclass. Attributes are read without a namespace.
 */
public abstract class BaseSkinParser {

    protected static final String namespace = null;

    private final Context context;

    protected BaseSkinParser(Object host) {
        Context ctx = null;
        if (host instanceof SkinComponents) {
            ctx = ((SkinComponents) host).getContext();
        }
        this.context = ctx != null ? ctx : QQPYInputMethodApplication.getApplictionContext();
    }

    /**
     * Parses one file; a null or empty path is skipped, since callers pass null for an optional
     * file.
     */
    public void load(String path) throws IOException, XmlPullParserException {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        InputStream in = open(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parse(parser);
        } finally {
            in.close();
        }
    }

    public void parseFile(String path) throws IOException, XmlPullParserException {
        load(path);
    }

    private InputStream open(String path) throws IOException {
        File file = new File(path);
        if (file.isAbsolute() || file.exists()) {
            return new FileInputStream(file);
        }
        if (context == null) {
            throw new IOException("no context to open asset " + path);
        }
        return context.getAssets().open(path);
    }

    /**
     * Called with the parser on the root element; by default the root is read as a skin element.
     */
    protected void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parseSkin(parser);
    }

    /**
     * Reads the skin root element. Subclasses that read the root themselves override parse
     * instead; by default the whole element is skipped.
     */
    void parseSkin(XmlPullParser parser) throws XmlPullParserException, IOException {
        skip(parser);
    }

    /**
     * Skips the current start tag with everything inside it, leaving the parser on its end tag.
     */
    protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("skip outside a start tag");
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document", parser, null);
                default:
                    break;
            }
        }
    }

    protected static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        skip(parser);
    }
}
