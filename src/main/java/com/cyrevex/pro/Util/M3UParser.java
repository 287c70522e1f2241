/*
 * Parses M3U playlist text into stream entries and sorts each entry into live, movie or series
 * lists, with one category entry for each distinct group. Lines are read in order. An #EXTINF line
 * sets the pending title, logo and group, and #EXTGRP can change the group. The next line that is
 * not a directive is taken as the URL and becomes one entry. determineType picks the list from the
 * URL and the group, and extractAttribute pulls key=value attributes out of the #EXTINF line.
 */
package com.cyrevex.pro.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3UParser {

    /**
     * Holds the four lists that parse fills: each entry goes into exactly one of live, movies or
     * series, and categories holds one map per distinct group name in first-seen order.
     */
    public static class M3UResult {
        public ArrayList<Map<String, String>> live = new ArrayList<>();
        public ArrayList<Map<String, String>> movies = new ArrayList<>();
        public ArrayList<Map<String, String>> series = new ArrayList<>();
        public ArrayList<Map<String, String>> categories = new ArrayList<>();
    }

    /**
     * A null string gives an empty result rather than an exception.
     */
    public static M3UResult parse(String content) {
        if (content == null) return new M3UResult();
        return parse(new StringReader(content));
    }

    /**
     * Metadata from directive lines is held until the URL line that uses it. The reader is closed
     * on return, which also closes the caller's reader. An IOException ends the loop and keeps the
     * entries parsed so far.
     */
    public static M3UResult parse(Reader reader) {
        M3UResult result = new M3UResult();
        BufferedReader br = new BufferedReader(reader);
        String line;

        String currentTitle = null;
        String currentLogo = "";
        // The group carries over to later entries until a new group-title or #EXTGRP replaces it,
        // while the title and logo are reset after each URL.
        String currentGroup = "Uncategorized";

        // Maps group name to category id and records which groups already have a categories entry.
        Map<String, String> categoryMap = new HashMap<>();

        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                
                // Strip BOM
                if (line.startsWith("\uFEFF")) {
                    // trim() does not remove U+FEFF, so a byte order mark at the start of a line
                    // is stripped here, after trimming.
                    line = line.substring(1);
                }

                if (line.startsWith("#EXTINF:")) {
                    // Start of a new stream metadata
                    // Parse Logo
                    currentLogo = extractAttribute(line, "tvg-logo");
                    // Fallback attribute names are tried in order, and the first non-empty one
                    // wins; with none found the logo stays "".
                    if (currentLogo.isEmpty()) currentLogo = extractAttribute(line, "tvg-logo-url");
                    if (currentLogo.isEmpty()) currentLogo = extractAttribute(line, "logo");
                    
                    // Parse Group
                    String group = extractAttribute(line, "group-title");
                    if (group.isEmpty()) group = extractAttribute(line, "group-name");
                    // An empty or absent group keeps the previous group instead of blanking it.
                    if (!group.isEmpty()) currentGroup = group;

                    // Parse Title (after the first comma outside quoted attribute values, so a
                    // title may itself hold commas)
                    int comma = -1;
                    // quotes counts the double quotes seen so far, and an even count means the
                    // scan is outside any quoted value.
                    for (int i = 0, quotes = 0; i < line.length() && comma == -1; i++) {
                        if (line.charAt(i) == '"') quotes++;
                        else if (line.charAt(i) == ',' && quotes % 2 == 0) comma = i;
                    }
                    if (comma != -1) {
                        // For "#EXTINF:-1 tvg-logo=\"a.png\",News, HD" this gives "News, HD".
                        currentTitle = line.substring(comma + 1).trim();
                    } else {
                        // With no comma, tvg-name supplies the title, or "" if it is absent; an
                        // empty title is replaced later.
                        currentTitle = extractAttribute(line, "tvg-name");
                    }
                } else if (line.startsWith("#EXTGRP:")) {
                    // 8 is the length of "#EXTGRP:".
                    String group = line.substring(8).trim();
                    if (!group.isEmpty()) currentGroup = group;
                } else if (line.startsWith("#")) {
                    // Ignore other directives
                    continue;
                } else {
                    // Must be the URL
                    if (!line.contains("://") && currentTitle == null) {
                         // Heuristic for broken files
                         continue;
                    }

                    // Fallback title if missing
                    String title = currentTitle;
                    // Numbering counts the entries already stored: with 2 live and 1 movie before,
                    // an untitled stream becomes "Stream 4".
                    if (title == null || title.isEmpty()) {
                        title = "Stream " + (result.live.size() + result.movies.size() + result.series.size() + 1);
                    }

                    // Create Stream Object
                    String streamId = String.valueOf(Math.abs(line.hashCode())); // Simple ID from URL hash
                    String type = determineType(currentGroup, line);
                    
                    Map<String, String> map = new HashMap<>();
                    map.put("name", title);
                    map.put("stream_id", streamId);
                    map.put("stream_icon", currentLogo);
                    map.put("stream_url", line);
                    // This uses the same hash as catId below, so a stream's category_id always
                    // matches its category entry.
                    map.put("category_id", String.valueOf(Math.abs(currentGroup.hashCode()))); // Simple Cat ID
                    
                    // Add to Category List (if unique)
                    if (!categoryMap.containsKey(currentGroup)) {
                        String catId = String.valueOf(Math.abs(currentGroup.hashCode()));
                        categoryMap.put(currentGroup, catId);
                        
                        Map<String, String> catMap = new HashMap<>();
                        catMap.put("category_id", catId);
                        catMap.put("category_name", currentGroup);
                        result.categories.add(catMap);
                    }

                    // Series entries also get series_id equal to stream_id and cover equal to the
                    // logo; live entries get no rating.
                    if (type.equals("movie")) {
                        map.put("rating", "0");
                        map.put("stream_type", "movie");
                        result.movies.add(map);
                    } else if (type.equals("series")) {
                        map.put("series_id", streamId);
                        map.put("cover", currentLogo);
                        map.put("rating", "0");
                        map.put("stream_type", "series");
                        result.series.add(map);
                    } else {
                        map.put("stream_type", "live");
                        result.live.add(map);
                    }
                    
                    // Reset for next
                    currentTitle = null;
                    // The group is deliberately not reset here.
                    currentLogo = "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {}
        }
        return result;
    }

    /**
     * Matching is case-insensitive, and the first match in the line wins. The quoted form fills
     * group 1 and the unquoted form fills group 2, which runs to the next whitespace. Both
     * group-title="News" and group-title=News give "News". An absent attribute gives "". The
     * pattern is compiled on every call.
     */
    private static String extractAttribute(String line, String attribute) {
        // Regex for attribute="value" or attribute=value, case-insensitive
        Pattern pattern = Pattern.compile(attribute + "=\"([^\"]*)\"|" + attribute + "=(\\S+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        }
        return "";
    }

    /**
     * URL path clues are checked before file extensions, and both before the group name. So group
     * "TV Series" with a "/movie/" URL gives movie, and group "Movies" with a URL ending ".ts"
     * gives movie through the category check. Anything unmatched is live.
     */
    private static String determineType(String category, String url) {
        String catLower = category.toLowerCase();
        String urlLower = url.toLowerCase();

        // Clues for Movie
        if (urlLower.contains("/movie/") || urlLower.contains("/movies/")) {
            return "movie";
        }

        // Clues for Series
        if (urlLower.contains("/series/") || urlLower.contains("/episodes/")) {
            return "series";
        }

        // File extensions
        if (urlLower.endsWith(".mp4") || urlLower.endsWith(".mkv") || urlLower.endsWith(".avi") || urlLower.endsWith(".mp3")) {
            return "movie";
        }

        // Check Category Name
        if (catLower.contains("movie") || catLower.contains("film") || catLower.contains("cinema") || catLower.contains("vod")) {
            return "movie";
        }
        if (catLower.contains("series") || catLower.contains("tv show") || catLower.contains("episode")) {
            return "series";
        }

        return "live";
    }
}
