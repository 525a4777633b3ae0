/*
 * Fills a ListView with 150 image URLs, fifteen addresses repeated ten times, and passes them with
 * the shared ImageLoader to ListAdapter.
 */
package com.ts.frescouse;

import android.widget.ListView;

import com.sample.demo.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewActivity extends BaseActivity {

    private ListView listView;

    @Override
    public void initView() {
        listView = getView(R.id.list_view);
        List<String> data = new ArrayList<>();

        // Each of the 10 passes appends the same 15 URLs in the same order, so the list holds 150
        // entries and entry i is the (i % 15)-th address of this block.
        for (int i = 0; i < 10; i++) {
            data.add("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
            data.add("http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg");
            data.add("http://d.lanrentuku.com/down/png/1512/2015shengdanjie-png-tubiao/reindeer.png");
            data.add("http://img.bizhi.sogou.com/images/2015/07/14/1230625.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/06/17/1202975.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/06/17/1202977.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/05/15/1173409.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/05/15/1173405.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/05/15/1173406.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/05/15/1173390.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/05/15/1173384.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/05/15/1173301.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/03/12/1113220.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/03/12/1113215.jpg?f=download");
            data.add("http://img.bizhi.sogou.com/images/2015/03/12/1113211.jpg?f=download");
        }

        // The list is built inside initView, so each onCreate, such as one after a configuration
        // change, builds a fresh 150-entry list and adapter.
        listView.setAdapter(new ListAdapter(this, data, imageLoader));
    }

    @Override
    public int layout() {
        return R.layout.activity_list_view;
    }
}
