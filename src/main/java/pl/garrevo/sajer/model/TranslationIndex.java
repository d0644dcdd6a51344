package pl.garrevo.sajer.model;

import pl.garrevo.sajer.data.ListSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps parallel lists built from the lessons. Keys, titles and values share an index, and each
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
    private ArrayList<ServerUrl> lessons;

    public TranslationIndex(ArrayList<ServerUrl> lessons) {
        this.supportedLanguages = new String[]{"en", "es", "fr", "pl", "cs"};
        this.lessons = lessons;
        this.initLists();
    }

    /**
     * Pairs codes and names by position and makes one ServerUrl per pair. Entries past the end of
     * the shorter list are dropped.
     */
    public TranslationIndex(List<String> languageCodes, List<String> languageNames) {
        this.supportedLanguages = new String[]{"en", "es", "fr", "pl", "cs"};
        this.lessons = new ArrayList<ServerUrl>();
        languageCodes.size();

        for(int i = 0; i < languageCodes.size() && i < languageNames.size(); ++i) {
            this.lessons.add(new ServerUrl(languageCodes.get(i), languageNames.get(i)));
        }

        this.initLists();
    }

    private void addEntry(ServerUrl lesson) {
        this.keys.add(lesson.getHost());
        this.titles.add(lesson.getBaseUrl());
        this.values.add(lesson.getName());
    }

    /**
     * A lesson with no language code registers nothing. Codes outside supportedLanguages are
     * stored as "en", so several unknown codes become one English entry.
     */
    private void registerLanguage(ServerUrl currentLesson) {
        String lng = currentLesson.getLanguageCode();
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
     * Only lessons present at construction are indexed here, and the source lists start empty.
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

        for (ServerUrl lesson : this.lessons) {
            this.addEntry(lesson);
            this.registerLanguage(lesson);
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
     * Unlike initLists, this also fills the three source lists. It does not register the lesson's
     * language.
     */
    public void addLesson(ServerUrl lesson) {
        this.lessons.add(lesson);
        this.keys.add(lesson.getHost());
        this.titles.add(lesson.getBaseUrl());
        this.values.add(lesson.getName());
        this.sourceKeys.add(lesson.getHost());
        this.sourceTitles.add(lesson.getBaseUrl());
        this.sourceValues.add(lesson.getName());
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

    public ArrayList<ServerUrl> getLessons() {
        return this.lessons;
    }

    public List<String> getKeys() {
        return this.keys;
    }
}
