package com.torberia.library.v2.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.library.a.RenewResult;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.v2.model.BookComment;
import com.torberia.library.v2.model.BookDetail;
import com.torberia.library.v2.model.BookHoldings;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版图书详情页的接口。请求在新线程中进行，回调在主线程。
 * 详情：library/book_detail?token=&bookrecno= 返回 {"code":0,"data":{"info":{...},"holdings":[...]}}
 * 短评：library/douban_comments?token=&douban_id=&page= 返回 {"code":0,"data":{"comments":[...],"hasNext":true}}
 * 收藏与取消收藏沿用 LibConnect.addLike / cancelLike（lib/add_fav、lib/cancel_fav）
 */
public class LibraryApi {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onSuccess(@NonNull T result);

        void onError(String errMsg);
    }

    public interface PageCallback<T, E> {
        void onSuccess(T result, E extra);

        void onError(String errMsg);
    }

    public static void loadBookDetail(Context context, final String bookRecno, final BookDetail.BasicInfo basicInfo,
                                      final Callback<BookDetail> callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject data = fetch("book_detail", "bookrecno=" + bookRecno);
                    JSONObject info = data.optJSONObject("info");
                    final BookDetail detail = new BookDetail(
                            info == null ? basicInfo : BookDetail.parseBasicInfo(bookRecno, info.toString()),
                            new BookHoldings(data.optJSONArray("holdings")));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(detail);
                        }
                    });
                } catch (Exception e) {
                    postError(callback, e.getMessage());
                }
            }
        }.start();
    }

    public static void fetchComments(Context context, final String doubanId, final int page,
                                     final PageCallback<List<BookComment>, Boolean> callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject data = fetch("douban_comments", "douban_id=" + doubanId + "&page=" + page);
                    JSONArray array = data.getJSONArray("comments");
                    final List<BookComment> comments = new ArrayList<BookComment>();
                    for (int i = 0; i < array.length(); i++) {
                        comments.add(new BookComment(array.getJSONObject(i)));
                    }
                    final boolean hasNext = data.optBoolean("hasNext");
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(comments, hasNext);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 成功时回调收藏记录的 id（String）
     */
    public static void addFavorite(Context context, final BookDetail.BasicInfo info, final Callback callback) {
        final StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
        new Thread() {
            @Override
            public void run() {
                final RenewResult result = LibConnect.addLike(stuInfo.getCardno(), stuInfo.getLibPwd(), info);
                if (result != null && result.renewed) {
                    MAIN.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onSuccess(result.renewId);
                        }
                    });
                } else {
                    postError(callback, result == null ? "网络错误" : result.msg);
                }
            }
        }.start();
    }

    public static void removeFavorite(Context context, final String favoriteId, final Callback<Void> callback) {
        final StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
        new Thread() {
            @Override
            public void run() {
                final RenewResult result = LibConnect.cancelLike(favoriteId, stuInfo.getCardno(), stuInfo.getLibPwd());
                if (result != null && result.renewed) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(null);
                        }
                    });
                } else {
                    postError(callback, result == null ? "网络错误" : result.msg);
                }
            }
        }.start();
    }

    /**
     * @return 回复中的 data；code 不为 0 或无法连接时抛出异常，异常信息即提示文字
     */
    private static JSONObject fetch(String action, String params) throws JSONException {
        String json = new ApiRequest("library", action,
                "token=" + RequestFactory.create(null, null, null) + "&" + params).request(false);
        if (json == null) throw new JSONException("网络错误");
        JSONObject reply = new JSONObject(json);
        if (reply.getInt("code") != 0) throw new JSONException(reply.optString("message", "获取失败"));
        return reply.getJSONObject("data");
    }

    private static void postError(final Callback callback, final String errMsg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errMsg);
            }
        });
    }
}
