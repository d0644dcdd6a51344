/*
 * When constructed, it logs an exception message or throwable at error level to both the Android
 * log and AppLog; the downloaders construct and discard it for that side effect. Stack traces
 * print unless printStack is false, and the message-only constructor never prints one.
 */
package app.error;

import android.util.Log;

import app.util.AppLog;

/**
 * Logs an exception to {@link AppLog} and optionally prints the stack trace.
 */
public class LoggedException extends Exception
{
	public LoggedException(String msg)
	{
		Log.e("READER_CORE","EXCEPTION: "+msg);
		AppLog.error("READER_CORE","EXCEPTION: "+msg);
	}
	
	public LoggedException(String msg,Throwable ex)
	{
		this(msg,ex,true);
	}
	
	public LoggedException(String msg,Throwable ex,boolean printStack)
	{
		Log.e("READER_CORE","EXCEPTION: "+msg);
		AppLog.error("READER_CORE","EXCEPTION: "+msg);
		if(printStack)
			ex.printStackTrace();
	}
	
	public LoggedException(Throwable ex)
	{
		this(ex,true);
	}
	
	public LoggedException(Throwable ex,boolean printStack)
	{
		Log.e("READER_CORE","EXCEPTION: "+ex.toString());
		AppLog.error("READER_CORE","EXCEPTION: "+ex.toString());
		if(printStack)
			ex.printStackTrace();
	}
}
