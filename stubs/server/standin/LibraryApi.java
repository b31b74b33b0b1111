/*
 * Part of the stand-in backend (see StandInServer): the university library. Catalogue data/library_books.tsv, its
 * copies data/library_holdings.tsv, loans data/loans.tsv, loan history data/library_history.tsv, favourites
 * data/library_favourites.tsv, short reviews data/library_comments.tsv, covers data/library_covers/<isbn>.png.
 * Renewals and favourite changes are kept in memory. Every reader request checks the card number and library
 * password it carries. Three generations of the protocol, in the reply shapes their clients parse:
 * - api.campusapp.example/lib/* (library.utils.LibConnect, the cover of LibraryDetailActivity);
 * - api.campusapp.example/library/* with the API token (LibraryClient, BookSearchApi, LibrarySearchStore,
 *   v2.core.LibraryApi): {"code":0,"message":"","data":...}, 70001 no token, 70003 nothing found, 70101 refused;
 * - the old screens' /lib/* on library-server.example, api.library.example and server.campusnews.example: the
 *   credentials come as the hex of DES("0000" + card) and DES(password) under the app's key (DesCipher), errors as
 *   the plain-text markers the screens look for (Invalid, NULL, OK, WRONG, EXPIRED).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LibraryApi {
    private static final String HOST = AccountApi.HOST;
    private static final String[] OLD_HOSTS = {"library-server.example", "api.library.example", "server.campusnews.example"};
    /** The key the app's DesCipher encrypts the old screens' credentials with. */
    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final int PAGE_SIZE = 10;
    private static final int COMMENTS_PAGE_SIZE = 5;
    /** Fields searched by the advanced search's type (0 = any of them). */
    private static final String[] SEARCH_FIELDS = {"title", "author", "subject", "isbn", "publisher", "callno"};
    private static final String[] SORT_FIELDS = {null, "pubdate", "title", "author"};
    /** The filter groups of the advanced search, named as the catalogue's columns. */
    private static final String[] FILTERS = {"category", "author", "subject", "lang"};

    /** Renewed loans: barcode -> times renewed (each adds 30 days and one to loancount). */
    private static final Map<String, Integer> RENEWED = new ConcurrentHashMap<String, Integer>();
    /** Favourites per card number, each {id, bookrecno}; read from the data file on first use. */
    private static Map<String, List<String[]>> favourites;
    private static int lastFavouriteId;

    private LibraryApi() {
    }

    static void register() {
        StandInServer.route(HOST + "/lib/loaning", reader(LibraryApi::refused, LibraryApi::loaning));
        StandInServer.route(HOST + "/lib/reloan", reader(refusal -> StandInServer.ok("[{\"code\":0,\"message\":"
                + StandInServer.quote(refusal) + "}]"), LibraryApi::reloan));
        StandInServer.route(HOST + "/lib/loaned", reader(LibraryApi::refused, LibraryApi::loaned));
        StandInServer.route(HOST + "/lib/get_fav", reader(LibraryApi::refused, LibraryApi::getFavourites));
        StandInServer.route(HOST + "/lib/add_fav", reader(LibraryApi::refused, LibraryApi::addFavourite));
        StandInServer.route(HOST + "/lib/cancel_fav", reader(LibraryApi::refused, LibraryApi::cancelFavourite));
        StandInServer.route(HOST + "/lib/search", LibraryApi::search);
        StandInServer.route(HOST + "/lib/detail", LibraryApi::detail);
        StandInServer.route(HOST + "/lib/get_cover", LibraryApi::cover);
        StandInServer.route(HOST + "/library/loans", token(reader(refusal -> code(70101, refusal), LibraryApi::tokenLoans)));
        StandInServer.route(HOST + "/library/renew", token(reader(refusal -> code(70101, refusal), LibraryApi::tokenRenew)));
        StandInServer.route(HOST + "/library/loaned", token(reader(refusal -> code(70101, refusal), LibraryApi::tokenLoaned)));
        StandInServer.route(HOST + "/library/search", token(LibraryApi::advancedSearch));
        StandInServer.route(HOST + "/library/hot_words", token(LibraryApi::hotWords));
        StandInServer.route(HOST + "/library/book_detail", token(LibraryApi::bookDetail));
        StandInServer.route(HOST + "/library/douban_comments", token(LibraryApi::comments));
        for (String host : OLD_HOSTS) {
            StandInServer.route(host + "/lib/mybook", old(LibraryApi::oldMyBook));
            StandInServer.route(host + "/lib/renew", old(LibraryApi::oldRenew));
            StandInServer.route(host + "/lib/like", old(LibraryApi::oldLike));
            StandInServer.route(host + "/lib/dislike", old(LibraryApi::oldDislike));
            StandInServer.route(host + "/lib/shelf", old(LibraryApi::oldShelf));
            StandInServer.route(host + "/lib/search", LibraryApi::oldSearch);
            StandInServer.route(host + "/lib/bookinfo", LibraryApi::oldBookInfo);
            StandInServer.route(host + "/lib/holding", LibraryApi::oldHolding);
            StandInServer.route(host + "/lib/cover", LibraryApi::cover);
        }
    }

    /** An endpoint of one reader, called with the card number once the request's credentials are checked. */
    private interface ReaderRoute {
        StandInServer.Reply handle(StandInServer.Request request, String cardno) throws IOException;
    }

    /** Checks the request's cardno and pwd; a mismatch is answered by refused with CARDNO_WRONG or PWD_WRONG. */
    private static StandInServer.Route reader(Function<String, StandInServer.Reply> refused, ReaderRoute route) {
        return request -> {
            Map<String, String> student = reader(request.param("cardno"));
            String refusal = refusal(student, request.param("pwd"));
            return refusal == null ? route.handle(request, student.get("cardno")) : refused.apply(refusal);
        };
    }

    /** The token API answers 70001 to a request without the API token. */
    private static StandInServer.Route token(StandInServer.Route route) {
        return request -> request.param("token").isEmpty() ? code(70001, "token失效") : route.handle(request);
    }

    /** The old screens' reader: username and password decrypted as the app's DesCipher encrypts them, else Invalid. */
    private static StandInServer.Route old(ReaderRoute route) {
        return request -> {
            String card = StandInServer.decrypt(request.param("username"), DES_KEY);
            Map<String, String> student = card == null ? null : reader(card);
            return refusal(student, StandInServer.decrypt(request.param("password"), DES_KEY)) == null
                    ? route.handle(request, student.get("cardno")) : StandInServer.Reply.text("Invalid");
        };
    }

    // ---------------------------------------------------------------- readers, loans, history, favourites

    /** The student of a library card number; the old screens send "0000" + card, so leading zeros are dropped. */
    private static Map<String, String> reader(String cardno) throws IOException {
        return AccountApi.student("cardno", cardno.replaceFirst("^0+", ""));
    }

    /** null when the card number and library password match, else the failure the clients read. */
    private static String refusal(Map<String, String> student, String pwd) {
        if (student == null) {
            return "CARDNO_WRONG";
        }
        return student.get("lib_pwd").equals(pwd) ? null : "PWD_WRONG";
    }

    /** The reader's loans, dates counted from today by data/loans.tsv's loan_days_ago and due_in_days. */
    private static List<Map<String, String>> loans(String cardno) throws IOException {
        LocalDate today = LocalDate.now();
        List<Map<String, String>> loans = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("loans.tsv")) {
            if (row.get("cardno").equals(cardno)) {
                int renewed = RENEWED.getOrDefault(row.get("barcode"), 0);
                Map<String, String> loan = new LinkedHashMap<String, String>(row);
                loan.put("loandate", today.minusDays(Long.parseLong(row.get("loan_days_ago"))).toString());
                loan.put("returndate", today.plusDays(Long.parseLong(row.get("due_in_days")) + 30L * renewed).toString());
                loan.put("loancount", String.valueOf(Integer.parseInt(row.get("loancount")) + renewed));
                loan.put("bookrecno", copy(row.get("barcode")).get("bookrecno"));
                loans.add(loan);
            }
        }
        return loans;
    }

    /** Renews one of the reader's loans: null when done, else why not (renewed before, overdue books, not lent). */
    private static synchronized String renew(String cardno, String barcode) throws IOException {
        Map<String, String> loan = null;
        boolean overdue = false;
        for (Map<String, String> row : loans(cardno)) {
            if (row.get("barcode").equals(barcode)) {
                loan = row;
            }
            overdue |= LocalDate.parse(row.get("returndate")).isBefore(LocalDate.now());
        }
        if (loan == null) {
            return "没有借这本书";
        }
        if (overdue) {
            return "有逾期未还的书";
        }
        if (!loan.get("loancount").equals("0")) {
            return "此书已续借过";
        }
        RENEWED.merge(barcode, 1, Integer::sum);
        return null;
    }

    /** The reader's borrow and return records, newest first, with their book. */
    private static List<Map<String, String>> history(String cardno) throws IOException {
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("library_history.tsv")) {
            if (row.get("cardno").equals(cardno)) {
                Map<String, String> copy = copy(row.get("barcode"));
                Map<String, String> record = new LinkedHashMap<String, String>(book(copy.get("bookrecno")));
                record.putAll(copy);
                record.putAll(row);
                record.put("regtime", LocalDate.now().minusDays(Long.parseLong(row.get("days_ago"))).toString());
                records.add(record);
            }
        }
        records.sort(Comparator.comparingLong(record -> Long.parseLong(record.get("days_ago"))));
        return records;
    }

    /** The reader's favourites, each {id, bookrecno}, in the order they were added. */
    private static synchronized List<String[]> favourites(String cardno) throws IOException {
        if (favourites == null) {
            favourites = new HashMap<String, List<String[]>>();
            for (Map<String, String> row : StandInServer.table("library_favourites.tsv")) {
                favourites.computeIfAbsent(row.get("cardno"), card -> new ArrayList<String[]>())
                        .add(new String[]{row.get("id"), row.get("bookrecno")});
                lastFavouriteId = Math.max(lastFavouriteId, Integer.parseInt(row.get("id")));
            }
        }
        return favourites.computeIfAbsent(cardno, card -> new ArrayList<String[]>());
    }

    /** Adds a catalogue book to the favourites: its new id, or null when the book is unknown or already there. */
    private static synchronized String addFavourite(String cardno, String bookrecno) throws IOException {
        List<String[]> list = favourites(cardno);
        if (book(bookrecno) == null || favouriteIndex(list, 1, bookrecno) >= 0) {
            return null;
        }
        String id = String.valueOf(++lastFavouriteId);
        list.add(new String[]{id, bookrecno});
        return id;
    }

    /** Removes the favourite whose id (column 0) or bookrecno (column 1) is value: whether there was one. */
    private static synchronized boolean removeFavourite(String cardno, int column, String value) throws IOException {
        List<String[]> list = favourites(cardno);
        int index = favouriteIndex(list, column, value);
        return index >= 0 && list.remove(index) != null;
    }

    private static int favouriteIndex(List<String[]> list, int column, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[column].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- catalogue

    private static Map<String, String> book(String bookrecno) throws IOException {
        for (Map<String, String> row : StandInServer.table("library_books.tsv")) {
            if (row.get("bookrecno").equals(bookrecno)) {
                return row;
            }
        }
        return null;
    }

    /** The book's copies; a copy lent in data/loans.tsv is 借出. */
    private static List<Map<String, String>> holdings(String bookrecno) throws IOException {
        Set<String> lent = new LinkedHashSet<String>();
        for (Map<String, String> row : StandInServer.table("loans.tsv")) {
            lent.add(row.get("barcode"));
        }
        List<Map<String, String>> copies = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("library_holdings.tsv")) {
            if (row.get("bookrecno").equals(bookrecno)) {
                if (lent.contains(row.get("barcode"))) {
                    row.put("state", "借出");
                }
                copies.add(row);
            }
        }
        return copies;
    }

    private static Map<String, String> copy(String barcode) throws IOException {
        for (Map<String, String> row : StandInServer.table("library_holdings.tsv")) {
            if (row.get("barcode").equals(barcode)) {
                return row;
            }
        }
        throw new IOException("no copy " + barcode);
    }

    /** Catalogue books whose field (type 1-6 of SEARCH_FIELDS, 0 = any) contains the keyword, ignoring case. */
    private static List<Map<String, String>> find(String keyword, int type) throws IOException {
        String word = keyword.trim().toLowerCase();
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> book : StandInServer.table("library_books.tsv")) {
            for (int i = 0; i < SEARCH_FIELDS.length && !word.isEmpty(); i++) {
                if ((type == 0 || type == i + 1) && book.get(SEARCH_FIELDS[i]).toLowerCase().contains(word)) {
                    found.add(book);
                    break;
                }
            }
        }
        return found;
    }

    /** The fields LibConnect's BookInfo reads. */
    private static String bookJson(Map<String, String> book, String... more) {
        List<String> pairs = new ArrayList<String>();
        for (String key : new String[]{"bookrecno", "title", "author", "publisher", "pubdate", "isbn", "callno"}) {
            pairs.add(key);
            pairs.add(book.get(key));
        }
        for (String pair : more) {
            pairs.add(pair);
        }
        return object(pairs.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- api.campusapp.example/lib

    private static StandInServer.Reply loaning(StandInServer.Request request, String cardno) throws IOException {
        List<String> json = new ArrayList<String>();
        for (Map<String, String> loan : loans(cardno)) {
            json.add(pick(loan, "title", "author", "callno", "loandate", "returndate", "curlocal", "loancount", "barcode"));
        }
        return StandInServer.ok(json.isEmpty() ? StandInServer.failure("empty data") : array(json));
    }

    /** [{"code":301 (renewed) or 313 (refused),"message":...}]; a credentials failure is the message. */
    private static StandInServer.Reply reloan(StandInServer.Request request, String cardno) throws IOException {
        String why = renew(cardno, request.param("barcode"));
        return StandInServer.ok(why == null ? "[{\"code\":301,\"message\":\"续借成功\"}]"
                : "[{\"code\":313,\"message\":" + StandInServer.quote("续借失败：" + why) + "}]");
    }

    private static StandInServer.Reply loaned(StandInServer.Request request, String cardno) throws IOException {
        List<String> json = new ArrayList<String>();
        for (Map<String, String> record : StandInServer.page(history(cardno), request, PAGE_SIZE)) {
            json.add(pick(record, "title", "isbn", "author", "curlocal", "logtype", "regtime"));
        }
        return StandInServer.ok(json.isEmpty() ? StandInServer.failure("empty data") : array(json));
    }

    private static StandInServer.Reply getFavourites(StandInServer.Request request, String cardno) throws IOException {
        List<String> json = new ArrayList<String>();
        for (String[] favourite : StandInServer.page(favourites(cardno), request, PAGE_SIZE)) {
            json.add(bookJson(book(favourite[1]), "id", favourite[0]));
        }
        return StandInServer.ok(json.isEmpty() ? StandInServer.failure("empty data") : array(json));
    }

    private static StandInServer.Reply addFavourite(StandInServer.Request request, String cardno) throws IOException {
        String id = addFavourite(cardno, request.param("bookrecno"));
        return StandInServer.ok(id == null ? StandInServer.failure("NOT_ADDED")
                : "{\"type\":true,\"msg\":\"ok\",\"id\":" + StandInServer.quote(id) + "}");
    }

    private static StandInServer.Reply cancelFavourite(StandInServer.Request request, String cardno) throws IOException {
        return StandInServer.ok(removeFavourite(cardno, 0, request.param("id"))
                ? "{\"type\":true,\"msg\":\"ok\"}" : StandInServer.failure("NO_SUCH_FAVOURITE"));
    }

    /** 10 a page; no (more) books is status 300. */
    private static StandInServer.Reply search(StandInServer.Request request) throws IOException {
        List<String> json = new ArrayList<String>();
        for (Map<String, String> book : StandInServer.page(find(request.param("keyword"), 0), request, PAGE_SIZE)) {
            json.add(bookJson(book));
        }
        return json.isEmpty() ? StandInServer.Reply.json("{\"status\":300,\"msg\":\"empty data\"}") : StandInServer.ok(array(json));
    }

    private static StandInServer.Reply detail(StandInServer.Request request) throws IOException {
        Map<String, String> book = book(request.param("bookrecno"));
        if (book == null) {
            return StandInServer.Reply.json("{\"status\":300,\"msg\":\"没有这本书\"}");
        }
        List<String> json = new ArrayList<String>();
        for (Map<String, String> copy : holdings(book.get("bookrecno"))) {
            json.add(pick(copy, "curlocal", "state"));
        }
        return StandInServer.ok("{\"desc\":" + StandInServer.quote(book.get("summary")) + ",\"holdinfo\":" + array(json) + "}");
    }

    /** The cover image of an ISBN (both the new and the old screens ask by isbn). */
    private static StandInServer.Reply cover(StandInServer.Request request) throws IOException {
        File file = new File(StandInServer.DATA, "library_covers/" + request.param("isbn").replaceAll("[^0-9X]", "") + ".png");
        return file.isFile() ? StandInServer.Reply.bytes("image/png", Files.readAllBytes(file.toPath()))
                : StandInServer.Reply.notFound();
    }

    // ---------------------------------------------------------------- api.campusapp.example/library (token API)

    private static StandInServer.Reply tokenLoans(StandInServer.Request request, String cardno) throws IOException {
        List<String> json = new ArrayList<String>();
        for (Map<String, String> loan : loans(cardno)) {
            loan.put("location", loan.get("curlocal"));
            json.add(pick(loan, "location", "title", "returndate", "loandate", "loancount", "author", "callno", "barcode"));
        }
        return json.isEmpty() ? code(70003, "没有借书") : data(array(json));
    }

    private static StandInServer.Reply tokenRenew(StandInServer.Request request, String cardno) throws IOException {
        String why = renew(cardno, request.param("barcode"));
        return data("[" + StandInServer.quote(why == null ? "续借成功" : "续借失败：" + why) + "]");
    }

    private static StandInServer.Reply tokenLoaned(StandInServer.Request request, String cardno) throws IOException {
        List<String> json = new ArrayList<String>();
        for (Map<String, String> record : history(cardno)) {
            json.add(object("status", record.get("logtype"), "title", record.get("title"), "author", record.get("author"),
                    "location", record.get("curlocal"), "callno", record.get("callno"), "regtime", record.get("regtime")));
        }
        return json.isEmpty() ? code(70003, "没有借阅历史") : data(array(json));
    }

    /**
     * The advanced search: keyword in the field of type, narrowed to the branches of libcode, the publication years and
     * the filter groups (one value of each filled group), sorted, 10 a page, with the total and, for the filter screen,
     * the values each group offers in the result.
     */
    private static StandInServer.Reply advancedSearch(StandInServer.Request request) throws IOException {
        String type = request.param("type");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> book : find(request.param("keyword"), type.isEmpty() ? 0 : Integer.parseInt(type))) {
            if (inBranches(book, request.param("libcode")) && inYears(book, request) && inFilter(book, request.param("filter"))) {
                found.add(book);
            }
        }
        String sort = SORT_FIELDS[request.param("sort").isEmpty() ? 0 : Integer.parseInt(request.param("sort"))];
        if (sort != null) {
            Comparator<Map<String, String>> order = Comparator.comparing(book -> book.get(sort));
            found.sort(request.param("order").equals("desc") ? order.reversed() : order);
        }
        List<String> books = new ArrayList<String>();
        for (Map<String, String> book : StandInServer.page(found, request, PAGE_SIZE)) {
            books.add(bookJson(book));
        }
        if (books.isEmpty()) {
            return code(70003, "没有找到相关的书");
        }
        StringBuilder filter = new StringBuilder("{");
        for (int i = 0; i < FILTERS.length; i++) {
            Set<String> values = new LinkedHashSet<String>();
            for (Map<String, String> book : found) {
                values.add(book.get(FILTERS[i]));
            }
            List<String> items = new ArrayList<String>();
            for (String value : values) {
                items.add(object("name", value, "value", value));
            }
            filter.append(i == 0 ? "" : ",").append(StandInServer.quote(FILTERS[i])).append(':').append(array(items));
        }
        return data("{\"total\":\"" + found.size() + "\",\"books\":" + array(books) + ",\"filter\":" + filter + "}}");
    }

    private static boolean inBranches(Map<String, String> book, String libcodes) throws IOException {
        if (libcodes.isEmpty()) {
            return true;
        }
        for (Map<String, String> copy : holdings(book.get("bookrecno"))) {
            if (("," + libcodes + ",").contains("," + copy.get("libcode") + ",")) {
                return true;
            }
        }
        return false;
    }

    private static boolean inYears(Map<String, String> book, StandInServer.Request request) {
        String year = book.get("pubdate").substring(0, 4);
        return (request.param("start_year").isEmpty() || year.compareTo(request.param("start_year")) >= 0)
                && (request.param("end_year").isEmpty() || year.compareTo(request.param("end_year")) <= 0);
    }

    /** filter: {"category":[{"name":..,"value":..}],"author":[..],"subject":[..],"lang":[..]}. */
    private static boolean inFilter(Map<String, String> book, String filter) {
        for (int i = 0; i < FILTERS.length; i++) {
            Matcher group = Pattern.compile("\"" + FILTERS[i] + "\"\\s*:\\s*\\[(.*?)]").matcher(filter);
            if (group.find() && !group.group(1).trim().isEmpty()
                    && !group.group(1).contains("\"value\":" + StandInServer.quote(book.get(FILTERS[i])))) {
                return false;
            }
        }
        return true;
    }

    /** The titles of the most borrowed books (current loans and borrow records). */
    private static StandInServer.Reply hotWords(StandInServer.Request request) throws IOException {
        Map<String, Integer> borrowed = new HashMap<String, Integer>();
        List<Map<String, String>> records = new ArrayList<Map<String, String>>(StandInServer.table("loans.tsv"));
        for (Map<String, String> row : StandInServer.table("library_history.tsv")) {
            if (row.get("logtype").equals("借书")) {
                records.add(row);
            }
        }
        for (Map<String, String> row : records) {
            borrowed.merge(copy(row.get("barcode")).get("bookrecno"), 1, Integer::sum);
        }
        List<Map<String, String>> books = StandInServer.table("library_books.tsv");
        books.sort(Comparator.comparingInt(book -> -borrowed.getOrDefault(book.get("bookrecno"), 0)));
        List<String> words = new ArrayList<String>();
        for (Map<String, String> book : books.subList(0, 6)) {
            words.add(StandInServer.quote(book.get("title")));
        }
        return data(array(words));
    }

    private static StandInServer.Reply bookDetail(StandInServer.Request request) throws IOException {
        Map<String, String> book = book(request.param("bookrecno"));
        if (book == null) {
            return code(70003, "没有这本书");
        }
        List<String> copies = new ArrayList<String>();
        for (Map<String, String> copy : holdings(book.get("bookrecno"))) {
            copies.add(object("location", copy.get("curlocal"), "callno", book.get("callno"), "barcode", copy.get("barcode"),
                    "status", copy.get("state")));
        }
        return data("{\"info\":" + bookJson(book, "doubanId", book.get("douban_id"), "summary", book.get("summary"))
                + ",\"holdings\":" + array(copies) + "}");
    }

    /** Short reviews of a book by its Douban id, 5 a page. */
    private static StandInServer.Reply comments(StandInServer.Request request) throws IOException {
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("library_comments.tsv")) {
            if (row.get("douban_id").equals(request.param("douban_id"))) {
                all.add(row);
            }
        }
        List<String> json = new ArrayList<String>();
        for (Map<String, String> row : StandInServer.page(all, request, COMMENTS_PAGE_SIZE)) {
            json.add(pick(row, "author", "content", "rating", "time"));
        }
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        return data("{\"comments\":" + array(json) + ",\"hasNext\":" + (all.size() > page * COMMENTS_PAGE_SIZE) + "}");
    }

    // ---------------------------------------------------------------- the old screens' /lib

    /** Loans, or with type=history the borrow and return records; 10 a page with the number of pages. */
    private static StandInServer.Reply oldMyBook(StandInServer.Request request, String cardno) throws IOException {
        boolean history = request.param("type").equals("history");
        List<Map<String, String>> rows = history ? history(cardno) : loans(cardno);
        List<String> books = new ArrayList<String>();
        for (Map<String, String> row : StandInServer.page(rows, request, PAGE_SIZE)) {
            books.add(history
                    ? object("option", row.get("logtype"), "title", row.get("title"), "num", row.get("bookrecno"),
                    "place", row.get("curlocal"), "time", row.get("regtime"), "author", row.get("author"), "callnos", row.get("callno"))
                    : object("title", row.get("title"), "place", row.get("curlocal"), "out_time", row.get("loandate"),
                    "back_time", row.get("returndate"), "num", row.get("bookrecno"), "barcode", row.get("barcode"),
                    "callnos", row.get("callno")));
        }
        return oldPage(books, rows.size());
    }

    private static StandInServer.Reply oldRenew(StandInServer.Request request, String cardno) throws IOException {
        return StandInServer.Reply.text(renew(cardno, request.param("barcode")) == null ? "OK" : "EXPIRED");
    }

    private static StandInServer.Reply oldLike(StandInServer.Request request, String cardno) throws IOException {
        return StandInServer.Reply.text(addFavourite(cardno, request.param("num")) != null ? "OK" : "WRONG");
    }

    private static StandInServer.Reply oldDislike(StandInServer.Request request, String cardno) throws IOException {
        return StandInServer.Reply.text(removeFavourite(cardno, 1, request.param("num")) ? "OK" : "WRONG");
    }

    private static StandInServer.Reply oldShelf(StandInServer.Request request, String cardno) throws IOException {
        List<String[]> favourites = favourites(cardno);
        List<String> books = new ArrayList<String>();
        for (String[] favourite : StandInServer.page(favourites, request, PAGE_SIZE)) {
            Map<String, String> book = book(favourite[1]);
            books.add(object("title", book.get("title"), "num", favourite[1], "publisher", book.get("publisher"),
                    "author", book.get("author"), "callnos", book.get("callno")));
        }
        return oldPage(books, favourites.size());
    }

    private static StandInServer.Reply oldSearch(StandInServer.Request request) throws IOException {
        List<Map<String, String>> found = find(request.param("q"), 0);
        List<String> books = new ArrayList<String>();
        for (Map<String, String> book : StandInServer.page(found, request, PAGE_SIZE)) {
            books.add(object("name", book.get("title"), "publisher", book.get("publisher"), "callnos", book.get("callno"),
                    "author", book.get("author"), "id", book.get("bookrecno"), "isbn", book.get("isbn")));
        }
        return oldPage(books, found.size());
    }

    /** The catalogue record in the OPAC's field names: 题名 "title/author著,", 出版发行, ISBN. */
    private static StandInServer.Reply oldBookInfo(StandInServer.Request request) throws IOException {
        Map<String, String> book = book(request.param("id"));
        if (book == null) {
            return StandInServer.Reply.text("NULL");
        }
        return StandInServer.Reply.json(object("题名", book.get("title") + "/" + book.get("author") + "著,",
                "出版发行", "出版社：" + book.get("publisher") + "出版日期：" + book.get("pubdate"), "ISBN", book.get("isbn")));
    }

    /** The copies with state and branch as codes, and the maps from code to name. */
    private static StandInServer.Reply oldHolding(StandInServer.Request request) throws IOException {
        Map<String, String> book = book(request.param("id"));
        if (book == null) {
            return StandInServer.Reply.text("NULL");
        }
        List<String> list = new ArrayList<String>();
        List<String> states = new ArrayList<String>();
        Map<String, String> branches = new LinkedHashMap<String, String>();
        for (Map<String, String> copy : holdings(book.get("bookrecno"))) {
            if (!states.contains(copy.get("state"))) {
                states.add(copy.get("state"));
            }
            branches.put(copy.get("libcode"), copy.get("curlocal"));
            list.add(object("state", String.valueOf(states.indexOf(copy.get("state"))), "curlocal", copy.get("libcode"),
                    "callno", book.get("callno")));
        }
        List<String> stateMap = new ArrayList<String>();
        for (int i = 0; i < states.size(); i++) {
            stateMap.add(StandInServer.quote(String.valueOf(i)) + ":" + object("stateName", states.get(i)));
        }
        List<String> localMap = new ArrayList<String>();
        for (Map.Entry<String, String> branch : branches.entrySet()) {
            localMap.add(StandInServer.quote(branch.getKey()) + ":" + StandInServer.quote(branch.getValue()));
        }
        return StandInServer.Reply.json("{\"holdingList\":" + array(list) + ",\"holdStateMap\":{" + String.join(",", stateMap)
                + "},\"localMap\":{" + String.join(",", localMap) + "}}");
    }

    /** {"books":[..],"page":number of pages}, or NULL when the page is empty. */
    private static StandInServer.Reply oldPage(List<String> books, int total) {
        if (books.isEmpty()) {
            return StandInServer.Reply.text("NULL");
        }
        return StandInServer.Reply.json("{\"books\":" + array(books) + ",\"page\":" + ((total + PAGE_SIZE - 1) / PAGE_SIZE) + "}");
    }

    // ---------------------------------------------------------------- replies

    private static StandInServer.Reply refused(String refusal) {
        return StandInServer.ok(StandInServer.failure(refusal));
    }

    private static StandInServer.Reply code(int code, String message) {
        return StandInServer.Reply.json("{\"code\":" + code + ",\"message\":" + StandInServer.quote(message) + "}");
    }

    private static StandInServer.Reply data(String json) {
        return StandInServer.Reply.json("{\"code\":0,\"message\":\"\",\"data\":" + json + "}");
    }

    /** A JSON object of string members, given as name, value, name, value... */
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(StandInServer.quote(pairs[i])).append(':').append(StandInServer.quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    /** A JSON object of some of a row's columns. */
    private static String pick(Map<String, String> row, String... keys) {
        String[] pairs = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            pairs[2 * i] = keys[i];
            pairs[2 * i + 1] = row.get(keys[i]);
        }
        return object(pairs);
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }
}
