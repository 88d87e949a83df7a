/*
 * Hosts three score-entry views for individual matches, a title field and a navigation drawer, and
 * saves one chosen view to a local database or, through FireUtil, to a remote store. Score taps
 * arrive at InputHandler, which routes each value to a view by the tag of its score field, while
 * the new-match and save choice dialogs post the picked position to RefreshHandler and
 * SaveHandler. When started with intent extras it switches to edit mode, shows the passed Match2
 * in the center view only, and saving then updates that record instead of creating one. After a
 * successful edit save, resultPending makes onWindowFocusChanged return the saved Match2 and
 * finish when the window regains focus, as when the success dialog closes. View contents and the
 * picked date are carried across recreation in the instance-state bundle.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.activity.BaseActivity;
import app.choice.ChoiceDialogFragment;
import app.kendo.stats.IndividualMatch;
import app.kendo.stats.IndividualMatchDatabase;
import app.kendo.stats.Match2;
import app.model.AccountType;
import app.model.FireUtil;
import app.util.DateUtils;
import app.picker.DateTimePicker;

import com.google.android.material.navigation.NavigationView;
import com.calnevel.view.IndividualMatchView;
import com.calnevel.view.KendoItemView;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.DataSource;
import com.system.cirport.EditMode;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;
import com.system.cirport.TipProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class IndividualMatchActivity extends BaseActivity
        implements View.OnClickListener,
        View.OnTouchListener,
        NavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener {

// ------------------------------------------------------
// region: フィールド
// ------------------------------------------------------

    private EditMode editMode = EditMode.Create;

    // UI要素
    private KendoItemView itemView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private EditText titleEditText;
    private Button leftButton;
    private ImageButton rightButton;

    /**
     * Filled by bindViews in viewIds order, so index i is the view whose score fields carry tags
     * i*2 and i*2+1; every handler indexes this list by message.what.
     */
    private ArrayList<IndividualMatchView> matchViews;

    // データ/状態
    private Date matchDate;
    /**
     * Record passed in through the intent in edit mode; its text is reused as the row id for local
     * updates and copied onto the uploaded Match2 for remote updates.
     */
    private Match2 savedMatch;
    private IndividualMatch cachedMatch;
    /**
     * Read from preferences at the end of onCreate and checked later by SaveHandler to pick upload
     * or local insert.
     */
    public DataSource storageType;

    /**
     * Layout ids of the three match views; their order fixes each view's index and score tags.
     */
    private int[] viewIds = new int[]{
        R.id.individualMatchView1,
        R.id.individualMatchView2,
        R.id.individualMatchView3
    };

    /**
     * Each handler holds the activity only through a WeakReference and drops its message once the
     * activity has been collected.
     */
    private InputHandler inputHandler = new InputHandler(this);
    private DragHandler dragHandler = new DragHandler(this);
    private RefreshHandler refreshHandler = new RefreshHandler(this);
    private SaveHandler saveHandler = new SaveHandler(this);

    /**
     * resultPending is raised only after an edit-mode save succeeds; hasInput flips on the first
     * score input and decides whether the toolbar exit asks for confirmation.
     */
    private boolean resultPending = false;
    private boolean hasInput = false;

// endregion

// ------------------------------------------------------
// region: ヘルパーメソッド
// ------------------------------------------------------

    private void resetViews() {
        for (IndividualMatchView matchView : matchViews) {
            matchView.clearInputs();
        }
    }

    /**
     * Both timestamps come from the same currentDateString call chain, so a freshly built match
     * has equal createdAt and updatedAt; memo always starts empty.
     */
    private IndividualMatch buildMatchData(IndividualMatchView matchView) {
        IndividualMatch match = buildBasicData(matchView);
        // Every character in the bracketed set, including the yen sign, is removed rather than
        // escaped, e.g. "Spring.Cup[2]" becomes "SpringCup2".
        match.gameName = titleEditText.getText().toString().replaceAll("([.,/{}<>()\\[\\]=|'+~:*\u00a5])", "");
        match.createdAt = currentDateString();
        match.updatedAt = currentDateString();
        match.memo = "";
        return match;
    }

    /**
     * Copies names and scores from the view; result and score hold the A-side and B-side texts
     * joined with "/".
     */
    private IndividualMatch buildBasicData(IndividualMatchView matchView) {
        IndividualMatch match = new IndividualMatch();
        match.teamAName = matchView.getTeamAName();
        match.teamBName = matchView.getTeamBName();
        match.teamAPlayer = matchView.getPlayer1Name();
        match.teamBPlayer = matchView.getPlayer2Name();
        match.teamAScore = matchView.getTeamAPlayerScore();
        match.teamBScore = matchView.getTeamBPlayerScore();
        match.result = matchView.formatTeamAText("/");
        match.score = matchView.formatTeamBText("/");
        return match;
    }

    /**
     * Tries sources in order: the picked date, cachedMatch.updatedAt, the edited record's meta
     * date, then the current time; formatted as year/month/day with a 24-hour hour:minute.
     */
    private String currentDateString() {
        if (matchDate != null) {
            return DateUtils.format(
                matchDate,
                "yyyy'/'MM'/'dd HH':'mm"
            );
        }
        if (cachedMatch != null) {
            return cachedMatch.updatedAt;
        }
        if (savedMatch != null) {
            return DateUtils.format(
                savedMatch.meta.date,
                "yyyy'/'MM'/'dd HH':'mm"
            );
        }
        return DateUtils.format(
            new Date(),
            "yyyy'/'MM'/'dd HH':'mm"
        );
    }

    /**
     * Half the view count, truncated: three views give 1.5, so index 1, the middle view; one view
     * gives 0; an empty list gives 0.0 and returns -1 so callers stop.
     */
    private int centerIndex() {
        float centerValue = matchViews.size() / 2.0f;
        if (centerValue == 0) {
            return -1;
        }
        return (int) centerValue;
    }

    /**
     * Routes a drawer item id to its action; ids other than these four are ignored.
     */
    private void onMenuAction(int menuId) {
        if (menuId == R.id.nav_new_match) {
            showNewMatchPicker();
        } else if (menuId == R.id.nav_save_match) {
            if (editMode == EditMode.Create) {
                showSaveSelection();
            } else {
                saveMatch();
            }
        } else if (menuId == R.id.nav_match_date) {
            showDatePicker();
        } else if (menuId == R.id.nav_usage) {
            openHelp();
        }
    }

    /**
     * Always inserts a new row built from the given view, even when a date was picked for an
     * earlier record.
     */
    private boolean saveLocally(IndividualMatchView matchView) {
        IndividualMatch match = buildMatchData(matchView);
        IndividualMatchDatabase database = new IndividualMatchDatabase(this);
        // An insert result of -1 counts as failure and leaves matchDate unchanged.
        if (database.insert(match) == -1) {
            return false;
        }
        // Clearing the picked date after a success makes the next save fall back to another
        // timestamp source.
        matchDate = null;
        return true;
    }

    /**
     * Creates a new remote record from the view at position; the presenter is attached before the
     * call and detached in the callback on both success and failure.
     */
    private void uploadMatch(int position) {
        IndividualMatch match = buildMatchData(matchViews.get(position));
        final Match2 matchData = new Match2();
        matchData.applyInput(match);

        FireUtil.DocumentResultCallback callback = new FireUtil.DocumentResultCallback() {
            @Override
            public void onResult(com.google.firebase.firestore.DocumentReference document, Exception error) {
                detachPresenter();
                if (error == null) {
                    showSaveSuccess();
                } else {
                    showSaveError();
                }
            }
        };

        // Reads session info directly, so this path relies on a session being present.
        AccountType accountType = CirportApplication.getInstance().session.info.type;
        String userId = CirportApplication.getInstance().session.info.name;
        attachPresenter();
        FireUtil.saveResult(accountType, userId, matchData, callback);
    }

    private void setMatchDate(Date date) {
        matchDate = date;
    }

    /**
     * The toggle is tied to the toolbar but its indicator is disabled; the drawer opens from
     * leftButton in onClick instead. Must run after editMode is settled, because Edit hides the
     * new-match item here.
     */
    private void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        );
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        boolean isEditingExistingMatch = (editMode == EditMode.Edit);
        if (isEditingExistingMatch) {
            MenuItem item = navigationView.getMenu()
                .findItem(R.id.nav_new_match);
            item.setVisible(false);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    /**
     * Hides every view except the center one and fills that one from the first game only
     * (games.get(0)), then shows the record's match name as the title.
     */
    private void showMatch(Match2 matchData) {
        int index = centerIndex();
        if (index == -1) {
            return;
        }
        for (int i = 0; i < matchViews.size(); i++) {
            if (i != index) {
                matchViews.get(i).setVisibility(View.INVISIBLE);
            } else {
                IndividualMatchView matchView = matchViews.get(i);
                matchView.setMatchValues(
                    matchData.redTeamName,
                    matchData.whiteTeamName,
                    matchData.games.get(0).redPlayer.label,
                    matchData.games.get(0).whitePlayer.label,
                    matchData.games.get(0).redPlayer.describe(),
                    matchData.games.get(0).whitePlayer.describe()
                );
            }
        }
        titleEditText.setText(matchData.meta.matchName);
    }

    /**
     * Fills views and matches pairwise up to the shorter list; the title is set on each pass, so
     * the last restored match's name wins.
     */
    private void restoreMatches(ArrayList<Match2> matches) {
        int count = Math.min(matches.size(), matchViews.size());
        for (int i = 0; i < count; i++) {
            IndividualMatchView matchView = matchViews.get(i);
            Match2 matchData = matches.get(i);
            matchView.setMatchValues(
                matchData.redTeamName,
                matchData.whiteTeamName,
                matchData.games.get(0).redPlayer.label,
                matchData.games.get(0).whitePlayer.label,
                matchData.games.get(0).redPlayer.describe(),
                matchData.games.get(0).whitePlayer.describe()
            );
            titleEditText.setText(matchData.meta.matchName);
        }
    }

    /**
     * Needs the content view already set. matchViews is created only when null, and each call
     * appends the three views found by id.
     */
    private void bindViews() {
        titleEditText = (EditText) findViewById(R.id.titleBarTitle);
        itemView = (KendoItemView) findViewById(R.id.itemView);

        leftButton = (Button) findViewById(R.id.button_toolbar_left);
        leftButton.setOnClickListener(this);

        rightButton = (ImageButton) findViewById(R.id.button_toolbar_right);
        rightButton.setOnClickListener(this);

        if (matchViews == null) {
            matchViews = new ArrayList<>();
        }

        for (int i = 0; i < viewIds.length; i++) {
            IndividualMatchView matchView =
                (IndividualMatchView) findViewById(viewIds[i]);
            matchView.setInputViewHandler(inputHandler);
            // 入力欄のタグ: 試合番号 * 2 + 側 (0: A側, 1: B側)
            matchView.teamAScoreView.setTag(i * 2);
            matchView.teamBScoreView.setTag(i * 2 + 1);
            matchViews.add(matchView);
        }

        // Drag events from the item view are delivered to DragHandler.
        itemView.setHandler(dragHandler);
    }

// endregion

// ------------------------------------------------------
// region: ユーザーアクション
// ------------------------------------------------------

    private void showDatePicker() {
        // The picker opens at the current time; the chosen date only takes effect at the next
        // build of match data.
        DateTimePicker picker = new DateTimePicker();
        picker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(
                Date date,
                int year,
                int month,
                int day,
                int hour,
                int minute
            ) {
                setMatchDate(date);
            }
        });
        picker.show(this, new Date());
    }

    /**
     * RefreshHandler treats message.what as the picked position: 0 to 2 clear one view, 3 equals
     * the view count and clears all, and 4 matches nothing, acting as cancel.
     */
    private void showNewMatchPicker() {
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.setChoices(
            "新しく始める試合を選択してください",
            new String[]{ "左", "中央", "右", "全て", "キャンセル" },
            refreshHandler
        );
        dialog.show(getFragmentManager(), "IndividualMatchActivity");
    }

    /**
     * The OK listener is empty; pressing it just dismisses the dialog and the activity stays open.
     */
    private void showSaveError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Save");
        builder.setMessage("保存に失敗しました。申し訳ありませんが再度保存を実行してください。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int other) {
            }
        });
        builder.show();
    }

    /**
     * SaveHandler gets the picked position: 0 to 2 save that view as a new record, while 3 is not
     * below the view count and is dropped, acting as cancel.
     */
    private void showSaveSelection() {
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.setChoices(
            "保存する試合を選択してください",
            new String[]{ "左", "中央", "右", "キャンセル" },
            saveHandler
        );
        dialog.show(getFragmentManager(), "IndividualMatchActivity");
    }

    /**
     * Appends a random tip below a fixed heading in the message body.
     */
    private void showSaveSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("試合結果を保存しました。");
        builder.setMessage("<Tips>\n" + TipProvider.getRandomTip(this));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int other) {
            }
        });
        builder.show();
    }

    /**
     * Request code 4 is only passed on; onActivityResult just forwards to the superclass.
     */
    private void openHelp() {
        launchActivityForResult(HelpActivity.class, 4);
    }

    /**
     * Edit-mode save of the center view. Because && binds tighter than ||, the remote path is
     * taken for a team session or whenever the data-source preference is cloud.
     */
    private void saveMatch() {
        boolean isRemoteSave =
            CirportApplication.getInstance().session != null && CirportApplication.getInstance().session.info.type == AccountType.teams
                || AppPreferences.getDataSource(this) == DataSource.cloud;
        if (isRemoteSave) {
            uploadEditedMatch();
        } else {
            // Local saves write the center view synchronously. resultPending makes the activity
            // return once the success dialog closes; a failed write shows the save error and stays.
            if (saveSelected()) {
                showSaveSuccess();
                resultPending = true;
            } else {
                showSaveError();
            }
        }
    }

    /**
     * Uses the center view, the same one showMatch filled, so the update matches the record on
     * screen.
     */
    private boolean saveSelected() {
        int index = centerIndex();
        if (index == -1) {
            return false;
        }
        IndividualMatchView matchView = matchViews.get(index);
        return saveView(matchView);
    }

    /**
     * Fails when no record is being edited or the update touches no row; on success savedMatch is
     * refreshed from the new input so the returned result reflects the save.
     */
    private boolean saveView(IndividualMatchView matchView) {
        IndividualMatch match = buildMatchData(matchView);
        match.updatedAt = currentDateString();
        // An empty formatted date falls back to createdAt, which buildMatchData set from the same
        // source.
        if (match.updatedAt.isEmpty()) {
            match.updatedAt = match.createdAt;
        }
        if (savedMatch == null) {
            return false;
        }
        // savedMatch.text must hold a decimal integer; other text makes Integer.valueOf throw
        // NumberFormatException.
        match.id = Integer.valueOf(savedMatch.text);
        IndividualMatchDatabase database = new IndividualMatchDatabase(this);
        // update writes the row with this id and returns the rows changed: 0 means it is gone.
        if (database.update(match) < 1) {
            return false;
        }
        savedMatch.applyInput(match);
        return true;
    }

    /**
     * Builds the center view into a new Match2, stamps meta.updatedAt with the current time and
     * carries over savedMatch.text before handing it to FireUtil.updateMatch.
     */
    private void uploadEditedMatch() {
        int index = centerIndex();
        if (index == -1) {
            showSaveError();
            return;
        }
        IndividualMatch match = buildMatchData(matchViews.get(index));
        final Match2 matchData = new Match2();
        matchData.applyInput(match);
        matchData.meta.updatedAt = new Date();
        matchData.text = savedMatch.text;

        FireUtil.ObjectCallback callback = new FireUtil.ObjectCallback() {
            @Override
            public void onResult(Object value, Exception error) {
                detachPresenter();
                if (error == null) {
                    showSaveSuccess();
                    // Replacing savedMatch before resultPending is set means the result intent
                    // carries the uploaded data, not the record first passed in.
                    savedMatch = matchData;
                    resultPending = true;
                } else {
                    Log.e("IndividualMatchActivity", error.toString());
                    showSaveError();
                }
            }
        };

        AccountType accountType = CirportApplication.getInstance().session.info.type;
        String userId = CirportApplication.getInstance().session.info.name;
        attachPresenter();
        FireUtil.updateMatch(
            accountType,
            userId,
            matchData,
            callback
        );
    }

    /**
     * With input pending, OK finishes and cancel keeps the screen; without input it finishes at
     * once. No data is saved on either path.
     */
    private void confirmExit(boolean hasInput) {
        if (hasInput) {
            new AlertDialog.Builder(this)
                .setTitle("前の画面へ戻ります")
                .setMessage("保存はお済みですか?\n保存していない場合、入力中のスコアは消去されます。")
                .setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                            DialogInterface dialog,
                            int which
                        ) {
                            finish();
                        }
                    }
                )
                .setNegativeButton(
                    android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                            DialogInterface dialog,
                            int which
                        ) {
                        }
                    }
                )
                .show();
        } else {
            finish();
        }
    }

    /**
     * Closes the drawer after running the action and returns true so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.i("IndividualMatchActivity", "item id: " + item.getItemId());
        onMenuAction(id);
        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the two toolbar buttons are handled; the right one exits, asking first only if a score
     * was entered.
     */
    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else if (view == rightButton) {
            confirmExit(hasInput);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * bindViews must precede showMatch, which reads matchViews and titleEditText, and setupDrawer
     * must follow the editMode decision. Any extras at all switch to edit mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        setContentView(R.layout.activity_individual_match);
        bindViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editMode = EditMode.Edit;
            // Both storage branches read the same SCORE_DATA_KEY extra and show it the same way.
            if (CirportApplication.getInstance().session != null && CirportApplication.getInstance().session.info.type ==
                    AccountType.teams
                || AppPreferences.getDataSource(this) == DataSource.cloud) {
                savedMatch =
                    (Match2) getIntent().getSerializableExtra(
                        "SCORE_DATA_KEY"
                    );
                showMatch(savedMatch);
            } else {
                savedMatch =
                    (Match2) getIntent().getSerializableExtra(
                        "SCORE_DATA_KEY"
                    );
                showMatch(savedMatch);
            }
        }
        storageType =
            AppPreferences.getDataSource(this);
        setupDrawer();
        ScoreCounter.increment(this, "IndividualMatchActivity");
        ScoreCounter.initCounter(this, "IndividualMatchActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back always asks for confirmation, whatever hasInput says; other keys return false without
     * reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            confirmExit(true);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Runs after onCreate, so views are already bound; saved view contents overwrite anything
     * onCreate showed, and matchDate is restored, possibly as null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<Match2> matches =
            (ArrayList<Match2>) savedInstanceState.getSerializable(
                "KEY_EDITING_MATCH_DATA"
            );
        restoreMatches(matches);
        matchDate =
            (Date) savedInstanceState.getSerializable("KEY_DATE");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Converts every view in list order, so restoreMatches can map entry i back to view i.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Match2> matches = new ArrayList<>();
        for (IndividualMatchView matchView : matchViews) {
            IndividualMatch match = buildMatchData(matchView);
            Match2 matchData = new Match2();
            matchData.applyInput(match);
            matches.add(matchData);
        }
        outState.putSerializable("KEY_EDITING_MATCH_DATA", matches);
        outState.putSerializable("KEY_DATE", matchDate);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        event.getAction();
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Fires when focus returns after a pending edit save, such as when the success dialog
        // closes, returning savedMatch with RESULT_OK; Create-mode saves never set resultPending,
        // so the screen stays.
        if (hasFocus && resultPending) {
            Intent intent = new Intent();
            intent.putExtra("SCORE_DATA_KEY", savedMatch);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onWindowFocusChanged(hasFocus);
    }

// endregion

// ------------------------------------------------------
// region: 内部ハンドラーと型
// ------------------------------------------------------

    private static class DragHandler extends Handler {
        /**
         * DragHandler toggles the item view's cancel label each time a drop from one specific
         * draggable view arrives.
         */
        private final WeakReference<IndividualMatchActivity> activityRef;

        public DragHandler(IndividualMatchActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            IndividualMatchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (isDropMessage(message)) {
                activity.itemView.toggleCancelLabel();
            }
        }

        private boolean isDropMessage(Message message) {
            // A drop needs all three: an arg1 of ACTION_DROP, the draggable view's id, and a Point
            // payload. obj is read only after the first two checks pass.
            return message.arg1 == DragEvent.ACTION_DROP
                && message.what == R.id.draggableTextView6
                && message.obj.getClass() == Point.class;
        }
    }

    /**
     * InputHandler marks that input happened and forwards each entered score value to the view
     * that owns the tapped field.
     */
    private static class InputHandler extends Handler {
        private final WeakReference<IndividualMatchActivity> activityRef;

        public InputHandler(IndividualMatchActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            IndividualMatchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hasInput = true;
            String value = (String) message.obj;
            showScore(activity, value, message.what);
            if (!value.equals("不")) {
                value.equals("▲");
            }
        }

        // messageWhat は入力欄のタグ (試合番号 * 2 + 側)
        private void showScore(
            IndividualMatchActivity activity,
            String value,
            int messageWhat
        ) {
            // The tag splits into view and side, e.g. what 5 gives matchIndex 2 and teamIndex 1,
            // the B side of the third view.
            int matchIndex = messageWhat / 2;
            // Tags past the last view are ignored instead of raising an index error.
            if (matchIndex >= activity.matchViews.size()) {
                return;
            }
            int teamIndex = messageWhat % 2;
            IndividualMatchView matchView =
                activity.matchViews.get(matchIndex);
            matchView.handleScoreInput(value, teamIndex);
        }
    }

    private static class RefreshHandler extends Handler {
        private final WeakReference<IndividualMatchActivity> activityRef;

        public RefreshHandler(IndividualMatchActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            IndividualMatchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // what equal to the view count means "all"; anything larger falls through both
            // branches and does nothing.
            int index = message.what;
            if (index < activity.matchViews.size()) {
                IndividualMatchView matchView =
                    activity.matchViews.get(index);
                matchView.clearInputs();
            } else if (index == activity.matchViews.size()) {
                activity.resetViews();
            }
        }
    }

    /**
     * SaveHandler always creates a new record, by upload or local insert; it is reached only from
     * the Create-mode save choice dialog.
     */
    private static class SaveHandler extends Handler {
        private final WeakReference<IndividualMatchActivity> activityRef;

        public SaveHandler(IndividualMatchActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            IndividualMatchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            int index = message.what;
            if (index >= activity.matchViews.size()) {
                return;
            }
            boolean saved = false;
            // Uses storageType captured in onCreate, not a fresh preference read, so a preference
            // changed after launch does not affect this path.
            if (activity.storageType == DataSource.cloud
                || CirportApplication.getInstance().session != null && CirportApplication.getInstance().session.info.type ==
                    AccountType.teams) {
                activity.uploadMatch(index);
            } else {
                saved =
                    activity.saveLocally(activity.matchViews.get(index));
                if (saved) {
                    activity.showSaveSuccess();
                } else {
                    activity.showSaveError();
                }
            }
        }
    }

// endregion
}
