package com.tencent.qqpinyin.share;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The emoji share campaign list: a root element with the campaign's startTime and endTime
 * ("yyyy-MM-dd HH:mm:ss", local time) and one "skin" element per emoji, with the attributes id,
 * name, package, data (background paths separated by '|'), preview, qis and thumbnail.
 */
public class ActivityConfig {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private Date startTime;
    private Date endTime;

    /**
     * The emojis of the list at path by name; null when the file is missing or malformed. Also
     * takes the campaign times that isActive checks.
     */
    public Map<String, SkinInfo> parseConfig(String path) {
        startTime = null;
        endTime = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, SkinInfo> skins = new HashMap<String, SkinInfo>();
            boolean root = true;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (root) {
                    root = false;
                    startTime = parseTime(parser.getAttributeValue(null, "startTime"));
                    endTime = parseTime(parser.getAttributeValue(null, "endTime"));
                } else if ("skin".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    if (name == null) {
                        continue;
                    }
                    SkinInfo skin = new SkinInfo();
                    skin.setSkinId(parser.getAttributeValue(null, "id"));
                    skin.setSkinName(name);
                    skin.setPackagePath(parser.getAttributeValue(null, "package"));
                    skin.setDataPaths(parser.getAttributeValue(null, "data"));
                    skin.setPreviewPath(parser.getAttributeValue(null, "preview"));
                    skin.setQisPath(parser.getAttributeValue(null, "qis"));
                    skin.setThumbnailPath(parser.getAttributeValue(null, "thumbnail"));
                    skins.put(name, skin);
                }
            }
            return skins;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * True while the last parsed campaign runs: now is between its start and end time.
     */
    public boolean isActive() {
        if (startTime == null || endTime == null) {
            return false;
        }
        Date now = new Date();
        return now.after(startTime) && now.before(endTime);
    }

    private static Date parseTime(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
