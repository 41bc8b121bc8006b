/*
 * Resolves the Locale the app should use from a stored language choice and a list of language
 * items. The list comes either from a Gson-encoded string in preferences under LANGUAGE_LIST_KEY
 * or, when that string is absent, empty or malformed, from a JSONArray parsed item by item.
 * getLocale reads CHOSEN_LANGUAGE, matches it against each item's name and builds the Locale from
 * that item's language and country, with the first item standing for the system default. While
 * preferences is null, getLocale returns the default locale and loadLanguages only parses the
 * array.
 */
package app.locale;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageManager {

    public static volatile LanguageManager instance;
    public String className = LanguageManager.class.getName();
    public SharedPreferences preferences;
    public String chosenLanguage;
    public Gson gson = new Gson();
    public Set<String> rtlLanguages = new HashSet<>(Arrays.asList(new String[]{"ar", "dv", "fa", "ha", "he", "iw",
            "ji", "ps", "sd", "ug", "ur", "yi"}));
    public List<LanguageItem> languages = new ArrayList<>();

    /**
     * The volatile field lets callers skip the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager();
                }
            }
        }
        return instance;
    }

    public Locale getLocale() {
        if (preferences == null || languages == null)
            return Locale.getDefault();

        // With no stored choice the name Default is used, which matches only an item actually
        // named Default.
        chosenLanguage = preferences.getString("CHOSEN_LANGUAGE", "Default");

        for (int i = 0; i < languages.size(); i++) {
            // A match at index 0 yields the system default locale whatever that item's language
            // and country are; a match at another index with language fr and country CA yields
            // fr_CA.
            if (languages.get(i).name.equals(chosenLanguage))
                return i == 0 ? Locale.getDefault()
                        : new Locale(languages.get(i).language, languages.get(i).country, "");

            // When the last item has been checked without a match, chosenLanguage falls back to
            // Default in memory only, since the stored preference is not changed.
            if (i == languages.size() - 1) chosenLanguage = "Default";
        }

        return Locale.getDefault();
    }

    public static class LanguageItem implements Comparable {
        public String name;
        public String country;
        public String language;

        public LanguageItem(String name, String country, String language) {
            this.name = name;
            this.country = country;
            this.language = language;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Any item compared with an argument named Default returns 1, so it sorts after that
            // item; otherwise names compare lexicographically.
            return ((LanguageItem) o).name.equals("Default") ? 1 :
                    name.compareTo(((LanguageItem) o).name);
        }
    }

    public final void loadLanguages(final JSONArray jsonarray) {
        String languageList = null;

        if (preferences != null)
            languageList = preferences.getString("LANGUAGE_LIST_KEY", null);

        // A stored list replaces languages entirely, while both fallback paths append the parsed
        // array to whatever list is already held.
        if (!TextUtils.isEmpty(languageList)) {
            gson = new Gson();

            try {
                languages = gson.fromJson(languageList, new TypeToken<List<LanguageItem>>() {
                }.getType());
            } catch (JsonSyntaxException ignored) {
                parseLanguages(jsonarray);
            }
        } else {
            parseLanguages(jsonarray);
        }
    }

    public final void parseLanguages(final JSONArray jsonarray) {
        // A missing key or a non-object entry throws JSONException and stops parsing at that
        // entry, keeping the items added before it.
        try {
            // Get the data array length
            int len = jsonarray.length();

            for (int i = 0; i < len; i++) {
                // Create a JSON object with index i
                JSONObject json = jsonarray.getJSONObject(i);

                LanguageItem item = new LanguageItem(json.getString("name"),
                        json.getString("country"), json.getString("language"));

                // Items are appended without a duplicate check, so parsing the same array twice
                // lists each language twice.
                languages.add(item);
            }

        } catch (JSONException ignored) {
        }
    }

}
