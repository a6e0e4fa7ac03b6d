package solberel.xml;

/**
 * Thrown when a metadata document cannot be read, bound or written back.
 */
public class MetaDataException extends Exception {

	/**
	 * @param cause what went wrong underneath (a parse, I/O or value error)
	 */
	public MetaDataException(Throwable cause) {
		super(cause);
	}

}
