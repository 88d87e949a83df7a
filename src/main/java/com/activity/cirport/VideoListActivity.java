/*
 * Shows the account's videos in a list filled page by page through FireUtil.queryVideos, using
 * lastDocument as the cursor and 200 videos per page. Scrolling to the last row loads the next
 * page, guarded by loading and hasMore. Tapping a row fetches a playback link and opens
 * VideoPlayerActivity. Choosing OK in the long-press menu deletes that video on the server and
 * then from the list. The videos list is shared with the adapter, and each addition or removal is
 * followed by refreshVideoList.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.adapter.VideoListAdapter;
import app.model.AccountInfo;
import app.model.FireUtil;
import app.model.LinkChecker;
import app.model.Video;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private Button toolbarLeftButton;
    private Button addButton;
    private VideoListAdapter videoAdapter;
    private AlertDialog.Builder confirmDialogBuilder;

    /**
     * Read once, when the activity is constructed, from the app's session; deleteVideo and
     * fetchPlaybackUrl use its settings, while loadNextPage reads the session again on each call.
     */
    private AccountInfo accountInfo = CirportApplication.getInstance().session.info;

    /**
     * Becomes false once a page returns fewer than 200 videos, which stops further
     * scroll-triggered loads.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a query is sent until its callback runs, so scrolling cannot start a
     * second query for the same cursor.
     */
    private boolean loading = false;
    /**
     * Firestore cursor after which the next page starts; null means the first page.
     */
    private DocumentSnapshot lastDocument = null;
    private ArrayList<Video> videos = new ArrayList<>();
    /**
     * Row tapped last; openPlayer reads the video at this index once the link arrives.
     */
    private int selectedPosition = -1;

    // Loads the next page once the end of the list is visible
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loading) return;
            if (!hasMore) {
                return;
            }
            if (totalItemCount == 0) return;
            // Fires only when the last row is visible: with 200 rows, a firstVisibleItem of 190
            // and 10 visible rows make 200 and load the next page, while 189 plus 10 make 199 and
            // do not. An empty list never triggers a load.
            if (totalItemCount != firstVisibleItem + visibleItemCount) {
                return;
            }
            loadNextPage();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Deletes the video at the context-menu position, identified by its text field, and removes it
     * locally only if the reply has a url. The presenter is attached after the request is sent and
     * detached in the callback. The position must still point at the same row when the reply
     * arrives.
     */
    private void deleteVideo(final int position) {
        FireUtil.JsonCallback callback = new FireUtil.JsonCallback() {
            @Override
            public void onResult(JsonObject json, Exception e) {
                detachPresenter();
                if (e != null || !json.has("url")) {
                    showDeleteError();
                    return;
                }
                json.get("url").getAsString();
                videos.remove(position);

                refreshVideoList();
            }
        };
        FireUtil.deleteTeamVideo(accountInfo.settings, videos.get(position).text, callback);
        attachPresenter();
    }

    private void loadNextPage() {
        AccountInfo accountInfo = CirportApplication.getInstance().session.info;
        FireUtil.VideosCallback callback = new FireUtil.VideosCallback() {
            @Override
            public void onResult(List<Video> page, DocumentSnapshot lastDoc, Exception e) {
                detachPresenter();
                // loading is cleared on error too, so the next scroll retries with the unchanged
                // cursor.
                loading = false;
                if (e == null) {
                    // A full page means more videos may follow
                    if (page.size() == 200) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    // Pages are appended, so earlier rows keep their positions.
                    for (Video video: page) {
                        videos.add(video);
                    }

                    lastDocument = lastDoc;
                }
                // The adapter gets the list and the view is refreshed even when the query failed,
                // which then only redraws the current rows.
                videoAdapter.setVideos(videos);
                refreshVideoList();
            }
        };
        FireUtil.queryVideos(accountInfo.type, accountInfo.name,
                lastDocument, 200, callback);
        loading = true;
        attachPresenter();
    }

    private void refreshVideoList() {
        videoAdapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * Fetches a playback link for the tapped video. A reply with an error or without a url shows
     * the play error dialog; otherwise the url and its expiry are stored on that Video before the
     * player opens.
     */
    private void fetchPlaybackUrl(final int position) {
        FireUtil.JsonCallback callback = new FireUtil.JsonCallback() {
            @Override
            public void onResult(JsonObject json, Exception e) {
                detachPresenter();
                if (e != null || !json.has("url")) {
                    showPlayError();
                    return;
                }

                String url = json.get("url").getAsString();
                double expires = json.get("expires").getAsDouble();

                Video video = videos.get(position);
                // expires is read as a double and truncated to long for Date, which takes
                // milliseconds since the epoch, so 1.5E12 becomes Date(1500000000000L).
                video.playbackLink = new LinkChecker(url, new Date((long)expires));

                videos.set(position, video);
                openPlayer(url);
            }
        };
        FireUtil.fetchVideoLink(accountInfo.settings, videos.get(position).text, callback);
        attachPresenter();
    }

    private void setClickListeners() {
        listView.setOnItemClickListener(this);
        toolbarLeftButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.listView);
        toolbarLeftButton = (Button) findViewById(R.id.button_toolbar_left);
        addButton = (Button) findViewById(R.id.button_add);
    }

    private void showDeleteError() {
        Dialogs.showDeleteError(VideoListActivity.this);
    }

    private void showPlayError() {
        Dialogs.showPlayError(VideoListActivity.this);
    }

    private void openPlayer(String link) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("VIDEO_URL", link);
        // The Video, with the link just stored on it, is passed alongside the url;
        // VideoPlayerActivity reads it back with getSerializable.
        intent.putExtra("VIDEO_OBJ", videos.get(selectedPosition));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // An upload changed the library, so it is read again from the first page.
            videos.clear();
            lastDocument = null;
            loadNextPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toolbarLeftButton) {
            finish();
        } else if (v == addButton) {
            // Request code 100 ties the add screen's result to the reload in onActivityResult.
            launchActivityForResult(EditVideoQueActivity.class, 100);
        }
    }

    /**
     * Menu items are told apart by title, so only the item whose title equals the OK string
     * deletes; Cancel and any other item just close the menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String title = item.getTitle().toString();
        int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
        if (title.equals(getString(R.string.ok))) {
            deleteVideo(position);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        getIntent().getExtras();
        bindViews();
        setClickListeners();

        videoAdapter = new VideoListAdapter(this, videos);
        listView.setAdapter(videoAdapter);
        listView.setOnScrollListener(scrollListener);
        registerForContextMenu(listView);

        confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle("ビデオを削除しますか");
        confirmDialogBuilder.setMessage("削除すると元に戻せません。削除する場合、OKを押してください。");
        confirmDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}});

        // The first page loads here because the scroll listener ignores an empty list.
        loadNextPage();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The OK and Cancel items added here are the ones onContextItemSelected matches by title.
        menu.setHeaderTitle(R.string.delete_video_confirmation_message);
        menu.add(R.string.ok);
        menu.add(R.string.cancel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the request so that openPlayer finds the same row when the link arrives.
        selectedPosition = position;
        fetchPlaybackUrl(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
