/*
 * Sets up a navigation drawer for an activity. It finds the drawer layout and list by the given
 * ids and makes an ActionBarDrawerToggle the drawer's listener. It fills the list from a string
 * array through an ArrayAdapter that uses the given item layout, and sends clicks to the caller's
 * listener. The activity forwards configuration changes, option selections and syncState calls
 * here so the toggle icon keeps matching the drawer.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.system.cirport.R;

public class DrawerHelper {


    private Context context;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ListView drawerList;
    private Activity activity;
    private Toolbar toolbar;
    public String[] items;
    public void closeDrawers(){
        drawerLayout.closeDrawers();
    }


    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public DrawerHelper(Context context, Activity activity,AdapterView.OnItemClickListener listener, String[] items,
                        int drawerLayoutID,int drawerListId,int drawerItemTextId) {
        this.activity = activity;
        this.context = context;
        this.drawerLayout = activity.findViewById(drawerLayoutID);

        // Items must be stored before the adapter below is built from them.
        setItems(items);

        // The toggle must exist before it is set as the drawer listener on the next step.
        setupDrawerToggle(this.activity);

        drawerLayout.setDrawerListener(drawerToggle);

        drawerList = this.activity.findViewById(drawerListId);
        // drawerItemTextId is used as the row layout resource for each string.
        drawerList.setAdapter(new ArrayAdapter<String>(this.context,
                drawerItemTextId, this.items));
        drawerList.setOnItemClickListener(listener);
    }

    /**
     * True only when the toggle consumed the item, so the activity handles everything else.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    public void setupDrawerToggle(Activity activity) {

        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
               R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }
        };
    }

    public void syncState() {
        drawerToggle.syncState();
    }


    /**
     * Replacing the array after construction does not rebuild the list's adapter.
     */
    public void setItems(String[] items) {
        this.items = items;
    }
}
