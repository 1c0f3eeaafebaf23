/*
 * Checked exception that carries a GenericError, with or without an underlying cause, for callers
 * to read back through getError.
 */
package pl.evtario.orange.pierwszapomoc.api;

import pl.evtario.orange.pierwszapomoc.objects.GenericError;

public class ApiException extends Exception
{
	private final GenericError error;

	public ApiException(Throwable cause, GenericError error)
	{
		super(cause);
		this.error = error;
	}

	public ApiException(GenericError error)
	{
		super();
		this.error = error;
	}

	public GenericError getError()
	{
		return error;
	}
}
