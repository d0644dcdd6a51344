/*
 * Runs HTTP GET and JSON POST requests described by a DownloadRequest, and streams a 200 response
 * body into the request's file. Each request method opens its connection through HttpHelper and
 * applies the request's headers. It then waits for the status, logs it with the time spent
 * waiting, copies the body only on 200, and disconnects in a finally block. Any exception is
 * logged and turned into 600; otherwise the HTTP status is returned. The class holds no fields, so
 * the helpers share data only through their arguments.
 */
package app.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.request.Header;
import app.util.AppLog;
import app.util.HttpHelper;

/**
 * Executes http GET and POST requests. The incoming stream is written to a file.
 * @see DownloadRequest 
 */
public class HttpDownloader implements Downloader
{
	/**
	 * Copies the stream to the request's file in reads of up to 8192 bytes and returns the byte
	 * count; a 20000-byte body, for instance, may arrive as 8192 + 8192 + 3616. Both streams are
	 * closed in finally, so a failure in the middle of the copy still releases the file handle;
	 * the exception then reaches the caller's catch.
	 */
	private long saveToFile(InputStream is,DownloadRequest request) throws IOException
	{
		long ret=0;
		byte[] buffer=new byte[8192];
		int len;
		BufferedInputStream in=new BufferedInputStream(is,8192);
		BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(request.getFile()));
		try
		{
			while((len=in.read(buffer))!=-1)
			{
				ret+=len;
				out.write(buffer,0,len);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
		return ret;
	}
	
	/**
	 * Encodes the body with the platform default charset. A null body, or a null stream from
	 * HttpHelper, writes nothing. Closing the stream finishes the request body before the status
	 * is read.
	 */
	private void writeBody(HttpURLConnection connection,String body) throws IOException
	{
		if(body!=null)
		{
			byte[] bytes=body.getBytes();
			OutputStream out=HttpHelper.getOutputStream(connection);
			if(out!=null)
			{
				out.write(bytes);
				out.close();
			}
		}
	}
	
	/**
	 * Applies each header with setRequestProperty, which replaces any earlier value of the same
	 * name, so a later duplicate wins.
	 */
	private void setHeaders(HttpURLConnection connection,List<Header> headers)
	{
		if(headers!=null)
		{
			for(Header header:headers)
				connection.setRequestProperty(header.getName(),header.getValue());
		}
	}
	
	/**
	 * Downloader entry point; it is always a GET.
	 */
	@Override
	public int download(DownloadRequest request)
	{
		return get(request);
	}
	
	public int get(DownloadRequest request)
	{
		HttpURLConnection connection=null;
		int responseCode;
		try
		{
			String url=request.getUrl();
			File file=request.getFile();
			connection=HttpHelper.openConnection(request);
			connection.setRequestMethod("GET");
			setHeaders(connection,request.getHeaders());
			// The timer brackets only the wait for the status, not the body copy that follows.
			long startTime=System.currentTimeMillis();
			responseCode=HttpHelper.getResponseCode(connection);
			long endTime=System.currentTimeMillis();
			if(responseCode==HttpURLConnection.HTTP_OK)
				AppLog.debug("READER_CORE","DOWNLOAD code: "+responseCode+"; time: "+(endTime-startTime)+"; url: "+url+"; file: "+file.getPath());
			else
				AppLog.warn("READER_CORE","DOWNLOAD code: "+responseCode+"; time: "+(endTime-startTime)+"; url: "+url+"; file: "+file.getPath());
			if(responseCode==HttpURLConnection.HTTP_OK)
			{
				long size=saveToFile(connection.getInputStream(),request);
				AppLog.detail("READER_CORE","DOWNLOAD size: "+size);
			}
		}
		catch(Exception e)
		{
			new LoggedException(e);
			// 600: the request failed without a usable HTTP status
			return 600;
		}
		finally
		{
			// The disconnect is guarded so that an exception here cannot replace the value already
			// chosen by the try or catch.
			if(connection!=null)
			{
				try
				{
					connection.disconnect();
				}
				catch(Exception e)
				{
					new LoggedException(e);
				}
			}
		}
		return responseCode;
	}
	
	public int post(DownloadRequest request)
	{
		HttpURLConnection connection=null;
		int responseCode;
		try
		{
			String url=request.getUrl();
			File file=request.getFile();
			String body=request.getBody();
			connection=HttpHelper.openConnection(request);
			connection.setRequestMethod("POST");
			// Set before the request headers, so a caller-supplied Content-Type replaces this JSON
			// default.
			connection.setRequestProperty("Content-Type","application/json");
			setHeaders(connection,request.getHeaders());
			connection.setDoInput(true);
			// HttpURLConnection only hands out a request body stream when doOutput is set, so this
			// must come before writeBody.
			connection.setDoOutput(true);
			connection.setDefaultUseCaches(false);
			writeBody(connection,body);
			long startTime=System.currentTimeMillis();
			responseCode=HttpHelper.getResponseCode(connection);
			long endTime=System.currentTimeMillis();
			if(responseCode==HttpURLConnection.HTTP_OK)
				AppLog.debug("READER_CORE","DOWNLOAD code: "+responseCode+"; time: "+(endTime-startTime)+"; url: "+url+(file!=null?"; file: "+file.getPath():""));
			else
				AppLog.warn("READER_CORE","DOWNLOAD code: "+responseCode+"; time: "+(endTime-startTime)+"; url: "+url+(file!=null?"; file: "+file.getPath():""));
			// A send without a reply file (DownloadStarter) does not read the body.
			if(responseCode==HttpURLConnection.HTTP_OK&&file!=null)
			{
				long size=saveToFile(connection.getInputStream(),request);
				AppLog.detail("READER_CORE","DOWNLOAD size: "+size);
			}
		}
		catch(Exception e)
		{
			new LoggedException(e);
			return 600;
		}
		finally
		{
			if(connection!=null)
			{
				try
				{
					connection.disconnect();
				}
				catch(Exception e)
				{
					new LoggedException(e);
				}
			}
		}
		return responseCode;
	}
}
