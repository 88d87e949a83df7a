/*
 * Shows one non-cancellable ProgressDialog while a request runs; the caller calls attachView
 * before the request and detachView when it ends.
 */
package app.presenter;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A blocking progress indicator shown while a request runs. Attaching again or detaching
 * without an attach does no harm.
 */
public class BasePresenter {
  private ProgressDialog dialog;

  public void attachView(Activity activity) {
    // The dialog is created only once, so it stays tied to the activity passed on the first call;
    // activities passed later are only checked for isFinishing.
    if (dialog == null) {
      dialog = new ProgressDialog(activity);
      dialog.setCancelable(false);
    }
    // Skipping show() while the activity is finishing avoids showing a dialog on a window that is
    // being torn down.
    if (!dialog.isShowing() && !activity.isFinishing()) {
      dialog.show();
    }
  }

  /**
   * The activity argument is not used; dismissal depends only on whether the dialog is showing.
   */
  public void detachView(Activity activity) {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
