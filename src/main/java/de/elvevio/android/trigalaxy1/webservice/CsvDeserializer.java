/*
 * Splits one separator-delimited line into a map from key names to values, pairing the n-th field
 * with the n-th key.
 */
package de.elvevio.android.trigalaxy1.webservice;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CsvDeserializer {

	private char separator = ';';
	
	/**
	 * This one splitter is reused by every deserialize call, and each call resets its input. Calls
	 * on one instance must therefore not overlap.
	 */
	private TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(separator);
	
	public CsvDeserializer(char _separator) {
		separator = _separator;
		splitter = new TextUtils.SimpleStringSplitter(separator);
	}

	public Map<String, String> deserialize(String what, CsvDeserializable object) {
		String[] keys = object.getSerializationKeys();
		return deserialize(what, keys);
	}
	
	/**
	 * Example with keys {"id","name"} and separator '|': "7| Bob |x" gives id=7 and name=Bob, and
	 * x is dropped once i reaches the key count. A field "null" maps its key to null. Keys with no
	 * matching field stay absent from the map.
	 */
	public Map<String, String> deserialize(String what, String[] keys) {		
		Map<String, String> result = new HashMap<String, String>();
		splitter.setString(what);
		int i = 0;
		while (splitter.hasNext()) {
			String value = String.copyValueOf(splitter.next().toCharArray());
			if (value != null) {
		    	if ("null".equals(value))
		    		result.put(keys[i], null);
		    	else
		    		result.put(keys[i], value.trim());
			}
			i++;
			
			// ignore any values beyond the last key
			if (i >= keys.length)
				break;
		}
		return result;
	}
	
	
}
