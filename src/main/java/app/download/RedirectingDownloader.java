/*
 * Fetches a URL with GET, optionally saves a 200 body to a file, and can follow one 301 redirect.
 * download records the Location header of a 301 in the redirectUrl field, and
 * downloadFollowingRedirect reads that field right after calling it. Both calls must therefore run
 * on the same instance, one after the other. Failures delete the target file, are logged, and
 * yield 600.
 */
package app.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.util.AppLog;
import app.util.HttpHelper;

public class RedirectingDownloader implements Downloader
{
	private String redirectUrl;
	
	/**
	 * Uses the same 8192-byte copy loop as HttpDownloader, but opens the input stream from the
	 * connection itself; both streams close in finally.
	 */
	private long saveToFile(HttpURLConnection connection,DownloadRequest request) throws IOException
	{
		long ret=0;
		byte[] buffer=new byte[8192];
		int len;
		BufferedInputStream in=new BufferedInputStream(connection.getInputStream(),8192);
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
	 * Fetch a file
	 * @param request URL to fetch and the file to write to, which may be null
	 */
	@Override
	public int download(DownloadRequest request)
	{
		String url=request.getUrl();
		File file=request.getFile();
		HttpURLConnection connection=null;
		int responseCode;
		try
		{
			connection=HttpHelper.openUrlConnection(url,request);
			connection.setRequestMethod("GET");
			long startTime=System.currentTimeMillis();
			responseCode=HttpHelper.getResponseCode(connection);
			long endTime=System.currentTimeMillis();
			if(responseCode==HttpURLConnection.HTTP_OK)
				AppLog.debug("READER_CORE","DOWNLOAD code: "+responseCode+
						"; time: "+(endTime-startTime)+"; url: "+url+
						(file!=null?"; file: "+file.getPath():""));
			else
				AppLog.warn("READER_CORE","DOWNLOAD code: "+responseCode+
						"; time: "+(endTime-startTime)+"; url: "+url+
						(file!=null?"; file: "+file.getPath():""));
			if(
					responseCode==HttpURLConnection.HTTP_OK&&
					file!=null)
			{
				long size=saveToFile(connection,request);
				AppLog.detail("READER_CORE","DOWNLOAD size: "+size);
			}
			// A 301 stores its Location, or null when that header is missing; other codes leave
			// redirectUrl as it was.
			if(responseCode==HttpURLConnection.HTTP_MOVED_PERM)
				redirectUrl=connection.getHeaderField("Location");
		}
		catch(Exception e)
		{
			// Deleting the file keeps a partly written download from being left behind when the
			// copy, or anything after the connect, throws.
			if(file!=null)
			{
				file.delete();
				AppLog.warn("READER_CORE","DOWNLOAD error: "+url);
				AppLog.warn("READER_CORE","DOWNLOAD delete: "+file.getName());
			}
			new LoggedException(e);
			// 600: the request failed without a usable HTTP status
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
	
	/**
	 * @param request URL to fetch and the file to write to
	 * @param follow whether to fetch once more from the Location of a 301 response
	 * @return status of http connection
	 */
	public int downloadFollowingRedirect(DownloadRequest request,boolean follow)
	{
		int responseCode=download(request);
		// Only a 301 is followed, and only once: the second download's own status is returned even
		// if it is another redirect. The 301 check means redirectUrl was set by this same call.
		if(responseCode==HttpURLConnection.HTTP_MOVED_PERM&&follow)
		{
			if(redirectUrl!=null)
				responseCode=download(
						new DownloadRequest(redirectUrl,request.getFile()));
		}
		return responseCode;
	}
}
