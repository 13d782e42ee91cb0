/*
 * Splits TextViewHelper.EMOTICONS into pages of PAGE_SIZE and gives each page a seven-column
 * GridView with 21 cells. Cells past the end of the list stay blank, and the last cell of every
 * page shows the same fixed glyph. Clicks reach the activity only if it implements
 * AdapterView.OnItemClickListener. It receives the position on the page, so the emoticon index is
 * page × PAGE_SIZE + position, and position PAGE_SIZE means the last cell.
 */
package com.rallerel.mglive.ui.discovery.publisher.emoticon;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rallerel.mglive.ui.discovery.publisher.pic.TextViewHelper;

/**
 * The emoticon pages: 20 emoticons and a backspace cell (the 21st) to a page, seven across. A tap is
 * reported to the activity (its item click listener) with the cell's position on the page.
 */
public class EmoticonViewPagerAdapter extends PagerAdapter {

    public static final int PAGE_SIZE = 20;
    private static final int COLUMNS = 7;

    private final Activity mActivity;

    public EmoticonViewPagerAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Ceiling division: for example, 45 emoticons give (45 + 19) / 20 = 3 pages, and an empty
        // list gives 0.
        return (TextViewHelper.EMOTICONS.length + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        GridView grid = new GridView(mActivity);
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Always 21 cells, even on the last page, so the last cell keeps the same place.
                return PAGE_SIZE + 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when it is a TextView.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
                cell.setGravity(Gravity.CENTER);
                // The one-argument setTextSize takes scaled pixels.
                cell.setTextSize(24);
                // For example, page 2, position 5 gives index 45; trailing cells on the last page
                // fall past the array and are blanked.
                int index = page * PAGE_SIZE + position;
                if (position == PAGE_SIZE) {
                    cell.setText("\u232B");
                } else if (index < TextViewHelper.EMOTICONS.length) {
                    cell.setText(TextViewHelper.EMOTICONS[index]);
                } else {
                    // Blank text keeps a reused cell from showing an emoticon from another page.
                    cell.setText("");
                }
                return cell;
            }
        });
        // Without that interface the grid gets no click listener, and taps do nothing.
        if (mActivity instanceof AdapterView.OnItemClickListener) {
            grid.setOnItemClickListener((AdapterView.OnItemClickListener) mActivity);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
