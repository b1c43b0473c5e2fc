/*
 * Keeps a whole INI file in memory as an ordered map from section names to ordered maps from
 * option keys to values: load adds lines into it, get, hasOption and optionNames read it, set and
 * remove edit it, and save writes it back out. Every option name passes through optionKey both
 * when stored and when looked up, so with the default case-insensitive editor "Width" and " width
 * " reach the same entry. Loading merges into whatever is already held unless load(File, true) is
 * used. Section names are never case-folded.
 */
package com.tencent.qqpinyin.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads, edits and writes INI files: "[section]" headers followed by "option = value" lines.
 * Lines starting with '#' or ';' are comments. Sections and options keep their file order.
 * Section names are matched exactly; option names are matched ignoring case unless the editor
 * was made case-sensitive. Options found before the first header go to the section "".
 */
public class IniEditor {

    /**
     * Used for files and streams loaded or saved without a charset; load(byte[]) is the one loader
     * that uses the platform default instead.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Fixed for the editor's lifetime, which keeps stored keys and later lookups normalised the
     * same way.
     */
    private final boolean caseSensitive;
    /**
     * LinkedHashMap at both levels keeps insertion order, the order save writes; putting an
     * existing key again replaces its value but keeps its position.
     */
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    public IniEditor() {
        this(false);
    }

    public IniEditor(boolean isCaseSensitive) {
        this.caseSensitive = isCaseSensitive;
    }

    /**
     * Example: in a case-insensitive editor " Font_Size " becomes "font_size"; Locale.US makes the
     * lower-casing the same whatever the device locale. A null name stays null, which the maps
     * accept as a key.
     */
    private String optionKey(String option) {
        if (option == null) {
            return null;
        }
        option = option.trim();
        return caseSensitive ? option : option.toLowerCase(Locale.US);
    }

    // ---- reading values ----

    /** The option's value, or null when the section or option is missing. */
    public String get(String section, String option) {
        Map<String, String> options = sections.get(section);
        // A stored null value also returns null here, so use hasOption to tell it from a missing
        // option.
        return options == null ? null : options.get(optionKey(option));
    }

    public String getValue(String section, String option) {
        return get(section, option);
    }

    public boolean hasSection(String section) {
        return sections.containsKey(section);
    }

    public boolean hasOption(String section, String option) {
        Map<String, String> options = sections.get(section);
        return options != null && options.containsKey(optionKey(option));
    }

    public boolean hasKey(String section, String option) {
        return hasOption(section, option);
    }

    public List<String> sectionNames() {
        // A copy, so changing the list does not change the editor.
        return new ArrayList<String>(sections.keySet());
    }

    /** The section's option names in file order, empty when the section is missing. */
    public List<String> optionNames(String section) {
        Map<String, String> options = sections.get(section);
        return options == null ? new ArrayList<String>() : new ArrayList<String>(options.keySet());
    }

    // ---- editing ----

    public void addSection(String section) {
        // An existing section keeps its options and position.
        if (!sections.containsKey(section)) {
            sections.put(section, new LinkedHashMap<String, String>());
        }
    }

    /** Sets the option, adding the section when it is missing. */
    public void set(String section, String option, Object value) {
        addSection(section);
        // The value is stored as its String.valueOf text; a null value is stored as a null entry,
        // which hasOption reports as present and save writes as an empty value.
        sections.get(section).put(optionKey(option), value == null ? null : String.valueOf(value));
    }

    public void set(String section, String option, String value) {
        set(section, option, (Object) value);
    }

    public void set(String section, String option, int value) {
        set(section, option, (Object) Integer.valueOf(value));
    }

    public boolean remove(String section, String option) {
        Map<String, String> options = sections.get(section);
        // False when the section or option is missing, and also when the stored value was null,
        // although that entry is still removed.
        return options != null && options.remove(optionKey(option)) != null;
    }

    // ---- loading ----

    /** Adds what the reader holds to this editor; later values of an option replace earlier ones. */
    public void load(Reader reader) throws IOException {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String current = null;
        String line;
        boolean first = true;
        while ((line = in.readLine()) != null) {
            if (first) {
                first = false;
                if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
            }
            String text = line.trim();
            // Comments are recognised only at the start of a line: "a = 1 ; note" stores the value
            // "1 ; note".
            if (text.length() == 0 || text.startsWith("#") || text.startsWith(";")) {
                continue;
            }
            if (text.startsWith("[") && text.endsWith("]")) {
                // "[ Keys ]" names the section "Keys", and "[]" names the section "", the same one
                // that holds options found before any header.
                current = text.substring(1, text.length() - 1).trim();
                addSection(current);
                continue;
            }
            int eq = text.indexOf('=');
            // The split is at the first '=', so "url = a=b" gives option "url" with value "a=b";
            // lines with no '=' or starting with '=' are skipped.
            if (eq <= 0) {
                continue;
            }
            if (current == null) {
                current = "";
                addSection(current);
            }
            // When an option appears twice, the later value wins but the entry keeps the position
            // of the first.
            sections.get(current).put(optionKey(text.substring(0, eq)), text.substring(eq + 1).trim());
        }
    }

    public void load(InputStream stream, String charset) throws IOException {
        // A charset name the platform does not support makes InputStreamReader throw
        // UnsupportedEncodingException, which is an IOException.
        load(new InputStreamReader(stream, charset == null ? DEFAULT_CHARSET : charset));
    }

    public void load(InputStream stream) throws IOException {
        load(stream, DEFAULT_CHARSET);
    }

    public void load(byte[] data, String charset) throws IOException {
        load(new ByteArrayInputStream(data), charset);
    }

    /** Bytes without a charset are read in the platform's default charset. */
    public void load(byte[] data) throws IOException {
        load(new InputStreamReader(new ByteArrayInputStream(data), Charset.defaultCharset()));
    }

    public void load(File file, String charset) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The file stream is closed even when loading throws partway, leaving whatever was
            // read before the failure in the editor.
            load(in, charset);
        } finally {
            in.close();
        }
    }

    public void load(File file) throws IOException {
        load(file, DEFAULT_CHARSET);
    }

    /** Loads the file, first dropping what the editor held when clearFirst is set. */
    public void load(File file, boolean clearFirst) throws IOException {
        if (clearFirst) {
            // Clearing happens before the file is opened, so a missing file leaves the editor
            // empty.
            sections.clear();
        }
        load(file);
    }

    public void load(String path, String charset) throws IOException {
        load(new File(path), charset);
    }

    public void load(String path) throws IOException {
        load(new File(path));
    }

    public void loadFile(File file) throws IOException {
        load(file);
    }

    public void loadFile(File file, String charset) throws IOException {
        load(file, charset);
    }

    public void loadStream(InputStream stream) throws IOException {
        load(stream);
    }

    // ---- saving ----

    public void save(Writer writer) throws IOException {
        // Line ends follow the platform's line.separator property, "\n" when it is unset.
        String separator = System.getProperty("line.separator", "\n");
        boolean first = true;
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            // One blank line goes between sections, none before the first or after the last.
            if (!first) {
                writer.write(separator);
            }
            first = false;
            // The section "" is written with no header, so it reloads into "" only when it is the
            // first section; after set("a", ...) and then set("", ...) its options are written
            // below "[a]" and reload into "a".
            if (section.getKey().length() > 0) {
                writer.write("[" + section.getKey() + "]" + separator);
            }
            for (Map.Entry<String, String> option : section.getValue().entrySet()) {
                // Keys are written in their stored form, so a case-insensitive editor saves
                // "Width" from the loaded file as "width".
                writer.write(option.getKey() + " = " + (option.getValue() == null ? "" : option.getValue()) + separator);
            }
        }
        // The caller's writer is flushed but not closed.
        writer.flush();
    }

    public void save(File file) throws IOException {
        // Files are always written as UTF-8, without a byte order mark.
        Writer out = new OutputStreamWriter(new FileOutputStream(file), DEFAULT_CHARSET);
        try {
            save(out);
        } finally {
            out.close();
        }
    }

    public void save(String path) throws IOException {
        save(new File(path));
    }
}
