/*
 * Shows one note with its author, time, content, avatar and like/dislike counts, and lets the user
 * vote on it. launch turns the note into text with toString and stores it as an intent extra.
 * onCreate parses that text back as a JSONObject and closes the screen if parsing fails. findViews
 * binds the views and builds the image options, then refreshView fills them in. Each successful
 * vote updates the note's local vote state on the UI thread and calls refreshView again.
 */
package com.torberia.schedule.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.note.model.Note;
import com.torberia.schedule.note.utils.NoteApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailActivity extends BaseActivity {
    private TextView usernameView,contentView,timeView,likeCountView,dislikeCountView;
    private ImageView avatarView,dislikeIcon,likeIcon;
    /**
     * Built once in findViews through initImageOptions, then passed along with each avatar URL in
     * refreshView.
     */
    DisplayImageOptions imageOptions;
    private LinearLayout likeContainer,dislikeContainer;
    /**
     * Set once in onCreate from the intent. Vote callbacks change its vote state in place, and
     * refreshView reads it back.
     */
    private Note note;



    /**
     * The note travels as its toString text, so that text must be JSON the Note(JSONObject)
     * constructor accepts.
     */
    public static Intent launch(Context context,Note note){
        Intent i = new Intent(context,NoteDetailActivity.class);
        i.putExtra("note",note.toString());
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tints the back arrow white; this step is skipped when the toolbar has no navigation
        // icon.
        if(toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(
                    0xffffffff, PorterDuff.Mode.SRC_ATOP);
        }
        try {
            // A parse failure shows a toast and finishes the activity. The return keeps findViews
            // and refreshView from running with a null note.
            note = new Note(new JSONObject(getIntent().getStringExtra("note")));
        }catch (JSONException e){
            Toast.makeText(this,"程序有误",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // findViews must come first because it assigns every view field and imageOptions, which
        // refreshView reads.
        findViews();
        refreshView();
    }

    /**
     * Runs once on create and again after every successful vote. Each call rewrites all texts and
     * icons and replaces both click listeners, so listeners do not pile up.
     */
    private void refreshView(){
        usernameView.setText(note.getAuthor().getUsername());
        timeView.setText(note.getTimeText(this));
        contentView.setText(note.getContent());
        likeCountView.setText(""+note.getVotes().getLikeCount());
        dislikeCountView.setText(""+note.getVotes().getDislikeCount());
        likeIcon.setImageResource(note.getVotes().isLiked()?R.drawable.note_item_favor:R.drawable.note_item_favor_unselect);
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voter is identified by the card number from StuInfoStore, and true marks a
                // like. The local count changes only after NoteApi reports success, not when the
                // button is tapped.
                NoteApi.vote(note.getId(), new StuInfoStore(NoteDetailActivity.this).getStuInfo().getCardno(), true, new NoteApi.NoteFetchCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Results come back through runOnUiThread, so the note and the views are
                        // only changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                note.getVotes().like();
                                refreshView();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NoteDetailActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        dislikeIcon.setImageResource(note.getVotes().isDisliked()?R.drawable.note_item_dislike:R.drawable.note_item_dislike_unselect);
        dislikeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the like button, with false as the flag; on success it updates the
                // local dislike state instead.
                NoteApi.vote(note.getId(), new StuInfoStore(NoteDetailActivity.this).getStuInfo().getCardno(), false, new NoteApi.NoteFetchCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                note.getVotes().dislike();
                                refreshView();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NoteDetailActivity.this,message,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        String url = note.getAuthor().getAvatarUrl();
        // An empty avatar URL falls back to the default drawable. Otherwise the URL, avatarView
        // and imageOptions are handed to ImageLoader's displayImage.
        if(!url.equals("")) {
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(avatarView), imageOptions);
        }else{
            avatarView.setImageResource(R.drawable.note_avatar_default);
        }
    }

    private void findViews(){
        usernameView = findViewById(R.id.note_detail_username);
        contentView = findViewById(R.id.note_detail_content);
        timeView = findViewById(R.id.note_detail_time);
        avatarView = findViewById(R.id.note_detail_avatar);
        likeCountView = findViewById(R.id.note_detail_like_num);
        dislikeCountView = findViewById(R.id.note_detail_dislike_num);
        dislikeIcon = findViewById(R.id.note_detail_dislike_iv);
        likeIcon = findViewById(R.id.note_detail_like_iv);
        likeContainer = findViewById(R.id.note_detail_like_container);
        dislikeContainer = findViewById(R.id.note_detail_dislike_container);
        initImageOptions();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled, and it closes the screen. True is returned for
        // every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void initImageOptions(){
        // The default avatar drawable is supplied to two of the builder's settings, alongside the
        // other flags.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.note_avatar_default)
                .showImageOnFail(R.drawable.note_avatar_default)
                .build();

    }
}
