/*
 * Caches catalogue JSON (live streams, movies, series, and movie and series categories) as files
 * in the app's private files folder, reads them back with a streaming JsonReader, and keeps the
 * last-update time and sort choices in a private SharedPreferences store. Callers pass raw JSON
 * text to an addTo method, which replaces the whole file. The get methods then walk the top-level
 * array, build one item per element and filter by category id, while the size methods skip each
 * element without building anything. Read errors are only logged, so a broken file yields the
 * items parsed before the error instead of an exception. The remove methods delete files and leave
 * preferences untouched.
 */
package com.cyrevex.pro.Util.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.ItemSeries;
import com.cyrevex.pro.item.live.ItemLive;
import com.cyrevex.pro.item.movie.ItemMovies;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class JSHelper {
    private final Context context;
    /**
     * Both preference fields point at the "json_helper" store. The editor is shared by every
     * setter, and each setter applies its own change at once.
     */
    private final SharedPreferences sp;
    private final SharedPreferences.Editor ed;

    public JSHelper(Context ctx) {
        this.context = ctx;
        this.sp = context.getSharedPreferences("json_helper", Context.MODE_PRIVATE);
        this.ed = sp.edit();
    }

    /**
     * Points at getFilesDir(), the same folder writeToFile() and deleteFile() use. The readers
     * therefore see exactly what writeToFile() stored.
     */
    public File getJsonFile(String filename) {
        return new File(context.getFilesDir(), filename);
    }

    /**
     * Replaces the whole file: the data goes to a ".tmp" file beside it, which takes the file's
     * name only once fully written. Null or empty data returns before anything is opened, so the
     * previous contents stay in place.
     */
    private void writeToFile(String filename, String data) {
        if (data == null || data.isEmpty()) {
            Log.w("JSHelper", "Attempted to write empty data to " + filename);
            return;
        }
        // For "json_live.json" the data first goes to "json_live.json.tmp" in the same folder.
        File tmp = getJsonFile(filename + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp);
                OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                BufferedWriter bw = new BufferedWriter(osw, 65536)) {
            int length = data.length();
            // Writes the string in slices of 100000 characters. A 250000-character string becomes
            // three writes: 0 to 100000, 100000 to 200000 and 200000 to 250000.
            int chunk = 100000;
            for (int i = 0; i < length; i += chunk) {
                bw.write(data.substring(i, Math.min(i + chunk, length)));
            }
            // Flushing pushes the buffered characters into the temporary file before the rename
            // gives it the real name.
            bw.flush();
            // renameTo reports failure by returning false, so an exception is thrown here to reach
            // the catch block and its cleanup.
            if (!tmp.renameTo(getJsonFile(filename))) throw new IOException("rename failed");
        } catch (Exception e) {
            // Failures are only logged. A write that fails partway leaves the previous file as it
            // was.
            Log.e("JSHelper", "Error writing to " + filename, e);
            // Removes the leftover temporary file so a failed write leaves only the earlier file
            // behind.
            tmp.delete();
        }
    }

    /**
     * Turns a JSON null into "", which also replaces the caller's default: "rating": null gives ""
     * rather than "0". nextString returns numbers in string form, so "category_id": 5 reads as
     * "5". A boolean or nested value here throws, and the caller's catch ends the whole parse.
     */
    private String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        return reader.nextString();
    }

    /**
     * Counts the elements of the top-level array whatever their type. It returns 0 when the file
     * is missing or is not an array, and on an error part way through it returns the count reached
     * so far.
     */
    public int getLiveSize() {
        File file = getJsonFile("json_live.json");
        if (!file.exists())
            return 0;
        int count = 0;
        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.skipValue();
                count++;
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error counting live", e);
        }
        return count;
    }

    /**
     * Reads every element of the live file and keeps the ones that pass the category and
     * stream-type test below.
     */
    public ArrayList<ItemLive> getLive(String cat_id, Boolean isRadio) {
        ArrayList<ItemLive> listLive = new ArrayList<>();
        File file = getJsonFile("json_live.json");
        if (!file.exists())
            return listLive;

        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                // Defaults are reset for each element. An object with no stream_type key counts as
                // "live", and missing archive fields become "0".
                String name = "", stream_id = "", stream_icon = "", stream_url = "", category_id = "",
                        stream_type = "live", tv_archive = "0", tv_archive_duration = "0";
                reader.beginObject();
                while (reader.hasNext()) {
                    // Only the listed keys are read. Any other key has its value skipped, nested
                    // objects and arrays included, so unknown fields cannot break the loop.
                    switch (reader.nextName()) {
                        case "name":
                            name = readString(reader);
                            break;
                        case "stream_id":
                            stream_id = readString(reader);
                            break;
                        case "stream_icon":
                            stream_icon = readString(reader);
                            break;
                        case "stream_url":
                            stream_url = readString(reader);
                            break;
                        case "category_id":
                            category_id = readString(reader);
                            break;
                        case "stream_type":
                            stream_type = readString(reader);
                            break;
                        case "tv_archive":
                            tv_archive = readString(reader);
                            break;
                        case "tv_archive_duration":
                            tv_archive_duration = readString(reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();

                boolean matches = false;
                // Null, "" or "0" selects every category. With isRadio TRUE, only entries whose
                // stream_type is not "live" are kept; with FALSE or null, only "live" entries are
                // kept.
                if (cat_id == null || cat_id.isEmpty() || cat_id.equals("0")) {
                    if (Boolean.TRUE.equals(isRadio)) {
                        matches = !stream_type.equals("live");
                    } else {
                        matches = stream_type.equals("live");
                    }
                } else {
                    // With a real category id, isRadio is ignored. For cat_id "5", an object with
                    // category_id "5" and stream_type "live" is kept, but the same object with any
                    // other stream_type is dropped.
                    matches = category_id.equals(cat_id) && stream_type.equals("live");
                }

                if (matches) {
                    // category_id and stream_type are used only for filtering and are not passed
                    // to ItemLive.
                    listLive.add(new ItemLive(name, stream_id, stream_icon, stream_url, tv_archive, tv_archive_duration));
                }
            }
            reader.endArray();
        } catch (Exception e) {
            // An error while parsing leaves listLive with the items matched before it, and those
            // are returned.
            Log.e("JSHelper", "Error parsing live streamingly", e);
        }
        return listLive;
    }

    public void addToLiveData(String data) {
        writeToFile("json_live.json", data);
    }

    public void removeAllLive() {
        deleteFile("json_live.json");
    }

    /**
     * Same counting walk as getLiveSize, applied to the movie file.
     */
    public int getMoviesSize() {
        File file = getJsonFile("json_movie.json");
        if (!file.exists())
            return 0;
        int count = 0;
        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.skipValue();
                count++;
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error counting movies", e);
        }
        return count;
    }

    /**
     * Filters only by category, since the movie file has no stream-type test. Null, "" or "0"
     * returns every entry.
     */
    public ArrayList<ItemMovies> getMovies(String cat_id) {
        ArrayList<ItemMovies> listMovies = new ArrayList<>();
        File file = getJsonFile("json_movie.json");
        if (!file.exists())
            return listMovies;

        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                // rating defaults to "0" only when the key is absent; an explicit null gives ""
                // through readString.
                String name = "", stream_id = "", stream_icon = "", stream_url = "", category_id = "", rating = "0";
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "name":
                            name = readString(reader);
                            break;
                        case "stream_id":
                            stream_id = readString(reader);
                            break;
                        case "stream_icon":
                            stream_icon = readString(reader);
                            break;
                        case "stream_url":
                            stream_url = readString(reader);
                            break;
                        case "category_id":
                            category_id = readString(reader);
                            break;
                        case "rating":
                            rating = readString(reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();

                // Comparison is an exact string match, so cat_id "05" does not match a category_id
                // of "5".
                if (cat_id == null || cat_id.isEmpty() || cat_id.equals("0") || category_id.equals(cat_id)) {
                    // The constructor takes rating before stream_url, which is not the order the
                    // fields are read in.
                    listMovies.add(new ItemMovies(name, stream_id, stream_icon, rating, stream_url));
                }
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error parsing movies streamingly", e);
        }
        return listMovies;
    }

    public void addToMovieData(String data) {
        writeToFile("json_movie.json", data);
    }

    public void removeAllMovies() {
        deleteFile("json_movie.json");
    }

    /**
     * Every element becomes an ItemCat with no filtering. An object missing either key still gets
     * added, with "" for that value.
     */
    public ArrayList<ItemCat> getCategoryMovie() {
        ArrayList<ItemCat> listCat = new ArrayList<>();
        File file = getJsonFile("json_movie_cat.json");
        if (!file.exists())
            return listCat;

        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                String category_id = "", category_name = "";
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("category_id")) {
                        category_id = readString(reader);
                    } else if (name.equals("category_name")) {
                        category_name = readString(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                listCat.add(new ItemCat(category_id, category_name));
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error parsing movie cats", e);
        }
        return listCat;
    }

    public void addToMovieCatData(String data) {
        writeToFile("json_movie_cat.json", data);
    }

    /**
     * Same counting walk as getLiveSize, applied to the series file.
     */
    public int getSeriesSize() {
        File file = getJsonFile("json_series.json");
        if (!file.exists())
            return 0;
        int count = 0;
        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.skipValue();
                count++;
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error counting series", e);
        }
        return count;
    }

    /**
     * Series items use series_id and cover in place of stream_id and stream_icon. Filtering works
     * as in getMovies.
     */
    public ArrayList<ItemSeries> getSeries(String cat_id) {
        ArrayList<ItemSeries> listSeries = new ArrayList<>();
        File file = getJsonFile("json_series.json");
        if (!file.exists())
            return listSeries;

        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                // rating defaults to "0" when the key is absent.
                String name = "", series_id = "", cover = "", category_id = "", rating = "0";
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "name":
                            name = readString(reader);
                            break;
                        case "series_id":
                            series_id = readString(reader);
                            break;
                        case "cover":
                            cover = readString(reader);
                            break;
                        case "category_id":
                            category_id = readString(reader);
                            break;
                        case "rating":
                            rating = readString(reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();

                if (cat_id == null || cat_id.isEmpty() || cat_id.equals("0") || category_id.equals(cat_id)) {
                    listSeries.add(new ItemSeries(name, series_id, cover, rating));
                }
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error parsing series streamingly", e);
        }
        return listSeries;
    }

    public void addToSeriesData(String data) {
        writeToFile("json_series.json", data);
    }

    public void removeAllSeries() {
        deleteFile("json_series.json");
    }

    /**
     * Same reading as getCategoryMovie, applied to the series category file.
     */
    public ArrayList<ItemCat> getCategorySeries() {
        ArrayList<ItemCat> listCat = new ArrayList<>();
        File file = getJsonFile("json_series_cat.json");
        if (!file.exists())
            return listCat;

        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(isr)) {
            reader.beginArray();
            while (reader.hasNext()) {
                String category_id = "", category_name = "";
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("category_id")) {
                        category_id = readString(reader);
                    } else if (name.equals("category_name")) {
                        category_name = readString(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                listCat.add(new ItemCat(category_id, category_name));
            }
            reader.endArray();
        } catch (Exception e) {
            Log.e("JSHelper", "Error parsing series cats", e);
        }
        return listCat;
    }

    public void addToSeriesCatData(String data) {
        writeToFile("json_series_cat.json", data);
    }

    /**
     * Deletes all five data files. The update date and sort preferences stay as they were.
     */
    public void removeAllData() {
        removeAllLive();
        removeAllMovies();
        removeAllSeries();
        deleteFile("json_movie_cat.json");
        deleteFile("json_series_cat.json");
    }

    /**
     * Returns "" until setUpdateDate has been called at least once.
     */
    public String getUpdateDate() {
        return sp.getString("update_date", "");
    }

    public void setUpdateDate() {
        Calendar calendar = Calendar.getInstance();
        // Formats as day-month-year with a 24-hour clock, in the device's default locale and time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String date = dateFormat.format(calendar.getTime());
        ed.putString("update_date", date);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        ed.apply();
    }

    /**
     * The sort values default to 0 when never set, and each section keeps its own key.
     */
    public int getLiveSort() {
        return sp.getInt("live_sort", 0);
    }

    public void setLiveSort(int sort) {
        ed.putInt("live_sort", sort).apply();
    }

    public int getMovieSort() {
        return sp.getInt("movie_sort", 0);
    }

    public void setMovieSort(int sort) {
        ed.putInt("movie_sort", sort).apply();
    }

    public int getSeriesSort() {
        return sp.getInt("series_sort", 0);
    }

    public void setSeriesSort(int sort) {
        ed.putInt("series_sort", sort).apply();
    }

    /**
     * Only a stored value of 1 reads as true. Any other number, such as 2 from setLiveSort, reads
     * as false.
     */
    public Boolean getIsLiveOrder() {
        return getLiveSort() == 1;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException. The same holds for the
     * movie and series setters.
     */
    public void setIsLiveOrder(Boolean is_live_order) {
        setLiveSort(is_live_order ? 1 : 0);
    }

    public Boolean getIsMovieOrder() {
        return getMovieSort() == 1;
    }

    public void setIsMovieOrder(Boolean is_movie_order) {
        setMovieSort(is_movie_order ? 1 : 0);
    }

    public Boolean getIsSeriesOrder() {
        return getSeriesSort() == 1;
    }

    public void setIsSeriesOrder(Boolean is_series_order) {
        setSeriesSort(is_series_order ? 1 : 0);
    }

    /**
     * Context.deleteFile works in getFilesDir(), the folder getJsonFile uses. A missing file just
     * makes it return false, and that result is ignored.
     */
    private void deleteFile(String filename) {
        context.deleteFile(filename);
    }
}
