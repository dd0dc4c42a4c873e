package iaik.pki.config.plain;

import iaik.pki.config.ParserException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Parses an INI-style text into Section objects kept in file order. Headers are lines in square
 * brackets, and other lines holding "=" or a space are key/value pairs.
 */
class PlainReader {
	
	protected ArrayList sections_;
	
	/**
	 * A line is skipped when its first character after trimming is in this set.
	 */
	protected static final Set SKIP = new HashSet(Arrays.asList(new String []{";", "#", ""}));	
	
	/**
	 * Creates a reader and parses the given input.
	 * 
	 * @param is	the input stream of the property file.
	 * @throws ParserException	in case of an error.	
	 */
	public PlainReader(InputStream is) throws ParserException {		
		sections_ = new ArrayList();		
		load(is);
	}

	/**
	 * Getter for all sections with the same name, specified via parameter.
	 * 
	 * @param section	the name of the section.
	 * @return	all sections with the same name in this file; if there are more than one.
	 */
	public Section [] getSections(String section) {
		if (section == null) {
			throw new NullPointerException("Section name must not be null.");
		}
		Vector result = new Vector();
		for (int i = 0; i < sections_.size(); i++) {
			Section sec = (Section)sections_.get(i); 
			// Stored names are already lowercase, and the argument is lowered too, so the match
			// ignores case.
			if (sec.getName().toLowerCase().equals(section.toLowerCase())) {
				result.add(sec);
			}
		}
		Section [] ret = new Section [result.size()];
		result.copyInto(ret);
		return ret;
	}

	/**
	 * Returns the first section of that name in file order, or null if none matches.
	 */
	public Section getSection(String section) {
		if (section == null) {
			throw new NullPointerException("Section name must not be null.");
		}
		for (int i = 0; i < sections_.size(); i++) {
			Section sec = (Section)sections_.get(i); 
			if (sec.getName().toLowerCase().equals(section.toLowerCase())) {
				return sec;
			}
		}
		return null;
	}
	
	/**
	 * Reads the sections and their parameters from the given stream.
	 * 
	 * @param is	the input stream of the property file.
	 * @throws ParserException	in case of an error.
	 */
	private void load(InputStream is) throws ParserException {
		if (is == null) {
			throw new ParserException("InputStream must not be null.", null, "PlainReader:0"); 
		}
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			Section section = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && SKIP.contains(line.substring(0, 1))) {
					continue;
				} else if (line.startsWith("[") && line.endsWith("]")) {
					// The name is lowercased but not trimmed, so "[ a ]" gives " a ". A repeated
					// header adds a separate section rather than merging into the earlier one.
					section = new Section(line.substring(1, line.length() - 1).toLowerCase());
					sections_.add(section);
					continue;
				} else if (isKey(line)) {
					// A key line before the first header is rejected.
					if (section == null) {
						throw new ParserException("Key/value line before the first section header: " + line, null, "PlainReader:0");
					}
					section.setParameter(readKey(line), readValue(line));
				}
			}
		} catch (FileNotFoundException e) {
			// Read errors are printed and reported to the caller.
			e.printStackTrace();
			throw new ParserException("Error reading input: " + e.getMessage(), null, "PlainReader:0");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException("Error reading input: " + e.getMessage(), null, "PlainReader:0");
		}
	}
	
	/**
	 * Reads the key out of the line.
	 *
	 * @param line the text line to read the key.
	 * @return the read out key. 
	 */
	private String readKey(String line) {
		// "=" wins over a space, so "a b=c" gives key "a b", and "key value" gives key "key".
		int index = line.indexOf("=");
		if (index == -1) {
			index = line.indexOf(" ");
		}
		return line.substring(0, index).trim();
	}

	/**
	 * Reads the value of an entry and cuts the leading and trailing blanks.
	 *  
	 * @param line the input line containing a key-value pair.
	 * @return the value with removed leading and trailing blanks.
	 */
	private String readValue(String line) {
		int index = line.indexOf("=");
		if (index == -1) {
			index = line.indexOf(" ");
		}
		// Only the first separator splits the line, so "a=b=c" yields "b=c" and "k = v" yields
		// "v".
		return line.substring(index + 1).trim();
	}

	private boolean isKey(String line) {
		// Lines with neither "=" nor a space, such as a bare word, are ignored.
		return line.indexOf("=") != -1 || line.indexOf(" ") != -1;
	}
}
