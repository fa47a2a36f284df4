/*
 * Lists every group held by EMGroupManager and lets the user tick several, then returns their ids.
 * A tap toggles the group's id in isSelectedGroup and redraws the list. The adapter sets each
 * row's checkbox from that list, so the list, not the checkboxes, holds the selection. onResume
 * reloads the groups and rebuilds the adapter while the selection is kept. save hands the ids back
 * under "result" with RESULT_OK. The static instance points at the live activity from onCreate
 * until onDestroy.
 */
package com.zalrador.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.pack.utils.ToastUtil;

public class PickGroupsActivity extends BaseActivity {
    private ListView groupListView;
    protected List<EMGroup> grouplist;
    private PickGroupAdapter groupAdapter;
    /**
     * Holds group ids rather than positions, so the selection survives the list being reloaded. An
     * id is added only when it is absent, so it never holds duplicates.
     */
    private ArrayList<String> isSelectedGroup;
    

    private InputMethodManager inputMethodManager;
    /**
     * Static reference to the running activity, set in onCreate and set back to null in onDestroy.
     */
    public static PickGroupsActivity instance;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_groups);
        isSelectedGroup = new ArrayList<>();
        instance = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // 获取到EMGroup的列表
        grouplist = EMGroupManager.getInstance().getAllGroups();
        groupListView = (ListView) findViewById(R.id.list);
        groupAdapter = new PickGroupAdapter(this, 1, grouplist);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes grouplist, which is the same list the adapter shows, because
                // onResume always replaces both together.
                String item = grouplist.get(position).getGroupId();
                if (isSelectedGroup != null && isSelectedGroup.contains(item)) {
                    isSelectedGroup.remove(item);
                } else {
                    isSelectedGroup.add(item);
                }

                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
            }
        });
        // Touching the list hides the keyboard unless the window's soft-input state is hidden.
        // Returning false lets the touch still reach the list for scrolling and item clicks.
        groupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 获取可以刷新新建的群列表
        grouplist = EMGroupManager.getInstance().getAllGroups();
        groupAdapter = new PickGroupAdapter(this, 1, grouplist);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
    
    public class PickGroupAdapter extends ArrayAdapter<EMGroup> {
    
        private LayoutInflater inflater;
    
        /**
         * res is passed to ArrayAdapter, but getView inflates pick_row_group itself, so res does
         * not shape the rows.
         */
        public PickGroupAdapter(Context context, int res, List<EMGroup> groups) {
            super(context, res, groups);
            inflater = LayoutInflater.from(context);
        }
    
      
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, which is safe because both branches below reset the
            // checked state and the drawable. A reused row never keeps a stale tick.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pick_row_group, null);
            }
            
            String groupName = getItem(position).getGroupName();
            
            ((TextView) convertView.findViewById(R.id.name)).setText(groupName);
            
            CheckBox checkBox = ((CheckBox) convertView.findViewById(R.id.checkbox));
            // Unselected rows get the gray checkbox drawable and selected rows get the normal one,
            // along with the checked state.
            if (!isSelectedGroup.contains(getItem(position).getGroupId())) {
                checkBox.setChecked(false);
                checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
            } else {
                checkBox.setChecked(true);
                checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
            }
            return convertView;
        }
    
        @Override
        public int getCount() {
            return super.getCount();
        }
    
        @Override
        public EMGroup getItem(int position) {
            return super.getItem(position);
        }
    
    }
    
    public void back(View view) {
        finish();
    }

    public void save(View view) {
        // With nothing selected, a toast asks the user to pick a group, and the screen stays open
        // with no result set.
        if (isSelectedGroup == null ||isSelectedGroup.size() == 0) {
            ToastUtil.showMessage(this,"请先选择群组");
            return;
        }

        Intent in = new Intent();
        // The selected ids go back in the order they were first ticked.
        in.putStringArrayListExtra("result", isSelectedGroup);
        setResult(RESULT_OK, in);
        finish();
    }
}
