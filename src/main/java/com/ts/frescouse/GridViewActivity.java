/*
 * Fills a GridView with 300 image URLs, three addresses repeated 100 times, and passes them with
 * the shared ImageLoader to GridAdapter.
 */
package com.ts.frescouse;

import android.widget.GridView;

import com.sample.demo.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewActivity extends BaseActivity {

    private GridView gridView;

    @Override
    public void initView() {
        gridView = getView(R.id.grid_view);
        List<String> data = new ArrayList<>();

        // Each pass appends 3 entries in fixed order, so 100 passes give 300 items and entry i is
        // the (i % 3)-th address.
        for (int i = 0; i < 100; i++) {
            data.add("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
            data.add("http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg");
            data.add("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png");
        }

        gridView.setAdapter(new GridAdapter(this, data, imageLoader));
    }

    @Override
    public int layout() {
        return R.layout.activity_grid_view;
    }
}
