package com.torberia.schedule.note.model;

import android.content.Context;
import android.text.format.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程下的一条笔记：{"id","content","time"（发布时间，秒）,
 * "author":{"username","avatar"},"votes":{"like","dislike","liked","disliked"}}
 */
public class Note {
    private String id;
    private String content;
    private long time;
    private Author author;
    private Votes votes;

    public Note(JSONObject object) throws JSONException {
        id = object.getString("id");
        content = object.getString("content");
        time = object.optLong("time");
        JSONObject authorJson = object.getJSONObject("author");
        author = new Author(authorJson.optString("username"), authorJson.optString("avatar"));
        JSONObject votesJson = object.optJSONObject("votes");
        votes = votesJson == null ? new Votes(0, 0, false, false)
                : new Votes(votesJson.optInt("like"), votesJson.optInt("dislike"),
                votesJson.optBoolean("liked"), votesJson.optBoolean("disliked"));
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Author getAuthor() {
        return author;
    }

    public Votes getVotes() {
        return votes;
    }

    /**
     * 发布时间，如 "12月18日 12:40"
     */
    public String getTimeText(Context context) {
        return DateUtils.formatDateTime(context, time * 1000,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * 原样的 JSON 文本，可用 Note(new JSONObject(text)) 取回
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("content", content);
            object.put("time", time);
            object.put("author", new JSONObject().put("username", author.username).put("avatar", author.avatarUrl));
            object.put("votes", new JSONObject().put("like", votes.likeCount).put("dislike", votes.dislikeCount)
                    .put("liked", votes.liked).put("disliked", votes.disliked));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static class Author {
        private final String username;
        private final String avatarUrl;

        Author(String username, String avatarUrl) {
            this.username = username;
            this.avatarUrl = avatarUrl;
        }

        public String getUsername() {
            return username;
        }

        /** 头像地址，没有头像时为空串 */
        public String getAvatarUrl() {
            return avatarUrl;
        }
    }

    /**
     * 赞与踩：一人只能二选一，再点同一个不变
     */
    public static class Votes {
        private int likeCount;
        private int dislikeCount;
        private boolean liked;
        private boolean disliked;

        Votes(int likeCount, int dislikeCount, boolean liked, boolean disliked) {
            this.likeCount = likeCount;
            this.dislikeCount = dislikeCount;
            this.liked = liked;
            this.disliked = disliked;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getDislikeCount() {
            return dislikeCount;
        }

        public boolean isLiked() {
            return liked;
        }

        public boolean isDisliked() {
            return disliked;
        }

        public void like() {
            if (liked) return;
            if (disliked) {
                disliked = false;
                dislikeCount--;
            }
            liked = true;
            likeCount++;
        }

        public void dislike() {
            if (disliked) return;
            if (liked) {
                liked = false;
                likeCount--;
            }
            disliked = true;
            dislikeCount++;
        }
    }
}
