package app.launch;

import android.content.Context;

import app.lib.core.decompress.Decompressor;
import app.lib.core.model.DownloadRequest;
import app.util.HttpHelper;

public class DownloadStarter {
  
    public static int start(Context context, DownloadRequest downloadRequest, boolean onlineCheck){
      // Decompresses when no online check is asked for, or when the device is online. Otherwise it
      // returns 0 without doing anything.
      if((onlineCheck && HttpHelper.isOnline(context, false)) || !onlineCheck) {
        return new Decompressor().decompress(downloadRequest);
      }else {
        return 0;
      }
    }
  
}
