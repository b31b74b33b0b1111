/*
 * Builds the home-screen library card, which shows the loan count and a book title with its days
 * left. The constructor reads the card number and library password from the stored student info
 * and draws the cached loans through showLoans; onDismiss, when a password exists, starts
 * LibraryLoadTask to fetch loans in the background, and its result updates or clears LibraryCache
 * before showLoans redraws from the cache.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.library.a.CurrentLoanList;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.utils.LibraryCache;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryCard implements ClickCallback {
    public BusCard cardView;
    private TextView noticeView;
    private TextView bookView;
    private TextView loanView;
    private View.OnClickListener clickListener;

    private String cardNo;
    private String libPwd;
    private Context context;
    private LibraryCache libraryCache;

    public LibraryCard(Context context, LayoutInflater layoutInflater, View.OnClickListener clickListener) {
        cardView = (BusCard) layoutInflater.inflate(R.layout.card_library, null);
        this.clickListener = clickListener;
        // Type code '4', distinct from the other cards in this package.
        cardView.cardType = '4';

        this.context = context;
        cardView.setOnClickListener(this.clickListener);
        noticeView = (TextView) cardView.findViewById(R.id.card_library_notice);
        bookView = (TextView) cardView.findViewById(R.id.card_library_book);
        loanView = (TextView) cardView.findViewById(R.id.card_library_loan);
        libraryCache = new LibraryCache(this.context);
        StuInfo stuInfo = new StuInfoStore(this.context).getStuInfo();
        cardNo = stuInfo.getCardno();
        libPwd = stuInfo.getLibPwd();
        showLoans();

    }

    @Override
    public void onDismiss() {
        // An empty password means the user has not logged in to the library, so no request is made
        // and the card asks them to log in.
        if (libPwd.length() != 0 ) {
            new LibraryLoadTask().execute(cardNo, libPwd);
        } else {
            bookView.setText("");
            noticeView.setText("登录了图书馆再看吧");
            loanView.setText("");
        }

    }

    @Override
    public void onViewClick(View view) {

    }

    private void showLoans() {
        if (libPwd.length() == 0) {
            bookView.setText("");
            noticeView.setText("你还没登录图书馆呢");
            loanView.setText("点击进入图书馆登录");
        } else {
            // 读取缓存的借阅信息
            CurrentLoanList loans = libraryCache.getLoaning();
            if (loans == null) {
                noticeView.setText("没有将要过期的书");
                bookView.setText("");
                loanView.setText("当前并没有在图书馆借书");
            } else {
                int loaningCount = loans.size();
                loanView.setText(String.format("共借入%d本书", loaningCount));
                // The summary supplies a book title and its days left; if either field is missing,
                // leftDays stays 0 and title stays empty, which shows as due today.
                JSONObject summary = LibraryCache.buildLoaningSummary(loans);
                int leftDays = 0;
                String title = "";
                try {
                    leftDays = summary.getInt("left");
                    title = summary.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bookView.setText(String.format("《%s》", title));

                // For example, 3 gives a three-days-left notice, 0 a due-today notice and -2 an
                // overdue notice.
                if (leftDays > 0) {
                    noticeView.setText(String.format("%d天后过期：", leftDays));
                } else if (leftDays == 0) {
                    noticeView.setText("今天将过期→_→");
                } else {
                    noticeView.setText("有书已经过期,请尽快归还");
                }
            }
        }
    }

    private class LibraryLoadTask extends AsyncTask<String, Integer, CurrentLoanList> {

        /**
         * Runs on the main thread once fetch finishes, so handleResult may update views and the
         * cache directly.
         */
        @Override
        protected void onPostExecute(CurrentLoanList ret) {
            handleResult(ret);

        }

        /**
         * Called from doInBackground, so the network request runs off the main thread; arg holds
         * the card number then the password, in that order.
         */
        protected CurrentLoanList fetch(String... arg){
            return LibConnect.getLoaning(arg[0], arg[1]);
        }

        protected void handleResult(CurrentLoanList ret) {
            // A message of "ok" is cached and "empty data" clears the cache; any other result
            // leaves the old cache and shows a failure dialog.
            if (ret.getMsg().equals("ok")) {
                // 获取成功
                libraryCache.setLoaning(ret.rawJson);
                showLoans();
            } else if (ret.getMsg().equals("empty data")) {
                libraryCache.clearLoaning();
                showLoans();
            } else {
                DialogUtils.showShortToast(context, "获取借阅信息失败");
            }

        }

        @Override
        protected CurrentLoanList doInBackground(String... params) {
            return fetch(params);
        }
    }
}
