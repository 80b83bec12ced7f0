/*
 * Shows an editable grid of home-page shortcuts whose entries are kept as JSON under "custom" in
 * the "course_info" preferences. onCreate loads that list and appends a plus cell that opens
 * AddCustomActivity. Tapping any other cell records its position in pos and opens a menu whose
 * handler either opens AddCustomActivity with that index or deletes the entry. When an entry is
 * deleted it is appended to the JSON list under "custommenu". Dragging reorders entries and saves
 * the result. Before each save the plus cell is taken off the end of the list, and it is added
 * back when fewer than nine entries remain.
 */
package com.sylatia.ncutmobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.util.DragGridView;
import com.sylatia.util.HomeGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*****
 * ArrayList保存数据时，标志位flag=1标注的项为“加号按钮”
 *
 */

public class CustomActivity extends MyActivity {

    private DragGridView mGridView;
    /**
     * Raw JSON read from the "custom" key; an empty string means no grid has been saved yet.
     */
    String customString = "";
    String custommenu = "";
    private MyAdapter adapter = null;
    /**
     * Backs the adapter; each map has "ItemImage" (a drawable id as a decimal string), "ItemText"
     * and "flag", where "1" marks the plus cell, which is kept as the last entry.
     */
    ArrayList<HashMap<String, String>> lstImageItem = new ArrayList<HashMap<String, String>>();
    private ImageButton buttonback, buttonmenu;
    TextView titleview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom);
        mContext = this;
        mGridView = (DragGridView) findViewById(R.id.gridview);
        buttonback = (ImageButton) findViewById(R.id.buttonback);
        titleview = (TextView) findViewById(R.id.menutitle);
        titleview.setText("定制首页");
        buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
        buttonmenu.setVisibility(View.GONE);
        // preferences is not declared here, so it comes from MyActivity; it must be assigned here
        // because onDrop and onOptionsItemSelected write through it later.
        preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
        customString = preferences.getString("custom", "");
        custommenu = preferences.getString("custommenu", "");
        buttonback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The target is started inside HomeGroupTab.group's LocalActivityManager and its
                // decor view replaces the group's content, so navigation stays within the tab
                // container instead of opening a new window.
                Intent MyIntent = new Intent(CustomActivity.this.mContext,
                        HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Window w = HomeGroupTab.group.getLocalActivityManager()
                        .startActivity("HomeActivity", MyIntent);
                View view = w.getDecorView();
                HomeGroupTab.group.setContentView(view);
            }
        });
        //初始化数据
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the full generic type, so Gson can build
        // HashMap<String, String> elements from the JSON.
        Type type = new TypeToken<List<HashMap<String, String>>>() {
        }.getType();
        if (customString != null && !"".equals(customString)) {
            lstImageItem = gson.fromJson(customString, type);
        }
        // From one to eight saved entries, a plus cell is appended, for example 3 entries become 4
        // cells; with nine or more no plus cell is added, so the grid tops out at the saved
        // entries.
        if (lstImageItem != null && lstImageItem.size() < 9
                && lstImageItem.size() > 0) {
            boolean fl = true;
            for (int i = 0; i < lstImageItem.size(); i++) {
                if ("1".equals(lstImageItem.get(i).get("flag"))) {
                    fl = false;
                    break;
                }
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemImage",
                    String.valueOf(R.drawable.button_op_1));
            map.put("ItemText", "");
            map.put("flag", "1");
            lstImageItem.add(map);
        } else if (lstImageItem == null || lstImageItem.size() == 0) {
            lstImageItem = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemImage", String.valueOf(R.drawable.button_op_1));
            map.put("ItemText", "");
            map.put("flag", "1");
            lstImageItem.add(map);
        }
        adapter = new MyAdapter();
        mGridView.setDropListener(onDrop, this.getParent());
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GridView listView = (GridView) parent;

                HashMap<String, String> item = (HashMap<String, String>) listView
                        .getItemAtPosition(position);
                // The plus cell opens AddCustomActivity with no "index" extra, unlike the edit
                // path in onOptionsItemSelected.
                if ("1".equals(item.get("flag"))) {
                    Intent MyIntent = new Intent(CustomActivity.this.mContext,
                            AddCustomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Window w = HomeGroupTab.group.getLocalActivityManager()
                            .startActivity("AddCustomActivity", MyIntent);
                    View view2 = w.getDecorView();
                    HomeGroupTab.group.setContentView(view2);
                } else {
                    // pos is read later by onOptionsItemSelected, after the user picks a menu
                    // item, as the index of the tapped entry.
                    CustomActivity.this.openOptionsMenu();
                    pos = position;
                }
            }
        });
    }

    private DragGridView.DropListener onDrop = new DragGridView.DropListener() {
        @Override
        public void drop(int from, int to) {
            HashMap<String, String> item = (HashMap<String, String>) adapter
                    .getItem(from);
            HashMap<String, String> toitem = (HashMap<String, String>) adapter
                    .getItem(to);
            // Only moves between two ordinary entries (flag "0") with different texts go ahead, so
            // the plus cell can neither be dragged nor used as a drop target.
            if (!"0".equals(item.get("flag"))
                    || !"0".equals(toitem.get("flag"))
                    || item.get("ItemText").equals(toitem.get("ItemText"))) {
                return;
            }
            // Removing and then inserting at to moves the entry. For example, from=0 and to=2 on
            // [A,B,C,+] gives [B,C,A] and then [B,C,A,+].
            adapter.remove(item);
            adapter.insert(item, to);

            ArrayList<HashMap<String, String>> lstImageItem = adapter.getList();
            boolean fl = true;
            for (HashMap<String, String> map : lstImageItem) {
                if ("1".equals(map.get("flag"))) {
                    fl = false;
                    break;
                }
            }
            // The plus cell is last, so dropping the last element leaves only real entries for the
            // JSON saved under "custom".
            if (!fl) {
                lstImageItem.remove(lstImageItem.size() - 1);
            }
            Gson gson = new Gson();
            Type type = new TypeToken<List<HashMap<String, String>>>() {
            }.getType();
            String beanListToJson = gson.toJson(lstImageItem, type);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("custom", beanListToJson);
            editor.commit();
            // Restores the plus cell once the save is done, so the on-screen grid shows it again
            // while there are fewer than nine entries.
            if (CustomActivity.this.lstImageItem.size() < 9) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ItemImage",
                        String.valueOf(R.drawable.button_op_1));
                map.put("ItemText", "");
                map.put("flag", "1");
                CustomActivity.this.lstImageItem.add(map);
            }
        }
    };

    /**
     * Built over the outer lstImageItem, so getList, getView and the adapter's own remove and
     * insert all work on the same list; the parent activity is used as the adapter context.
     */
    class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        MyAdapter() {
            super(CustomActivity.this.getParent(), R.layout.app_item,
                    lstImageItem);
        }

        public ArrayList<HashMap<String, String>> getList() {
            return lstImageItem;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.app_item, parent, false);
            }
            // Alpha 230 out of 255 leaves the row background slightly see-through.
            row.getBackground().setAlpha(230);   //背景透明度的设置
            ImageView imageView = (ImageView) row.findViewById(R.id.image);
            // ItemImage holds a resource id written with String.valueOf, so parseInt turns it back
            // into the id passed to setBackgroundResource.
            imageView.setBackgroundResource(Integer.parseInt(lstImageItem.get(
                    position).get("ItemImage")));
            TextView textView = (TextView) row.findViewById(R.id.title);
            textView.setText(lstImageItem.get(position).get("ItemText")
                    .toString());
            return row;
        }
    }

    /**
     * Position of the last tapped ordinary cell, shared between the item-click listener and the
     * menu handler.
     */
    int pos;

    /****
     * menu按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 (edit) and 1 (delete) are the cases matched in onOptionsItemSelected.
        menu.add(0, 0, 0, "修改");
        menu.add(0, 1, 0, "删除");
        // Installs the inflater factory before the menu's item views are created, so it can
        // restyle them.
        setMenuBackground();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        Gson gsonList = new Gson();
        Type type = new TypeToken<List<HashMap<String, String>>>() {
        }.getType();
        switch (item.getItemId()) {
            case 0:
                Intent MyIntent = new Intent(CustomActivity.this.mContext,
                        AddCustomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes the tapped position so AddCustomActivity can tell which entry to edit.
                MyIntent.putExtra("index", pos);
                Window w = HomeGroupTab.group.getLocalActivityManager()
                        .startActivity("AddCustomActivity", MyIntent);
                View view = w.getDecorView();
                HomeGroupTab.group.setContentView(view);
                break;
            // Delete example: [A,B,C,+] with pos=1 appends B to the custommenu list, then shrinks
            // to [A,C,+], is saved as [A,C] and shows [A,C,+] again.
            case 1:
                custommenu = preferences.getString("custommenu", "");
                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                if (custommenu != null && !"".equals(custommenu)) {
                    list = gsonList.fromJson(custommenu, type);
                }
                // The entry is copied to the removed list before remove(pos) shifts the later
                // entries down.
                list.add(lstImageItem.get(pos));
                lstImageItem.remove(pos);
                boolean fl = true;
                for (HashMap<String, String> map : lstImageItem) {
                    if ("1".equals(map.get("flag"))) {
                        fl = false;
                        break;
                    }
                }
                if (!fl) {
                    lstImageItem.remove(lstImageItem.size() - 1);
                }
                // Both keys are written in a single commit, so "custom" and "custommenu" are saved
                // together.
                String beanListToJson2 = gsonList.toJson(lstImageItem, type);
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putString("custom", beanListToJson2);
                editor2.putString("custommenu", gsonList.toJson(list, type));
                editor2.commit();
                if (lstImageItem.size() < 9) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ItemImage",
                            String.valueOf(R.drawable.button_op_1));
                    map.put("ItemText", "");
                    map.put("flag", "1");
                    lstImageItem.add(map);
                }
                // Redraws the grid, because the list was changed directly and not through the
                // adapter.
                adapter.notifyDataSetChanged();
                break;
            default:
                // Ids other than 0 and 1 fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, "删除");
        menu.add(0, 1, 0, "修改");
    }

    @Override
    public void openContextMenu(View view) {
        super.openContextMenu(view);
    }

    /**
     * Replaces the background of each options-menu item view by having the activity's inflater
     * build those views itself.
     */
    protected void setMenuBackground() {
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {
                // Only the platform's icon-menu item class is intercepted; the name is matched
                // without regard to case.
                if (name
                        .equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater f = getLayoutInflater();
                        final View view = f.createView(name, null, attrs);
                        // The background is set in a later message-loop pass, after the view has
                        // been returned to the inflater and the inflation has finished.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundResource(R.drawable.button_pop_menu_bottom1);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                // Returning null lets the inflater create every other view, and any view that
                // failed above, in the usual way.
                return null;
            }
        });
    }

}
