/*
 * Sets up the screen for posting to the colleague feed: a title bar with a back button and an
 * image grid bound to PublishImageAdapter.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.PublishImageAdapter;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发表同事圈动态：输入文字，图片格子的第一格（null）是添加图片
 */
public class PublishStateActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.grid_view)
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_state);
        FinalActivity.initInjectedView(this);

        titleView.setLeftBtnVisible(true);
        titleView.setTitle("发表动态");
        // The single null entry gives the grid exactly one cell, the add-image one, before any
        // image has been chosen.
        List<File> images = new ArrayList<>();
        images.add(null);
        gridView.setAdapter(new PublishImageAdapter(this, images, R.layout.publish_grid_item));
    }
}
