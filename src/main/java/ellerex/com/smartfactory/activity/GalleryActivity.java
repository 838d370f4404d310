/*
 * Shows the album screen. It inflates activity_gallery, binds the title view by injection and sets
 * a back button and the title, with no further behaviour.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 相册，同事圈的图片格子点开
 */
public class GalleryActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        FinalActivity.initInjectedView(this);

        titleView.setLeftBtnVisible(true);
        titleView.setTitle("相册");
    }
}
