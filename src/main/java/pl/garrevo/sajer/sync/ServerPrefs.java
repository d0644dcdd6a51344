package pl.garrevo.sajer.sync;

import android.content.Context;

import com.sejer.biblioexos.R;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.util.Prefs;
import app.util.StringHash;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.ServerListParser;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.model.ServerUrl;
import pl.garrevo.sajer.model.TranslationIndex;

/**
 * Znajduje się tutaj logika operująca na ustawieniach ze strony ServerPrefs.
 */
public class ServerPrefs
{
    /**
     * Dodaje podany serwer do listy serwerów użytkownika w SharedPrefs.
     * 
     * @param context
     * @param server adres serwera
     */
    public static void addCustomServer(Context context, String server)
    {
        Prefs.addToSet(context, "pref_server_custom_list", server);
    }

    /**
     * Pobiera hash bieżącego hosta i zwraca hex.
     */
    public static String getServerHash()
    {
        String url = AppConfig.getServerUrl();
        // Hashes the whole server URL string, so any change in the string, such as a trailing
        // slash, gives a different hash.
        return StringHash.hashHex(url, 8);
    }

    /**
     * Pobiera listę serwerów (lub listę z zasobów, gdy jej brak)
     * i dodaje do niej serwery użytkownika.
     */
    public static TranslationIndex loadServers(Context context)
    {
        ResourceRequest request = new ResourceRequest(context, new ServerListParser());
        // When load returns null, the list is built from the two bundled resource arrays of names
        // and values.
        TranslationIndex serverList = (TranslationIndex) request.fetch(false);
        if (serverList==null)
        {
            List<String> names = Arrays.asList(context.getResources().getStringArray(R.array.prefServers));
            List<String> values = Arrays.asList(context.getResources().getStringArray(R.array.prefServersValues));
            serverList = new TranslationIndex(names, values);
        }
        Set<String> customList = Prefs.getStringSet(context, "pref_server_custom_list");
        if (customList != null)
        {
            for (String server : customList)
            {
                // User servers are appended after the base list, so their indices come after every
                // built-in entry.
                serverList.addServer(new ServerUrl(server));
            }
        }
        return serverList;
    }
    
    /**
     * Znajduje indeks aktualnie używanego serwera/profilu.
     * 
     * @param serverList
     */
    public static int indexOfCurrentServer(TranslationIndex serverList)
    {
        // Returns 0 both when the first entry matches and when nothing matches; the comparison is
        // exact string equality with the values list.
        int currentIndex = 0;
        List<String> serverUrls = serverList.getValues();
        String serverUrl = AppConfig.getServerUrl();
        for (int i=0; i<serverUrls.size(); i++)
        {
            if (serverUrl.equals(serverUrls.get(i)))
            {
                currentIndex = i;
                break;
            }
        }
        return currentIndex;
    }
    
    /**
     * Zwraca aktualnie używany profil serwera lub null.
     * 
     * @param context 
     */
    public static ServerUrl getCurrentServer(Context context)
    {
        // The server list is rebuilt on every call, and the URL is compared with each entry's
        // getName; null when nothing matches.
        String url = AppConfig.getServerUrl();
        TranslationIndex serverList = loadServers(context);
        for (ServerUrl serverUrl : serverList.getServers())
        {
            if (url.equals(serverUrl.getName()))
                return serverUrl;
        }
        return null;
    }
    
    /**
     * Usuwa podany serwer z listy serwerów usera
     * 
     * @param context
     * @param server adres serwera
     */
    public static void removeCustomServer(Context context, String server)
    {
        Prefs.removeFromSet(context, "pref_server_custom_list", server);
    }
}
