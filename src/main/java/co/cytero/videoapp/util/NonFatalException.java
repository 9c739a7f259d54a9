package co.cytero.videoapp.util;

/**
 * Checked exception describing a non fatal error.
 */
public class NonFatalException extends Exception
{
	/**
	 * Instantiates a new NonFatalException.
	 *
	 * @param detailMessage the detail message for this exception.
	 */
	public NonFatalException( String detailMessage )
	{
		// Kept checked so callers must handle or declare it rather than let it crash the app.
		super( detailMessage );
	}

	/**
	 * Instantiates a new NonFatalException.
	 *
	 * @param detailMessage the detail message for this exception.
	 * @param e the exception to wrap.
	 */
	public NonFatalException( String detailMessage, Exception e )
	{
		// Wraps the cause so its stack trace stays attached to the non-fatal report.
		super( detailMessage, e );
	}
}
