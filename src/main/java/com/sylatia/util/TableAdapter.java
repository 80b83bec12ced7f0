/*
 * Turns a list of TableRow objects into rows of cell views: the adapter hands each row to a
 * TableRowView, which lays the row's TableCell entries side by side. A text cell becomes a
 * centered TextView whose background, text color and alpha come from the cell's flag, backflag,
 * colorindex and kcinfo fields. A cell with a list of extra entries becomes a vertical stack with
 * one box per entry. The gray row background shows through 1-pixel margins as grid lines, and
 * clicks on non-hour cells go to the one listener set with setItemOnClickListener.
 */
package com.sylatia.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
@TargetApi(11)
public class TableAdapter extends BaseAdapter {
    // TableCell.colorindex picks from this palette, so any index other than -1 must be 0 to 3 or
    // the array lookup throws.
    private String[] colors = { "#4A8AC7", "#749CC1", "#90B0C7", "#97AADE" };
    private Context context;
    // The list is kept as passed and read on every getCount and getView call, so changes the
    // caller makes show up on the next query.
    private List<TableRow> table;

    public TableAdapter(Context context, List<TableRow> table) {
        this.context = context;
        this.table = table;
    }

    public int getCount() {
        return table.size();
    }

    // Ids are just positions, so an id changes when rows shift.
    public long getItemId(int position) {
        return position;
    }

    public TableRow getItem(int position) {
        return table.get(position);
    }

    // convertView is ignored and a new TableRowView is built on every call, so each scroll
    // rebuilds all views of the row.
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TableRow tableRow = table.get(position);
        return new TableRowView(context, tableRow);
    }

    class TableRowView extends LinearLayout {

        public TableRowView(Context context, final TableRow tableRow) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < tableRow.getSize(); i++) {
                final TableCell tableCell = tableRow.getCellValue(i);
                // The 1-pixel right and bottom margins leave a gap where the row's gray background
                // shows as a grid line; param sizes the main text cell and single boxes, param2
                // the same size for each extra entry box.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        tableCell.width, tableCell.height);
                param.setMargins(0, 0, 1, 1);
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        tableCell.width, tableCell.height);
                param2.setMargins(0, 0, 1, 1);
                if (tableCell.type == TableCell.STRING) {
                    LinearLayout outlayout = null;
                    LinearLayout outlayout2 = null;
                    ArrayList<HashMap> list = tableCell.list;
                    LinearLayout layout = new LinearLayout(context);
                    // Limit -1 keeps trailing empty fields, so "a::b::" gives three entries with
                    // the last one empty; the color checks below read index 8 and 9, so a
                    // non-empty kcinfo needs at least ten fields.
                    String datainfo[] = tableCell.kcinfo.split("::", -1);
                    // 竖向
                    layout.setOrientation(LinearLayout.VERTICAL);

                    // 每节课占用的格子

                    if (Util.getSDKVersionNumber() < 11) {
                        outlayout = new LinearLayout(context);
                        outlayout.setGravity(Gravity.CENTER);

                    } else {
                        outlayout = new LinearLayout(context);
                        outlayout.setGravity(Gravity.CENTER);
                    }

                    final TextView textCell = new TextView(context);

                    textCell.setLayoutParams(param);
                    textCell.setSingleLine(false);
                    if (tableCell.flag) {
                        textCell.setGravity(Gravity.CENTER);
                    } else {
                        textCell.setGravity(Gravity.CENTER);

                    }

                    // 小时cell
                    if (tableCell.backflag == 1) {
                        // backflag 1 marks an hour cell: it gets the bar drawable and font color
                        // instead of a palette box, and no click listener below.
                        textCell.setBackgroundResource(R.drawable.back_schedule_bar);
                        textCell.setTextColor(getResources().getColor(
                                R.color.fontcolor));
                    } else {

                        // No color index or empty text gives a white box; otherwise colorindex
                        // picks the palette entry, e.g. 2 gives "#90B0C7".
                        if (tableCell.colorindex == -1
                                || "".equals(tableCell.value)) {
                            outlayout.setBackgroundColor(Color.WHITE);
                        } else {
                            outlayout.setBackgroundColor(Color
                                    .parseColor(colors[tableCell.colorindex]));
                        }

                        // 上课时间提示
                        if (tableCell.flag) {
                            // A flagged cell gets blue text regardless of what kcinfo holds.
                            textCell.setTextColor(getResources().getColor(
                                    R.color.bluekb));
                        } else {
                            // 有课没课
                            if (tableCell.kcinfo == null
                                    || "".equals(tableCell.kcinfo)) {
                                textCell.setTextColor(Color.BLACK);
                            } else {
                                // Black when field 8 or 9 holds text, red when both are empty;
                                // e.g. ten fields with only index 9 filled give black.
                                if ((datainfo[8] != null && !""
                                        .equals(datainfo[8]))
                                        || (datainfo[9] != null && !""
                                                .equals(datainfo[9]))) {
                                    textCell.setTextColor(Color.BLACK);
                                } else {
                                    textCell.setTextColor(Color.RED);
                                }
                            }

                        }
                    }
                    textCell.setTextSize(tableCell.fontsize);
                    // Flagged cells become 80% opaque; all others get a transparent background,
                    // which also replaces the bar drawable set above on an hour cell.
                    if (tableCell.flag == true) {
                        // 透明问题
                        if (Util.getSDKVersionNumber() < 11) {
                            setAlphaForView(textCell, (float) 0.8);
                        } else {
                            textCell.setAlpha((float) 0.8);

                        }
                    } else {
                        textCell.setBackgroundResource(android.R.color.transparent);
                    }
                    // The shown text goes through Util.ToDBC while the click payload keeps the raw
                    // value; String.valueOf turns a null value or kcinfo into "null".
                    textCell.setText(Util
                            .ToDBC(String.valueOf(tableCell.value)));

                    final String cellText = String.valueOf(tableCell.value);
                    final String cellInfo = String.valueOf(tableCell.kcinfo);
                    textCell.setClickable(true);
                    textCell.setEllipsize(TextUtils.TruncateAt.END);
                    textCell.setFocusable(true);
                    // 小时cell
                    if (tableCell.backflag != 1) {
                        // The listener field is read at click time, so one set after the views
                        // exist still gets clicks; with none set a click does nothing.
                        textCell.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mItemOnClickListener != null) {
                                    mItemOnClickListener.onItemClick(cellText,
                                            cellInfo);
                                }
                            }
                        });
                    }

                    // 有课程数据
                    if (list != null && list.size() > 0) {
                        // With extra entries, the main text cell is the top box of a vertical
                        // stack, followed by one box per entry in the loop below.
                        outlayout.addView(textCell);
                        layout.addView(outlayout, param);
                    }

                    // 如果这节课有多少门课程
                    if (list != null && list.size() > 0) {
                        for (int k = 0; k < list.size(); k++) {
                            // Each map gives "data" for the shown text and "kcinfo" for the color
                            // rule and click payload; a missing key becomes "null".
                            HashMap mpHashMap = list.get(k);

                            outlayout2 = new LinearLayout(context);
                            outlayout2.setGravity(Gravity.CENTER);

                            final TextView textCell2 = new TextView(context);

                            textCell2.setSingleLine(false);
                            textCell2.setGravity(Gravity.CENTER);

                            textCell2
                                    .setBackgroundResource(android.R.color.transparent);

                            // Entry boxes are always white, unlike the main box, which follows
                            // colorindex.
                            outlayout2.setBackgroundColor(Color.WHITE);

                            // 有课
                            textCell2.setText(String.valueOf(mpHashMap
                                    .get("data")));

                            textCell2.setTextSize(tableCell.fontsize);

                            final String cellText2 = String
                                    .valueOf(mpHashMap.get("data"));
                            final String cellInfo2 = String.valueOf(mpHashMap
                                    .get("kcinfo"));
                            // Same ten-field rule as datainfo: index 8 and 9 decide black or red.
                            String datainfo2[] = cellInfo2.split("::", -1);
                            textCell2.setClickable(true);
                            if (cellInfo2 == null || "".equals(cellInfo2)) {
                                textCell2.setTextColor(Color.BLACK);
                            } else {
                                if ((datainfo2[8] != null && !""
                                        .equals(datainfo2[8]))
                                        || (datainfo2[9] != null && !""
                                                .equals(datainfo2[9]))) {
                                    textCell2.setTextColor(Color.BLACK);
                                } else {
                                    textCell2.setTextColor(Color.RED);
                                }

                            }
                            textCell2.setFocusable(true);

                            textCell2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (mItemOnClickListener != null) {
                                        mItemOnClickListener.onItemClick(cellText2,
                                                cellInfo2);
                                    }
                                }
                            });
                            outlayout2.addView(textCell2);
                            layout.addView(outlayout2, param2);
                        }
                    }

                    // The stack is added with default layout params, while a single cell is
                    // wrapped in outlayout3 sized by param; outlayout is not used in this branch.
                    if (list != null && list.size() > 0) {
                        addView(layout);
                    } else {
                        LinearLayout outlayout3 = new LinearLayout(context);
                        outlayout3.setGravity(Gravity.CENTER);

                        if (tableCell.colorindex == -1
                                || "".equals(tableCell.value)) {
                            outlayout3.setBackgroundColor(Color.WHITE);
                        } else {
                            outlayout3
                                    .setBackgroundColor(Color
                                            .parseColor(colors[tableCell.colorindex]));
                        }

                        outlayout3.addView(textCell);
                        addView(outlayout3, param);
                    }

                } else if (tableCell.type == TableCell.IMAGE) {
                    // For IMAGE cells value must be an Integer drawable resource id, or the cast
                    // throws.
                    ImageView imgCell = new ImageView(context);
                    imgCell.setBackgroundColor(Color.GRAY);
                    imgCell.setImageResource((Integer) tableCell.value);
                    addView(imgCell, param);

                }
                // This runs once per cell on the whole row, so the last cell's flag decides: cells
                // flagged true then false leave the row at 0.7 alpha. A GRID cell adds no view but
                // still takes part here.
                if (tableCell.flag == true) {
                    // 透明问题
                    if (Util.getSDKVersionNumber() < 11) {
                        setAlphaForView(this, (float) 0.8);
                    } else {
                        this.setAlpha((float) 0.8);

                    }
                } else {
                    // 透明问题
                    if (Util.getSDKVersionNumber() < 11) {
                        setAlphaForView(this, (float) 0.7);
                    } else {
                        this.setAlpha((float) 0.7);
                    }

                }

            }
            // This gray shows through the 1-pixel margins as grid lines.
            this.setBackgroundColor(Color.GRAY);

        }

        // 旧版本系统没有setAlpha,用零时长的透明动画代替
        private void setAlphaForView(View v, float alpha) {
            // fillAfter keeps the alpha once the zero-length animation ends, else the view returns
            // to full opacity at once; a later animation on the same view replaces this one.
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);

        }
    }

    // Cells of one row, shown left to right in array order.
    public static class TableRow {
        private TableCell[] cell;

        public TableRow(TableCell[] cell) {
            this.cell = cell;
        }

        public int getSize() {
            return cell.length;
        }

        public TableCell getCellValue(int position) {
            // Past the end this returns null instead of throwing, while a negative position still
            // throws; the row view loop stays below getSize.
            return position >= cell.length ? null : cell[position];
        }
    }

    public static class TableCell {
        /**
         * GRID has no branch in TableRowView, so such a cell adds no view.
         */
        public static final int STRING = 0;
        public static final int IMAGE = 1;
        public static final int GRID = 2;

        /**
         * Text for STRING cells, an Integer drawable resource id for IMAGE cells.
         */
        public Object value;
        public int width;
        public int height;
        private int type;
        /**
         * Optional extra entries, each a map keyed "data" and "kcinfo".
         */
        public ArrayList<HashMap> list;
        private int fontsize;
        /**
         * Fields separated by "::"; fields 8 and 9 choose black or red text.
         */
        public String kcinfo;
        /**
         * When set, text is blue and the cell and row get 0.8 alpha instead of 0.7.
         */
        private boolean flag;
        // 背景
        public int backflag;
        // 颜色
        public int colorindex;

        public TableCell(Object object, int width, int height, int type,
                ArrayList<HashMap> list, int fontsize, boolean flag,
                int backflag, int colorindex, String kcinfo) {
            this.value = object;
            this.width = width;
            this.height = height;
            this.type = type;
            this.list = list;
            this.fontsize = fontsize;
            this.flag = flag;
            this.backflag = backflag;
            this.colorindex = colorindex;
            this.kcinfo = kcinfo;
        }
    }

    // One listener shared by all cells of all rows built by this adapter.
    private OnItemOnClickListener mItemOnClickListener;

    public void setItemOnClickListener(
            OnItemOnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    public interface OnItemOnClickListener {
        /**
         * subject is the cell's shown value and kcinfo its info string, both passed through
         * String.valueOf.
         */
        public void onItemClick(String subject, String kcinfo);
    }
}
