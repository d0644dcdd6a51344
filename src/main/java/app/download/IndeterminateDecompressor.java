/*
 * Wraps an HttpDownload so that one download is framed by a started and a finished broadcast, both
 * tagged with the notifier's item id. Each progress callback updates the notifier and rebroadcasts
 * the progress together with the indeterminate flag.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import app.request.DownloadRequest;
import app.util.AndroidUtils;
import app.util.Notifier;

/**
 * Same as NotifyingDecompressor, but it wraps HttpDownload and adds the "indeterminate" flag to
 * each progress broadcast. The httpDownload field is public and can be replaced.
 */
public class IndeterminateDecompressor implements Downloader
{
	protected Context context;
	protected String itemId;
	public HttpDownload httpDownload;
	
	public IndeterminateDecompressor(Context context,final Notifier notifier)
	{
		this.context=context;
		// itemId must be set before the anonymous HttpDownload is created, because its intent
		// field reads itemId during construction.
		itemId=notifier.getItemId();
		httpDownload=new HttpDownload()
		{
			// One intent is reused for every callback; each putExtra overwrites the previous
			// progress and flag values.
			Intent intent=new Intent("mlibro.action.download.progress")
			.putExtra("mlibro.key.notify.item.id",itemId);
			
			@Override
			protected void onProgress(int progress,boolean indeterminate)
			{
				// A replacement assigned to the public field lacks this override unless it
				// supplies its own.
				notifier.setProgress(100,progress,indeterminate);
				intent.putExtra("progress",progress);
				intent.putExtra("indeterminate",indeterminate);
				AndroidUtils.sendBroadcast(context,intent);
			}
		};
	}
	
	@Override
	public int download(DownloadRequest request)
	{
		AndroidUtils.sendBroadcast(context,
				new Intent("mlibro.action.decompress.started").putExtra("mlibro.key.notify.item.id",itemId));
		int ret=httpDownload.download(request);
		AndroidUtils.sendBroadcast(context,
				new Intent("mlibro.action.decompress.finished").putExtra("mlibro.key.notify.item.id",itemId));
		return ret;
	}
}
