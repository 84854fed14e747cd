package cn.velvinor.bookdownload;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of the book-city request for one book's details (NetConfig.URL).
 */
public class BookDownloadUtils {

    /**
     * bookId goes in as given. HashMap accepts null, so a null id is stored as a null value.
     */
    public static Map<String, String> getBookInfoParams(String bookId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", "bookInfo");
        map.put("bookId", bookId);
        return map;
    }
}
