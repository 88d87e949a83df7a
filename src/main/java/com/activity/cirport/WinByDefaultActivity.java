/*
 * Lets the user tick players to be given a win by default and returns the choice to the calling
 * activity. initViews binds the back and confirm buttons and five checkboxes, all routed to
 * onClick. On confirm, the ticked states go back as a boolean array in the "A_WIN_BY_DEFAULT_NAME"
 * extra with RESULT_OK, while back closes without setting a result. The screen is kept on, and
 * onCreate calls ScoreCounter with this activity's name.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

/**
 *
 * 不戦勝にするための選手の選択画面
 *
 */
public class WinByDefaultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton;
    private Button confirmButton;

    /**
     * There are seven slots, but initViews fills only indexes 0 to 4, so slots 5 and 6 stay null.
     */
    private CheckBox[] checkBoxes = new CheckBox[7];

    private boolean[] getSelectedStates()
    {
        // The result always has seven entries; ticking the second and fourth boxes gives false,
        // true, false, true, false, false, false.
        boolean[] selectedStates = new boolean[checkBoxes.length];
        for(int i = 0;i < checkBoxes.length;i++){
            // 未割り当てのチェックボックスは未選択として扱う
            selectedStates[i] = checkBoxes[i] != null && checkBoxes[i].isChecked();
        }
        return selectedStates;
    }

    private void initViews(){
        backButton = (Button)findViewById(R.id.button_titleBar_back);
        backButton.setOnClickListener(this);
        confirmButton = (Button)findViewById(R.id.button_player_edit_set);
        confirmButton.setOnClickListener(this);
        checkBoxes[0] = (CheckBox)findViewById(R.id.checkBox_a_win_by_default1);
        checkBoxes[1] = (CheckBox)findViewById(R.id.checkBox_a_win_by_default2);
        checkBoxes[2] = (CheckBox)findViewById(R.id.checkBox_a_win_by_default3);
        checkBoxes[3] = (CheckBox)findViewById(R.id.checkBox_a_win_by_default4);
        checkBoxes[4] = (CheckBox)findViewById(R.id.checkBox_a_win_by_default5);
        //チェックボックスのクリックを監視
        checkBoxes[0].setOnClickListener(this);
        // Checkbox clicks reach onClick but match neither button, so the ticks are read only when
        // confirm is pressed.
        checkBoxes[1].setOnClickListener(this);
        checkBoxes[2].setOnClickListener(this);
        checkBoxes[3].setOnClickListener(this);
        checkBoxes[4].setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        if(v == backButton){
            finish();
            return;
        }

        if(v == confirmButton){
            //選択された選手情報をintentにセット
            Intent intent = new Intent();
            intent.putExtra("A_WIN_BY_DEFAULT_NAME",getSelectedStates());
            setResult(RESULT_OK,intent);//OKをセット
            finish();//終了
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_win_by_default);
        //画面が消えないようにする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Viewの初期化
        initViews();

        ScoreCounter.increment(this, "WinByDefaultActivity");
        ScoreCounter.initCounter(this, "WinByDefaultActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        return true;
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
