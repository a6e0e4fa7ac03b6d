/*
 * Wraps an IOException, keeping its message and, if a source URL is given, the URL's text;
 * otherwise location stays null.
 */
package solberel.xml;

import java.io.IOException;
import java.net.URL;

public class MetaDataExportIOException extends MetaDataException {

	public String message;
	public String location;

	public MetaDataExportIOException(IOException ioe, URL source) {
		super(ioe);
		message = ioe.getMessage();
		if (source != null) {
			location = source.toString();
		}
	}

}
