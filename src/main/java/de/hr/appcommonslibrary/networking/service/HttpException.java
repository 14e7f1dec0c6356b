/*
 * Unchecked exception for HTTP failures that optionally carries the response status code.
 */
package de.hr.appcommonslibrary.networking.service;

public class HttpException extends RuntimeException
{
	private Integer httpStatusCode;
	
	public HttpException(Throwable throwable)
	{
		super(throwable);
	}
	
	public HttpException(String message, Integer httpStatusCode)
	{
		// A non-null code is appended to the message, so ("HTTP error", 503) gives "HTTP error:
		// 503"; null leaves the message as given.
		super(message + (httpStatusCode != null ? ": " + httpStatusCode : ""));
		this.httpStatusCode = httpStatusCode;
	}
	
	public HttpException(Throwable throwable, Integer httpStatusCode)
	{
		super(throwable);
		this.httpStatusCode = httpStatusCode;
	}

	public Integer getHttpStatusCode()
	{
		return httpStatusCode;
	}

	public void setHttpStatusCode(Integer httpStatusCode)
	{
		this.httpStatusCode = httpStatusCode;
	}
}
