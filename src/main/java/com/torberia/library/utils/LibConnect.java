/*
 * Client calls for the backend's library module. Each static method builds a query string, sends
 * it through ApiRequest under the "lib" module with an action such as search, loaning, loaned,
 * detail, reloan, get_fav, add_fav or cancel_fav, and wraps the JSON reply in a result type. A
 * reply that fails to parse is replaced by a fixed fallback JSON: status 301 and a data object
 * whose type is false and msg is "Connection failed". Callers therefore get a result object
 * instead of an exception. List-style calls pass the reply's data array to the result constructor
 * when there is one, and the whole object otherwise. getLoaning, getLoaned and getLike return a
 * canned PWD_WRONG result without any request when the card number or password is empty; addLike
 * and cancelLike check only the card number.
 */
package com.torberia.library.utils;

import android.net.Uri;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.AppConstants;
import com.torberia.library.a.BookInfo;
import com.torberia.library.a.BookSearchResult;
import com.torberia.library.a.CurrentLoanList;
import com.torberia.library.a.HoldInfoResponse;
import com.torberia.library.a.LoanedBookResult;
import com.torberia.library.a.RenewResult;
import com.torberia.library.a.ReservedBookList;
import com.torberia.library.a.SimpleResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ** 目前提供的功能有：查询图书、续借书籍、查看所借书列表、查看图书详情
 *
 */
public class LibConnect {
    /**
     * 搜索书籍
     *
     * @param keyword 关键词
     * @param page    翻页，每页有“10”条数据
     * @return 返回bookSearchResult对象，可由此对象获取booksearchlist
     */
    public static BookSearchResult searchBooks(String keyword, int page) {

        // The keyword is URL-encoded before it is concatenated into the query; psize is fixed at
        // 10 per page.
        ApiRequest request = new ApiRequest("lib", "search", "keyword=" + Uri.encode(keyword) + "&page=" + page + "&psize=10");
        String jsonStr = request.request(true);
        //format json string
        JSONObject jsonObject = null;
        // A reply that cannot be parsed, whether that surfaces as JSONException or
        // NullPointerException, leads to the fallback below.
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            // Only jsonStr is replaced here; jsonObject stays null so the next block parses this
            // fallback text instead.
            jsonStr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";
        }
        Log.d("com.oblaria", "LibConnect.libSearch" + jsonStr);

        JSONArray jsonArray = null;
        try {
            if (jsonObject == null)
                jsonObject = new JSONObject(jsonStr);
            // getJSONArray throws when data is missing or is an object, as in the fallback. The
            // catch leaves jsonArray null, so the object constructor below receives the whole
            // reply. Example: the fallback's data {type:false,...} takes the object path.
            jsonArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null)
            return new BookSearchResult(jsonArray);
        else
            return new BookSearchResult(jsonObject);
    }

    /**
     * 获取图书正借列表
     *
     * @param cardno 一卡通号
     * @param pwd    图书馆查询密码
     * @return 返回XloaningList对象，可由此对象获取Loaninglist
     */
    public static CurrentLoanList getLoaning(String cardno, String pwd) {
        // An empty card number or password returns a canned status 200 reply whose data.type is
        // false and msg is PWD_WRONG, and no request is sent. A null argument throws
        // NullPointerException at this check.
        if (cardno.isEmpty() | pwd.isEmpty()) {
            try {
                return new CurrentLoanList(new JSONObject("{\"status\":\"200\",\"data\":{\"type\":false,\"msg\":\"PWD_WRONG\"}}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            // The card number goes into the query string unescaped; the password is URL-encoded.
            ApiRequest request = new ApiRequest("lib", "loaning", "cardno=" + cardno + "&pwd=" + Uri.encode(pwd));
            jsonStr = request.request(true);
            jsonObject = new JSONObject(jsonStr);
        } catch (NullPointerException | JSONException e) {
            // Same fallback as searchBooks; jsonObject stays null so the fallback text is parsed
            // in the next block.
            jsonStr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";
            e.printStackTrace();
        }

        Log.d("com.oblaria", "LibConnect.libLoaning:" + jsonStr);

        JSONArray jsonArray = null;
        try {
            if (jsonObject == null)
                jsonObject = new JSONObject(jsonStr);
            // A data array builds the loan list; an object reply, such as the fallback, goes to
            // the object constructor instead.
            jsonArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null)
            return new CurrentLoanList(jsonArray);
        else
            return new CurrentLoanList(jsonObject);
    }

    /**
     * 获取图书所借（已还）列表
     *
     * @param cardno 一卡通号
     * @param pwd    图书馆查询密码
     * @return 返回loanedbookreult对象，可由此对象获取Loaninglist
     */
    public static LoanedBookResult getLoaned(String cardno, String pwd, int page) {
        // Same empty-credential guard as getLoaning, returning a PWD_WRONG LoanedBookResult
        // without a request.
        if (cardno.isEmpty() | pwd.isEmpty()) {
            try {
                return new LoanedBookResult(new JSONObject("{\"status\":\"200\",\"data\":{\"type\":false,\"msg\":\"PWD_WRONG\"}}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            // The history is paged: page is appended as given, only pwd is URL-encoded, and cardno
            // goes in raw.
            ApiRequest request = new ApiRequest("lib", "loaned", "cardno=" + cardno + "&pwd=" + Uri.encode(pwd) + "&page=" + page);
            jsonStr = request.request(true);
            jsonObject = new JSONObject(jsonStr);
        } catch (NullPointerException | JSONException e) {
            jsonStr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";
            e.printStackTrace();
        }
        Log.d("com.oblaria", "LibConnect.libLoaned:" + jsonStr);

        JSONArray jsonArray = null;
        try {
            if (jsonObject == null)
                jsonObject = new JSONObject(jsonStr);
            // Array-or-object dispatch works exactly as in searchBooks.
            jsonArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null)
            return new LoanedBookResult(jsonArray);
        else
            return new LoanedBookResult(jsonObject);
    }

    /**
     * Prints "hello" to standard output; it reads no fields and sends no request.
     */
    public static void sayHello(String[] args) {
        System.out.println("hello");
    }

    /**
     * 获取图书详细信息
     *
     * @param bookrecno 图书标识号
     * @return 返回HoldInforesponse对象，可由此对象获取图书详细信息
     */
    public static HoldInfoResponse getBookDetail(String bookrecno) {

        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            // bookrecno is inserted without URL encoding.
            ApiRequest request = new ApiRequest("lib", "detail", "bookrecno=" + bookrecno);
            jsonStr = request.request(true);
            jsonObject = new JSONObject(jsonStr);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            jsonStr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";
        }
        Log.d("com.oblaria", jsonStr);
        // There is no data-array branch here: HoldInfoResponse always receives the whole reply
        // object, or the parsed fallback after a failure.
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new HoldInfoResponse(jsonObject);
    }

    /**
     * 用来续借某本书
     *
     * @param cardno  图书馆卡号
     * @param pwd     图书馆查询密码
     * @param barcode 图书条码
     * @return 返回simpleresult对象，可从中获得续借的结果
     */

    public static SimpleResult reloanBook(String cardno, String pwd,
                                          String barcode) {

        String jsonstr = null;
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        try {
            // There is no empty-credential guard here, so an empty card number still sends a
            // request. Only pwd is URL-encoded; barcode goes in raw.
            ApiRequest request = new ApiRequest("lib", "reloan", "cardno="
                    + cardno + "&pwd=" + Uri.encode(pwd) + "&barcode=" + barcode);
            jsonstr = request.request(true);
            jsonObject = new JSONObject(jsonstr);
        } catch (NullPointerException | JSONException e) {
            jsonstr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";
            e.printStackTrace();
        }
        Log.d("com.oblaria", jsonstr);
        try {
            if (jsonObject == null)
                jsonObject = new JSONObject(jsonstr);
            // A data array goes to SimpleResult's list constructor; an object reply, including the
            // fallback, goes to its object constructor.
            jsonArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null)
            return new SimpleResult(jsonArray);
        else
            return new SimpleResult(jsonObject);

    }


    /**
     * Fetches the get_fav list page by page, 20 entries per page against searchBooks' 10, after
     * the same empty card number or password guard as getLoaning.
     */
    public static ReservedBookList getLike(String cardno, String pwd, int page) {

        if (cardno.isEmpty() | pwd.isEmpty()) {
            try {
                return new ReservedBookList(new JSONObject("{\"status\":\"200\",\"data\":{\"type\":false,\"msg\":\"PWD_WRONG\"}}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            // String.format uses the default locale for %d; pwd is the only escaped value.
            ApiRequest request = new ApiRequest("lib", "get_fav", String.format("cardno=%s&pwd=%s&page=%d&psize=20", cardno, Uri.encode(pwd), page));
            jsonStr = request.request(true);
            // The raw reply is logged here before parsing, and logged again after any fallback
            // swap.
            Log.d("com.oblaria", "lib getLike:" + jsonStr);
            jsonObject = new JSONObject(jsonStr);
        } catch (NullPointerException | JSONException e) {
            jsonStr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";
            e.printStackTrace();
        }

        Log.d("com.oblaria", "LibConnect.libLike:" + jsonStr);

        JSONArray jsonArray = null;
        try {
            if (jsonObject == null)
                jsonObject = new JSONObject(jsonStr);
            jsonArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null)
            return new ReservedBookList(jsonArray);
        else
            return new ReservedBookList(jsonObject);
    }

    /**
     * Sends a book's fields to add_fav. Only an empty card number returns the canned PWD_WRONG
     * result, so an empty password still reaches the server.
     */
    public static RenewResult addLike(String cardno, String pwd, BookInfo book) {
        if (cardno.isEmpty()) {
            try {
                return new RenewResult(
                        new JSONObject("{\"status\":\"200\",\"data\":{\"type\":false," +
                                "\"msg\":\"PWD_WRONG\"}}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = null;
        try {
            // Locale.CHINA fixes how %s renders the timestamp long. Title and author are
            // URL-encoded; the other book fields are inserted raw.
            String para = String
                    .format(Locale.CHINA,
                            "cardno=%s&pwd=%s&bookrecno=%s&title=%s&author=%s&isbn=%s&publisher=%s&pubdate=%s&callno=%s&timastamp=%s&imei=%s",
                            cardno, Uri.encode(pwd), book.recordNo, Uri.encode(book.title), Uri.encode(book.author),
                            book.isbn, book.publisher, book.pubDate, book.callNo,
                            System.currentTimeMillis(), AppConstants.imei);
            ApiRequest request = new ApiRequest("lib", "add_fav", para);
            jsonStr = request.request(true);
            Log.d("com.oblaria", "libLike,result:" + jsonStr);
            // The parsed object is discarded; this parse only detects a bad reply so it can be
            // swapped for the fallback.
            new JSONObject(jsonStr);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            jsonStr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";

        }
        Log.e("com.oblaria", "lib like:" + jsonStr);
        RenewResult renewResult = null;
        try {
            // At this point jsonStr is either a reply that already parsed once or the fallback, so
            // this second parse builds the result from valid JSON.
            renewResult = new RenewResult(new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return renewResult;
    }

    /**
     * Removes an entry through cancel_fav by its id. As in addLike, only the card number is
     * checked before the request.
     */
    public static RenewResult cancelLike(String id, String cardno, String pwd) {
        if (cardno.isEmpty()) {
            try {
                return new RenewResult(
                        new JSONObject("{\"status\":\"200\",\"data\":{\"type\":false," +
                                "\"msg\":\"PWD_WRONG\"}}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonstr = null;
        try {
            // Formatted with the default locale; id goes in raw and only pwd is escaped.
            String para = String.format("cardno=%s&id=%s&pwd=%s", cardno, id, Uri.encode(pwd));
            ApiRequest request = new ApiRequest("lib", "cancel_fav", para);
            jsonstr = request.request(true);
            // Parsed only to detect a bad reply; the result object is built from jsonstr further
            // down.
            new JSONObject(jsonstr);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            jsonstr = "{\"status\":\"301\",\"msg\":\"Connection failed\",\"data\":{\"type\":false,\"msg\":\"Connection failed\"}}";

        }
        Log.e("com.oblaria", "lib unlike:" + jsonstr);
        RenewResult renewResult = null;
        try {
            renewResult = new RenewResult(new JSONObject(jsonstr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return renewResult;
    }

}
