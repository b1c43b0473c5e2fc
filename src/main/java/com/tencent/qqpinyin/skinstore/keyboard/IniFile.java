/*
 * Holds an INI file in memory as named sections of key/value entries, both kept in LinkedHashMaps
 * so sections and keys are written back in the order they were first added. load records the file
 * and parses it line by line into sections, setValue and the getters work on the in-memory maps,
 * and save writes every section back to the file recorded by load, while saveTo takes any file.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {
	private String lineSeparator = "\n";
	private String charset = "UTF-8";
	private Map<String, IniSection> sections = new LinkedHashMap<String, IniSection>();
	private File file = null;

	public void setValue(String section, String name, Object value) {
        IniSection s = sections.get(section);
        if (s == null) {
        	s = new IniSection();
        }
        s.name = section;
        s.put(name, value);
        sections.put(section, s);
    }

	public IniSection getSection(String section) {
		IniSection s = sections.get(section);
        return s;
	}

	public Object getValue(String section, String name) {
		Object v = getValueOrDefault(section, name, null);
		return v;
	}

	/**
	 * Returns defaultValue only when the section exists but the key is missing or blank; a missing
	 * section yields null regardless of the default.
	 */
	public Object getValueOrDefault(String section, String name, String defaultValue) {
		IniSection s = sections.get(section);
		if (s != null) {
			Object t = s.get(name);
			return t != null && !t.toString().trim().equals("") ? t : defaultValue;
		}
        return null;
    }

	public void load(File file) {
		this.file = file;
		readFile(file);
    }

    public void saveTo(File file) {
    	BufferedWriter writer;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			write(writer);
		}
		catch (IOException e) {
		    e.printStackTrace();
	    }
    }

    public void save() {
    	saveTo(this.file);
    }

    private void readFile(File file) {
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(file));
			parse(reader);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
	    }
	}

	private void parse(BufferedReader reader){
		String line = "";
		IniSection section = null;
		Pattern sectionPattern = Pattern.compile("^\\[.*\\]$");
		try {
			while ((line = reader.readLine()) != null) {
				Matcher matcher = sectionPattern.matcher(line);
				// matches() tests the untrimmed line, so a header with surrounding whitespace is
				// not recognized; a repeated header replaces the earlier section with an empty
				// one.
				if (matcher.matches()) {
					line = line.trim();
					section = new IniSection();
					section.name = line.substring(1, line.length() - 1);
					sections.put(section.name, section);
				}
				else {
					// Only lines splitting into exactly two parts are kept, so "key=" or a value
					// containing '=' is dropped, as are pairs before any header; a repeated key
					// keeps its last value.
					String[] items = line.split("=");
					if (items.length == 2 && section != null) {
						section.put(items[0].trim(), items[1].trim());
					}
				}
			}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
	    }
	}

	private void write(BufferedWriter writer) {
		try {
			// The configured separator is written only when it is null or blank; with the default
			// "\n" each line ends with the platform newline from newLine().
			boolean needExtrachByte = lineSeparator == null || lineSeparator.trim().equals("");
			for (IniSection section : sections.values()) {
				writer.write("[" + section.getName() + "]");
				if (needExtrachByte) {
					writer.write(lineSeparator);
				}
				else {
					writer.newLine();
				}
				for (Map.Entry<String, Object> entry : section.getEntries().entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					// Entries holding null are left out of the file.
					if (value != null) {
						// 键
						writer.write(key);
						writer.write("=");
						// 值
						writer.write(value.toString());
						if (needExtrachByte) {
							writer.write(lineSeparator);
						}
						else {
							writer.newLine();
						}
					}
				}
			}
			writer.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class IniSection {
		private String name;
		private Map<String, Object> entries = new LinkedHashMap<String, Object>();

		public String getName() {
			return name;
		}

		public void put(String name, Object value) {
			entries.put(name, value);
		}

		public Object get(String name) {
			return entries.get(name);
		}

		public Map<String, Object> getEntries() {
			return entries;
		}
	}
}
