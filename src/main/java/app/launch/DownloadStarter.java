package app.launch;

import android.content.Context;

import app.download.HttpDownloader;
import app.request.DownloadRequest;
import app.util.HttpHelper;

public class DownloadStarter {
  
    public static int start(Context context, DownloadRequest downloadRequest, boolean onlineCheck){
      // Sends when no online check is asked for, or when the device is online: a POST of the body
      // when there is one, else a GET into the request's file. Otherwise it returns 0.
      if((onlineCheck && HttpHelper.isOnline(context, false)) || !onlineCheck) {
        return downloadRequest.getBody() != null ? new HttpDownloader().post(downloadRequest) : new HttpDownloader().get(downloadRequest);
      }else {
        return 0;
      }
    }
  
}
