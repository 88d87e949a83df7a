/*
 * Shared base for screens that attaches a presenter, slides screens in on launch and out on finish
 * or back, and keeps the app-wide session and team list in step with the signed-in user. After
 * content is set, a layout listener compares root and content heights to tell subclasses when the
 * soft keyboard shows or hides, and onDestroy removes that listener. updateCurrentSelection
 * decides which account or team the session stands for, stores it and saves its name as the cloud
 * team. Starting another screen plays the forward slide only if the launch succeeds.
 */
package app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.BaseItem;
import app.model.FireUtil;
import app.model.AccountType;
import app.model.Team;
import app.model.UserAccount;
import app.presenter.BasePresenter;

import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
  protected BasePresenter presenter = null;

  private ViewGroup contentView;
  private boolean listenerRegistered = false;

  protected void detachPresenter() {
    if (presenter != null) {
      presenter.detachView(this);
    }
  }

  /**
   * Subclasses may set their own presenter first; otherwise a plain BasePresenter is made here,
   * and onDestroy detaches whichever one is attached.
   */
  protected void attachPresenter() {
    if (presenter == null) {
      presenter = new BasePresenter();
    }

    presenter.attachView(this);
  }

  protected void hideKeyboard() {
    if (getCurrentFocus() != null) {
      InputMethodManager imm;
      imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  //helpers
  protected void updateToolbarTitle()
  {
    TextView titleView = findViewById(R.id.textView_toolbar_title);
    if(titleView != null)
    {
      // The display name is the default title, and a non-empty session note replaces it; note must
      // be non-null because equals is called on it.
      String userId = FireUtil.getDisplayNameOrDefault("");
      UserAccount session = CirportApplication.getInstance().session;
      if(session != null && !session.info.note.equals("")) {
        userId = session.info.note;
      }

      titleView.setText(userId);
    }
  }

  /**
   * The session starts as the user account. With an active subscription, it moves to the team
   * whose value matches the saved cloud team. Otherwise, if any active team has a plan, it takes
   * the first listed team and then prefers the saved team. Else name and settings are cleared.
   * Example: devices [A, B], saved cloud "B", no subscription, B active with a plan: first A is
   * chosen, then the loop switches to B.
   */
  protected void updateCurrentSelection()
  {
    UserAccount session = CirportApplication.getInstance().session;
    String userId = FireUtil.getCurrentUserId();
    if(session != null && userId != null) {
      String cloud = AppPreferences.getCloudTeam(this);

      session.info.type = AccountType.users;
      session.info.name = userId;
      session.info.note = FireUtil.getDisplayNameOrDefault("");
      session.info.settings = null;

      //scan the teams for an active plan
      boolean hasPlan = false;
      // Only sets the flag; the team chosen below is the first in the list, not the one that has
      // the plan.
      for (Team item : CirportApplication.getInstance().devices)
      {
        if(item.isActive && !item.planName.isEmpty())
        {
          hasPlan = true;
        }
      }

      if(session.hasActiveSubscription()) {
        //restore the cloud session
        if (cloud != null) {
          for (Team item : CirportApplication.getInstance().devices) {
            if(item.value.equals(cloud)) {
              session.info.type = AccountType.teams;
              session.info.name = cloud;
              session.info.note = item.name;
              session.info.settings = item;
            }
          }
        }
      }
      else if(hasPlan){
        session.info.type = AccountType.teams;

        List<Team> items = CirportApplication.getInstance().devices;
        // Guards get(0), since an empty list would throw.
        if(items.size() != 0) {
          session.info.name = items.get(0).value;
          // The user's display name wins, and the first team's name is used only when there is
          // none.
          session.info.note = FireUtil.getDisplayNameOrDefault(items.get(0).name); //team name by default
          session.info.settings = items.get(0);

          //restore the cloud session
          if(cloud != null) {
            for (Team item : items) {
              if (item.value.equals(cloud)) {
                session.info.type = AccountType.teams;
                session.info.name = cloud;
                session.info.note = item.name;
                session.info.settings = item;
              }
            }
          }
        }
        else
        {
          session.info.name = "";
          session.info.note = FireUtil.getDisplayNameOrDefault("");
          session.info.settings = null;
        }
      }
      else
      {
        session.info.name = "";
        session.info.note = FireUtil.getDisplayNameOrDefault("");
        session.info.settings = null;
      }

      //store it
      CirportApplication.setSession(session);

      //shared storage
      AppPreferences.setCloudTeam(this, session.info.name);
    }
  }

  /**
   * Every finish goes through the slide-out animation.
   */
  @Override
  public void finish() {finishWithAnimation();}

  public void launchActivity(Class<?> cls)
  {
    Intent intent = new Intent(this, cls);
    startActivity(intent);
  }

  public void launchActivityForResult(Class<?> cls, int requestCode)
  {
    Intent intent = new Intent(this, cls);
    startActivityForResult(intent, requestCode);
  }

  public void finishWithAnimation()
  {
    // Calls super.finish directly, since this.finish would loop back here.
    super.finish();
    overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
  }

  public void applyForwardTransition()
  {
    overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
  }

  /**
   * Replaces every list entry with the same value. If the session points at that team, it is moved
   * to the new object so it holds no stale copy.
   */
  protected void updateTeam(Team team) {
    for (int i = 0; i < CirportApplication.getInstance().devices.size(); i++) {
      if (CirportApplication.getInstance().devices.get(i).value.equals(team.value)) {
        CirportApplication.getInstance().devices.set(i, team);
      }
    }

    //update session
    UserAccount session = CirportApplication.getInstance().session;
    if (session != null) {
      BaseItem item = session.getSettings();
      if (item != null && item.value.equals(team.value)) {
        session.info.type = AccountType.teams;
        session.info.name = team.value;
        session.info.note = team.name;
        session.info.settings = team;
      }
    }
  }

  //life-cycle
  @Override
  protected void onDestroy() {
    super.onDestroy();
    detachPresenter();
    if (this.listenerRegistered) {
      this.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes with the slide-out; other keys return false without reaching super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithAnimation();
      return true;
    }
    return false;
  }

  @Override
  public void startActivity(Intent intent) {
    // The transition is applied only after a successful start, and a missing target is logged
    // instead of thrown.
    try {
      super.startActivity(intent);
      applyForwardTransition();
    } catch (ActivityNotFoundException e) {
      // implicit intents have no component to name
      Log.e(getLocalClassName(), "ActivityNotFoundException class name:"
          + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.toString()));
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    try {
      super.startActivityForResult(intent, requestCode);
      applyForwardTransition();
    } catch (ActivityNotFoundException e) {
      // Logs the exception text only; the caller never learns the launch failed.
      Log.e(getLocalClassName(), e.toString());
    }
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    // Once a layout is set, each layout pass of the content reports the keyboard to the hooks below.
    if (!this.listenerRegistered) {
      this.contentView = findViewById(Window.ID_ANDROID_CONTENT);
      this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
      this.listenerRegistered = true;
    }
  }

  /**
   * No-op hook for subclasses; it runs on every layout pass while the keyboard is hidden.
   */
  protected void onKeyboardHidden()
  {

  }

  /**
   * No-op hook for subclasses; height is the keyboard height in pixels and may arrive repeatedly
   * while shown.
   */
  protected void onKeyboardShown(int height)
  {

  }

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener
    = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (contentView != null) {
        // Example: root 2000, content 1200 and content top 60 give a difference of 800, which is
        // above 60, so onKeyboardShown(740) is called. A difference of 60 or less counts as
        // hidden.
        int heightDifference = contentView.getRootView().getHeight() - contentView.getHeight();
        int statusBarHeight = BaseActivity.this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        if (heightDifference <= statusBarHeight) {
          onKeyboardHidden();
        } else {
          onKeyboardShown(heightDifference - statusBarHeight);
        }
      }
    }
  };
}
