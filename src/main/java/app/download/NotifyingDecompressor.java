/*
 * Runs a SyncHttpDownload between a started and a finished broadcast for the notifier's item. Each
 * progress callback goes to the notifier and to a progress broadcast that carries only the
 * progress value, not the indeterminate flag.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import app.request.DownloadRequest;
import app.util.AndroidUtils;
import app.util.Notifier;

public class NotifyingDecompressor implements Downloader
{
	protected Context context;
	protected String itemId;
	protected SyncHttpDownload httpDownload;
	
	public NotifyingDecompressor(Context context,final Notifier notifier)
	{
		this.context=context;
		// Assigned before the anonymous download is built, since its intent initializer reads
		// itemId.
		itemId=notifier.getItemId();
		httpDownload=new SyncHttpDownload()
		{
			Intent intent=new Intent("mlibro.action.download.progress")
			.putExtra("mlibro.key.notify.item.id",itemId);
			
			@Override
			protected void onProgress(int progress,boolean indeterminate)
			{
				notifier.setProgress(100,progress,indeterminate);
				intent.putExtra("progress",progress);
				AndroidUtils.sendBroadcast(context,intent);
			}
		};
	}
	
	@Override
	public int download(DownloadRequest request)
	{
		AndroidUtils.sendBroadcast(context,
				new Intent("mlibro.action.decompress.started").putExtra("mlibro.key.notify.item.id",itemId));
		// The finished broadcast follows whatever code the download returns.
		int ret=httpDownload.download(request);
		AndroidUtils.sendBroadcast(context,
				new Intent("mlibro.action.decompress.finished").putExtra("mlibro.key.notify.item.id",itemId));
		return ret;
	}
}
