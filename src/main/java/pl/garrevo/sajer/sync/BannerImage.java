package pl.garrevo.sajer.sync;

import java.io.File;

import pl.garrevo.sajer.AppConfig;

/**
 * BannerImage gives the local file and the remote URL of banner-large.png.
 */
public class BannerImage
{
    /**
     * The same name is used for the local file and the remote path, so both refer to the same
     * image.
     */
    private String fileName()
    {
        return "banner-large.png";
    }
    
    public File getFile()
    {
        return new File(AppConfig.getInstanceFolder(), fileName());
    }

    public String getUrl()
    {
        // The remote path is the server URL followed by /mlibro/android/banner-large.png.
        return (AppConfig.getServerUrl() + "/mlibro/android/" + fileName());
    }
}
