/*
 * Sends a JSON PUT request built from a DownloadRequest and returns the HTTP status, or 600 when
 * any step throws. The body is written before the status is read. On 200 the reply is read as a
 * string through FileUtil and logged; nothing is saved to a file.
 */
package app.download;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.request.Header;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.HttpHelper;

public class HttpPutter
{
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
	
	private void setHeaders(HttpURLConnection connection,List<Header> headers)
	{
		if(headers!=null)
		{
			for(Header header:headers)
				connection.setRequestProperty(header.getName(),header.getValue());
		}
	}
	
	public int put(DownloadRequest request)
	{
		HttpURLConnection connection=null;
		int responseCode;
		try 
		{
			String url=request.getUrl();
			String body=request.getBody();
			List<Header> headers=request.getHeaders();
			connection=HttpHelper.openConnection(request);
			connection.setRequestMethod("PUT");
			// Placed before the request headers so a caller's Content-Type overrides the JSON
			// default, since setRequestProperty keeps the last value per name.
			connection.setRequestProperty("Content-Type","application/json");
			setHeaders(connection,headers);
			connection.setDefaultUseCaches(false);
			writeBody(connection,body);
			responseCode=HttpHelper.getResponseCode(connection);
			if(responseCode==HttpURLConnection.HTTP_OK)
				AppLog.debug("READER_CORE","PUT code: "+responseCode+"; url: "+url);
			else
				AppLog.warn("READER_CORE","PUT code: "+responseCode+"; url: "+url);
			if(responseCode==HttpURLConnection.HTTP_OK)
			{
				// The reply is read only on 200, and it goes both to the app log and to standard
				// output.
				String resp=FileUtil.readString(
						connection.getInputStream(),512);
				AppLog.detail(
						"READER_CORE","PUT response: "+resp);
				System.out.println("PUT response: "+resp);
			}
			connection.disconnect();
		}
		catch(Exception e)
		{
			new LoggedException(e);
			// 600: the request failed without a usable HTTP status
			return 600;
		}
		finally
		{
			// The disconnect is wrapped so a failure here neither escapes nor changes the returned
			// status.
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
