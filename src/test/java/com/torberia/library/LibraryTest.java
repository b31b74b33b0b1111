package com.torberia.library;

import static com.torberia.Await.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.library.search.AdvSearchActivity;
import com.torberia.library.search.AdvSearchFilterActivity;
import com.torberia.library.shelf.ShelfHomeActivity;
import com.torberia.library.shelf.views.LibraryView;
import com.torberia.library.utils.LibraryCache;
import com.torberia.library.v2.Lib2DetailActivity;
import com.torberia.main.BusSquare;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The library screens of a student against the stand-in (stubs/server/data/library_*.tsv and loans.tsv). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        login("217801", "lib1111");
    }

    /** Stores the logged-in student of a card number with this library password. */
    private void login(String cardno, String libPwd) throws Exception {
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"" + cardno
                + "\",\"name\":\"张晓明\"}"), StuInfo.MODE_WEB);
        student.setLibPwd(libPwd);
        new StuInfoStore(app).saveStuInfo(student);
    }


    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The values of one key in the rows of a list (header and footer rows left out). */
    private static List<String> column(ListView list, String key) {
        List<String> values = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof Map && ((Map<?, ?>) row).get(key) != null) {
                values.add(String.valueOf(((Map<?, ?>) row).get(key)));
            }
        }
        return values;
    }

    private static ListView tab(LibraryHomeActivity hub, int index) {
        ((ViewPager) hub.findViewById(R.id.library_home_pager)).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        View page = hub.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> index == 0 ? fragment instanceof LoaningFragment
                        : index == 1 ? fragment instanceof LibraryLikeFragment : fragment instanceof LoanedHistoryFragment)
                .findFirst().get().getView();
        return (ListView) page.findViewById(android.R.id.list);
    }

    private static String emptyText(ListView list) {
        return ((TextView) list.getEmptyView()).getText().toString();
    }

    /** Taps the row of a list that shows this title. */
    private static void clickTitle(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map && title.equals(((Map<?, ?>) row).get("title"))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theHubsThreeTabsListTheReadersLoansFavouritesAndReturnedBooks() throws Exception {
        LibraryHomeActivity hub = Robolectric.buildActivity(LibraryHomeActivity.class).setup().get();
        ListView loans = tab(hub, 0);
        await(() -> column(loans, "title").size() == 3);
        // one header row per branch, each followed by its books
        assertEquals(5, loans.getAdapter().getCount());
        assertTrue(column(loans, "category").containsAll(Arrays.asList("马区中文书库", "南湖分馆")));

        ListView favourites = tab(hub, 1);
        await(() -> column(favourites, "title").size() == 2);
        assertEquals(Arrays.asList("计算机网络", "高等数学"), column(favourites, "title"));

        // history: the returned books of the newest 10 records, then of the next page, then no more
        ListView history = tab(hub, 2);
        TextView more = (TextView) history.findViewById(R.id.load_more_text);
        await(() -> column(history, "title").size() == 4 && more.isClickable());
        assertEquals("计算机网络", column(history, "title").get(0));
        more.performClick();
        await(() -> column(history, "title").size() == 7);
        assertEquals("C程序设计", column(history, "title").get(6));
        more.performClick();
        await(() -> more.getText().toString().equals("没了"));
    }

    @Test
    public void aLoanRenewsOnceAndThenOffersNoSecondRenewal() throws Exception {
        login("217803", "lib3333");
        LibraryHomeActivity hub = Robolectric.buildActivity(LibraryHomeActivity.class).setup().get();
        ListView loans = tab(hub, 0);
        await(() -> column(loans, "title").size() == 2);
        clickTitle(loans, "数据库系统概念");
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        View renew = detail.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("续借此书", ((TextView) renew).getText().toString());
        renew.performClick();
        await(() -> toasted("续借成功,正在刷新借阅列表"));
        await(() -> column(loans, "loancount").contains("1"));

        // the renewed book's dialog offers no renewal any more
        clickTitle(loans, "数据库系统概念");
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lib_loaning_dialog_extra).getVisibility());
    }

    @Test
    public void loansCachedBeforeTheBooksWentBackGoWhenTheServerListsNone() throws Exception {
        login("217804", "lib4444");   // 赵明远 has nothing on loan
        LibraryCache cache = new LibraryCache(app);
        cache.setLoaning("[{\"author\":\"Thomas H. Cormen\",\"callno\":\"TP301.6/C81\",\"loandate\":\"2026-11-25\","
                + "\"returndate\":\"2026-12-25\",\"curlocal\":\"马区中文书库\",\"title\":\"算法导论\",\"loancount\":\"0\",\"barcode\":\"B0012345\"}]");
        ListView loans = tab(Robolectric.buildActivity(LibraryHomeActivity.class).setup().get(), 0);
        await(() -> cache.getLoaning() == null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, column(loans, "title").size());
    }

    @Test
    public void aWrongLibraryPasswordAsksAgainAndTheRightOneLoadsTheLoans() throws Exception {
        login("217801", "wrong");
        LibraryHomeActivity hub = Robolectric.buildActivity(LibraryHomeActivity.class).setup().get();
        ListView loans = tab(hub, 0);
        String asks = app.getString(R.string.lib_psw_error);
        await(() -> emptyText(loans).equals(asks));
        loans.getEmptyView().performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) first.findViewById(R.id.lib_dialog_psw)).setText("lib2222");
        ((TextView) loans.getEmptyView()).setText("");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> emptyText(loans).equals(asks));

        loans.getEmptyView().performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());
        ((EditText) second.findViewById(R.id.lib_dialog_psw)).setText("lib1111");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> column(loans, "title").size() == 3);
        assertEquals("lib1111", new StuInfoStore(app).getStuInfo().getLibPwd());
    }

    @Test
    public void theHistoryTabWithNoStoredPasswordAsksForIt() throws Exception {
        login("217801", "");
        ListView history = tab(Robolectric.buildActivity(LibraryHomeActivity.class).setup().get(), 2);
        await(() -> emptyText(history).equals(app.getString(R.string.lib_psw_error)));
        history.getEmptyView().performClick();
        AlertDialog asks = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) asks.findViewById(R.id.lib_dialog_psw)).setText("lib1111");
        asks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> column(history, "title").size() == 4);
    }

    /** The catalogue search as the hub's menu opens it. */
    private LibrarySearchActivity search(LibraryHomeActivity hub, String keyword) {
        shadowOf(hub).clickMenuItem(R.id.library_search_view);
        LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ((SearchView) search.findViewById(R.id.library_search_view)).setQuery(keyword, true);
        return search;
    }

    @Test
    public void aSearchFromALoansLinkThenByKeywordListsTenMatchingBooksAPageUntilNoneAreLeft() throws Exception {
        LibraryHomeActivity hub = Robolectric.buildActivity(LibraryHomeActivity.class).setup().get();
        ListView loans = tab(hub, 0);
        await(() -> column(loans, "title").size() == 3);
        clickTitle(loans, "算法导论");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lib_loaning_dialog_renew).performClick();
        LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView results = (ListView) search.findViewById(R.id.lib_search_list);
        await(() -> column(results, "title").equals(Arrays.asList("算法导论")));

        ((SearchView) search.findViewById(R.id.library_search_view)).setQuery("程序设计", true);
        await(() -> column(results, "title").size() == 10);
        assertEquals("C程序设计", column(results, "title").get(0));
        TextView more = (TextView) results.findViewById(R.id.load_more_text);
        more.performClick();
        // the last match has the keyword as its subject
        await(() -> column(results, "title").size() == 13);
        assertEquals("Structure and Interpretation of Computer Programs", column(results, "title").get(12));
        more.performClick();
        await(() -> more.getText().toString().equals("没了"));
    }

    /** Confirms the detail's favourite action (its dialog) and waits for the toast. */
    private static void favouriteAction(LibraryDetailActivity detail, String toast) throws InterruptedException {
        shadowOf(detail).clickMenuItem(R.id.action_lib_like);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> toasted(toast));
    }

    @Test
    public void aFavouriteAddedFromTheDetailShowsInTheFavouritesTabUntilRemoved() throws Exception {
        login("217802", "lib2222");
        ActivityController<LibraryHomeActivity> hubController =
                Robolectric.buildActivity(LibraryHomeActivity.class).setup();
        LibraryHomeActivity hub = hubController.get();
        ListView favourites = tab(hub, 1);
        await(() -> column(favourites, "title").equals(Arrays.asList("材料科学基础")));

        LibrarySearchActivity search = search(hub, "C程序设计");
        ListView results = (ListView) search.findViewById(R.id.lib_search_list);
        await(() -> column(results, "title").size() == 1);
        clickTitle(results, "C程序设计");
        LibraryDetailActivity detail = Robolectric.buildActivity(LibraryDetailActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView holdings = (ListView) detail.findViewById(R.id.lib_detail_holding);
        await(() -> column(holdings, "curlocal").size() == 2
                && ((ImageView) detail.findViewById(R.id.lib_detail_cover)).getDrawable() != null);
        assertEquals(Arrays.asList("在架", "在架"), column(holdings, "state"));
        favouriteAction(detail, "收藏成功");

        hubController.pause().resume();
        await(() -> column(favourites, "title").equals(Arrays.asList("材料科学基础", "C程序设计")));
        clickTitle(favourites, "C程序设计");
        LibraryDetailActivity liked = Robolectric.buildActivity(LibraryDetailActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        favouriteAction(liked, "取消收藏成功");
        hubController.pause().resume();
        await(() -> column(favourites, "title").equals(Arrays.asList("材料科学基础")));
    }

    /** The view under a tag container that shows this text, or null. */
    private static View tag(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tag(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAdvancedSearchFilterNarrowsTheResultsAndAResultShowsHoldingsAndReviews() throws Exception {
        // a loan's call-number link opens it by call number (type 6); then a keyword in any field
        AdvSearchActivity adv = Robolectric.buildActivity(AdvSearchActivity.class,
                AdvSearchActivity.launch(app, 6, "TP301.6/C81")).setup().get();
        TextView count = (TextView) adv.findViewById(R.id.adv_search_result_count);
        await(() -> count.getText().toString().equals("从1本书中筛选"));
        ((EditText) adv.findViewById(R.id.adv_search_keyword_edt)).setText("程序设计");
        ((Spinner) adv.findViewById(R.id.adv_search_spinner)).setSelection(0);
        await(() -> count.getText().toString().equals("从13本书中筛选"));
        // by title, descending at first; the sort icon turns it ascending
        RecyclerView results = (RecyclerView) adv.findViewById(R.id.adv_search_recycler_view);
        ((Spinner) adv.findViewById(R.id.adv_search_sort_spinner)).setSelection(2);
        await(() -> firstTitle(results).equals("面向对象程序设计"));
        adv.findViewById(R.id.adv_search_sort_type).performClick();
        await(() -> firstTitle(results).equals("Android应用程序设计"));
        adv.findViewById(R.id.adv_search_filter_entry1).performClick();
        IntentForResult filterIntent = shadowOf(adv).getNextStartedActivityForResult();
        AdvSearchFilterActivity filter = Robolectric.buildActivity(AdvSearchFilterActivity.class, filterIntent.intent).setup().get();
        View languages = filter.findViewById(R.id.adv_search_filter_lang_container);
        tag(languages, "英文").performClick();
        shadowOf(adv).receiveResult(filterIntent.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        await(() -> count.getText().toString().equals("从1本书中筛选"));

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Lib2DetailActivity detail = Robolectric.buildActivity(Lib2DetailActivity.class, shadowOf(adv).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.libv2_detail_recycler_view);
        // the book, its one copy and its two short reviews
        await(() -> rows.getAdapter().getItemCount() == 4);
    }

    private static String firstTitle(RecyclerView results) {
        RecyclerView.ViewHolder first = results.findViewHolderForAdapterPosition(0);
        View title = first == null ? null : first.itemView.findViewById(R.id.adv_search_result_title);
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    @Test
    public void theShelfMapMarksTheShelfOfACallNumberAndTurnsWithTheCompass() throws Exception {
        ActivityController<ShelfHomeActivity> controller = Robolectric.buildActivity(ShelfHomeActivity.class,
                ShelfHomeActivity.launch(app, "算法导论", "TP301.6/C81", false)).create();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        ShelfHomeActivity shelf = controller.start().postCreate(null).resume().visible().get();

        assertEquals("TP301.6/C81  七楼东区54排", ((TextView) shelf.findViewById(R.id.library_shelf_bookno)).getText().toString());
        LibraryView map = (LibraryView) shelf.findViewById(R.id.library_shelf_library_view);
        assertEquals(7, map.getFloor());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{20, 0, -40}).build());
        // the compass reads 270°, turned by the building's 14° offset
        assertEquals(-256f, map.getRotation(), 0.5f);
    }

    @Test
    public void theOldLibraryRefusesAWrongPasswordThenListsTheReadersLoans() throws Exception {
        BusSquare oldHome = Robolectric.buildActivity(BusSquare.class).setup().get();
        oldHome.findViewById(R.id.library_btn).performClick();
        Library_main_activity main = Robolectric.buildActivity(Library_main_activity.class,
                shadowOf(oldHome).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.loaning_img).performClick();
        LibLogin login = Robolectric.buildActivity(LibLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (String password : new String[]{"lib2222", "lib1111"}) {
            ((EditText) login.findViewById(R.id.Jwc_username)).setText("217801");
            ((EditText) login.findViewById(R.id.Jwc_password)).setText(password);
            login.findViewById(R.id.Jwc_loginButton).performClick();
            await(() -> toasted(password.equals("lib2222") ? "账号或密码错误" : "登录成功！"));
        }
        Library_main_activity loggedIn = Robolectric.buildActivity(Library_main_activity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        loggedIn.findViewById(R.id.loaning_img).performClick();
        LibLoaning loaning = Robolectric.buildActivity(LibLoaning.class, shadowOf(loggedIn).getNextStartedActivity()).setup().get();
        ListView list = (ListView) loaning.findViewById(R.id.nosearch);
        await(() -> column(list, "title").size() == 3);
        assertEquals("没了-.-", ((TextView) list.findViewById(R.id.pulldown_footer_text)).getText().toString());

        loggedIn.findViewById(R.id.loaned_img).performClick();   // the history: a second tap while a page loads
        LibLoaned loaned = Robolectric.buildActivity(LibLoaned.class, shadowOf(loggedIn).getNextStartedActivity()).setup().get();
        ListView records = (ListView) loaned.findViewById(R.id.nosearch);
        TextView more = (TextView) records.findViewById(R.id.pulldown_footer_text);
        await(() -> "点击获取更多".equals(more.getText().toString()));
        more.performClick();
        more.performClick();
        await(() -> "没了-.-".equals(more.getText().toString()));
        Thread.sleep(500);   // time for a second fetch of the page to come back
        ShadowLooper.idleMainLooper();
        assertEquals(10, column(records, "title").size());   // each borrowing once
    }
}
