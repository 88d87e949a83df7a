package app.choice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

/**
 * A convenient dialog fragment allows popping up a choice dialog with customized choices.
 *
 */
public class ChoiceDialogFragment extends DialogFragment {

    private String title = null;
    private String[] items = null;
    private Handler handler;

    /**
     * Set list of choices.
     * @param title the title of dialog.
     * @param items the list of string items.
     * @param handler the handler for message post.
     */
    public void setChoices(String title, String[] items, Handler handler) {
        this.title = title;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    handler.obtainMessage(which).sendToTarget();
                }
            }
        });

        return builder.create();
    }
}
