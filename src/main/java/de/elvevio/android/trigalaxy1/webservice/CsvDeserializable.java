package de.elvevio.android.trigalaxy1.webservice;

public interface CsvDeserializable {

	/**
	 * return which java-bean properties should be filled with the available 
	 * CSV-values and in which order the key-string-values are expected 
	 * from the REST service.
	 * 
	 * @return the keys in CSV column order
	 */
	String[] getSerializationKeys();
	
}
