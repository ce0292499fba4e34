/*
 * Loads the localized texts for one language from texts/allgametexts.txt into a map from key to
 * list of lines. Sections begin with an "@key" line, followed by "&N" language tag lines. The
 * lines after the tag for the chosen language are kept, or those after "&1" when that tag is
 * missing. Reading stops at an empty line or a line starting with "@" or "&". parseSections,
 * parseSection and readLine share the position cursor, so they must run in that nesting.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TextLoader {
    private final HashMap<String, List<String>> textsByKey;
    private final List<String> emptyList;
    private int position;

    public TextLoader(int language) {
        this.textsByKey = new HashMap<String, List<String>>();
        this.emptyList = new ArrayList<String>();
        this.position = 0;
        loadAllTexts(language);
    }

    private void loadAllTexts(int language) {
        parseSections(Gdx.files.internal("texts/allgametexts.txt").readString(), language);
    }

    /**
     * Returns where the next search should start, or -1 to stop parsing: -1 for a bad start, an
     * empty key or no usable tag.
     */
    private int parseSection(String text, int language) {
        String key = "";
        String line = null;
        int length = -1;
        int start = this.position;
        if (start < 0 || start >= text.length() || text.charAt(this.position) != '@')
            return length;
        this.position++;
        key = this.readLine(text);
        if (key.length() < 1) {
            return length;
        }
        // A tag past the next section's "@" line is that section's, not this one's.
        int next = text.indexOf("\n@", this.position);
        // For example, with language 3 in a section holding only &1 and &2, &3 is either absent or
        // belongs to a later section, so &1 is used.
        length = text.indexOf("&" + language + "\n", this.position);
        if (length < 0 || next >= 0 && length > next) {
            length = text.indexOf("&1\n", this.position);
        }
        if (length < 0) {
            return length;
        }
        // When even &1 belongs to a later section, this section stores nothing and parsing resumes
        // at the next section.
        if (next >= 0 && length > next) {
            return next;
        }
        this.position = text.indexOf("\n", length) + 1;
        List<String> lines = new ArrayList<String>();
        line = this.readLine(text);
        length = this.position;
        // An empty line ends the section, so a blank line inside a section cuts its text short.
        while (line.length() > 0 && line.charAt(0) != '@' && line.charAt(0) != '&') {
            lines.add(line);
            length = this.position;
            line = this.readLine(text);
            if (line.length() == 0) {
                break;
            }
        }
        this.textsByKey.put(key, lines);
        return length;
    }

    private void parseSections(String text, int language) {
        this.position = 0;
        while (this.position >= 0) {
            this.position = this.parseSection(text, language);
            if (this.position >= 0) {
                // 64 is the character code of '@', the marker that opens a section; when none
                // remains, position becomes -1 and the loop ends.
                this.position = text.indexOf(64, this.position);
            }
        }
    }

    /**
     * Indexes the trimmed text with a position counted in the untrimmed text, so any leading
     * whitespace in the file would shift every position. Leading spaces on a line are skipped; the
     * last line ends at the end of the trimmed text, and a position past it gives "".
     */
    private String readLine(String str) {
        String trimmed = str.trim();
        int end = trimmed.indexOf(10, this.position);
        if (end < 0 && this.position < trimmed.length()) end = trimmed.length();
        if (end > 0) {
            for (int i = this.position; i < trimmed.length(); ++i) {
                if (trimmed.charAt(i) != ' ') {
                    this.position = i;
                    break;
                }
            }
            int start = this.position;
            this.position = end + 1;
            return trimmed.substring(start, end);
        }
        return "";
    }

    public List<String> getTexts(String key) {
        // An unknown key gets the shared empty list, never null.
        return this.textsByKey.containsKey(key) ? this.textsByKey.get(key) : this.emptyList;
    }
}
