package pl.garrevo.sajer.model;

import pl.garrevo.sajer.data.ListSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps parallel lists built from the servers. Keys, titles and values share an index, and each
 * language code appears once, at the same index as its name.
 */
public class TranslationIndex implements Entity, ListSource {
    private List<String> keys;
    private List<String> titles;
    private List<String> values;
    private List<String> sourceKeys;
    private List<String> sourceTitles;
    private List<String> sourceValues;
    private List<String> languageCodes;
    private List<String> languageNames;
    private String[] supportedLanguages;
    private ArrayList<ServerUrl> servers;

    public TranslationIndex(ArrayList<ServerUrl> servers) {
        this.supportedLanguages = new String[]{"en", "es", "fr", "pl", "cs"};
        this.servers = servers;
        this.initLists();
    }

    /**
     * Pairs names and URLs by position and makes one ServerUrl per pair. Entries past the end of
     * the shorter list are dropped.
     */
    public TranslationIndex(List<String> names, List<String> urls) {
        this.supportedLanguages = new String[]{"en", "es", "fr", "pl", "cs"};
        this.servers = new ArrayList<ServerUrl>();

        for(int i = 0; i < names.size() && i < urls.size(); ++i) {
            this.servers.add(new ServerUrl(names.get(i), urls.get(i)));
        }

        this.initLists();
    }

    private void addEntry(ServerUrl server) {
        this.keys.add(server.getHost());
        this.titles.add(server.getBaseUrl());
        this.values.add(server.getName());
    }

    /**
     * A server with no language code registers nothing. Codes outside supportedLanguages are
     * stored as "en", so several unknown codes become one English entry.
     */
    private void registerLanguage(ServerUrl server) {
        String lng = server.getLanguageCode();
        if (lng != null) {
            String languageCode = this.normalizeLanguage(lng);
            String languageName = this.languageName(languageCode);
            if (!this.languageCodes.contains(languageCode)) {
                this.languageCodes.add(languageCode);
                this.languageNames.add(languageName);
            }

        }
    }

    /**
     * Any code other than the five supported ones also maps to "English".
     */
    private String languageName(String languageCode) {
        if (languageCode.equals("en")) {
            return "English";
        } else if (languageCode.equals("es")) {
            return "Español";
        } else if (languageCode.equals("fr")) {
            return "Français";
        } else if (languageCode.equals("pl")) {
            return "Polski";
        } else {
            return languageCode.equals("cs") ? "Česky" : "English";
        }
    }

    /**
     * Only servers present at construction are indexed here, and the source lists start empty.
     */
    private void initLists() {
        this.keys = new ArrayList<>();
        this.titles = new ArrayList<>();
        this.values = new ArrayList<>();
        this.sourceKeys = new ArrayList<>();
        this.sourceTitles = new ArrayList<>();
        this.sourceValues = new ArrayList<>();
        this.languageCodes = new ArrayList<>();
        this.languageNames = new ArrayList<>();

        for (ServerUrl server : this.servers) {
            this.addEntry(server);
            this.registerLanguage(server);
        }

    }

    // Unsupported language codes fall back to English
    private String normalizeLanguage(String languageCode) {
        String[] languages = this.supportedLanguages;

        for (String lang : languages) {
            if (lang.equals(languageCode)) {
                return languageCode;
            }
        }

        return "en";
    }

    /**
     * Unlike initLists, this also fills the three source lists. It does not register the server's
     * language.
     */
    public void addServer(ServerUrl server) {
        this.servers.add(server);
        this.keys.add(server.getHost());
        this.titles.add(server.getBaseUrl());
        this.values.add(server.getName());
        this.sourceKeys.add(server.getHost());
        this.sourceTitles.add(server.getBaseUrl());
        this.sourceValues.add(server.getName());
    }

    public List<String> getValues() {
        return this.values;
    }

    public List<String> getSourceTitles() {
        return this.sourceTitles;
    }

    public List<String> getSourceKeys() {
        return this.sourceKeys;
    }

    public ArrayList<ServerUrl> getServers() {
        return this.servers;
    }

    public List<String> getKeys() {
        return this.keys;
    }
}
