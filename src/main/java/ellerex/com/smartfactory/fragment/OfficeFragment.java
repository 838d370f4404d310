/*
 * Shows a grid of five office shortcuts and opens the matching screen when one is tapped. The grid
 * items are built from two parallel arrays of titles and icons when the view is first created. The
 * click handler maps each grid position to a screen in that same order. The inflated view is
 * cached, so returning to the fragment reuses the existing grid instead of rebuilding it.
 */
package ellerex.com.smartfactory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.ApplyForExtraWorkActivity;
import ellerex.com.smartfactory.activity.ApplyForLeaveActivity;
import ellerex.com.smartfactory.activity.CheckinRecordActivity;
import ellerex.com.smartfactory.activity.DataStatisticsActivity;
import ellerex.com.smartfactory.activity.MySalaryActivity;
import ellerex.com.smartfactory.adapter.OfficeGridAdapter;
import ellerex.com.smartfactory.model.OfficeGridItemBean;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class OfficeFragment extends Fragment {
    @ViewInject(id = R.id.office_grid_view)
    GridView gridView;
    private View rootView;

    private List<OfficeGridItemBean> gridItems;

    private OfficeGridAdapter gridAdapter;

    /**
     * Title i, icon i and switch case i all describe the same item, so reordering one of the three
     * requires reordering the other two.
     */
    private String[] itemTitles = {
            "请假申请",
            "加班申请",
            "打卡记录",
            "我的工资单",
            "数据统计"
    };

    private int[] itemIcons = {
            R.mipmap.ic_apply_for_leave,
            R.mipmap.ic_apply_for_extra_work,
            R.mipmap.ic_checkin_record,
            R.mipmap.ic_my_salary,
            R.mipmap.ic_data_statistics
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, injects the grid view and builds its items; later calls
        // reuse the same tree and adapter.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_office, container, false);
            FinalActivity.initInjectedView(this, rootView);
            initGrid();
        } else if (rootView.getParent() != null) {
            // 缓存的rootView还在上次的父布局里,先移出再返回
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initGrid() {
        gridItems = new ArrayList<OfficeGridItemBean>();
        // The loop length comes from itemTitles, so itemIcons must be at least as long.
        for(int i = 0; i < itemTitles.length; i++) {
            OfficeGridItemBean bean = new OfficeGridItemBean();
            bean.setResId(itemIcons[i]);
            bean.setTitle(itemTitles[i]);
            gridItems.add(bean);
        }
        gridAdapter = new OfficeGridAdapter(getActivity(), gridItems, R.layout.office_grid_item);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the item arrays: 0 is the leave request, 1 the overtime
                // request, and so on up to 4 for statistics.
                switch (position) {
                    case 0:
                        openActivity(ApplyForLeaveActivity.class);
                        break;
                    case 1:
                        openActivity(ApplyForExtraWorkActivity.class);
                        break;
                    case 2:
                        openActivity(CheckinRecordActivity.class);
                        break;
                    case 3:
                        openActivity(MySalaryActivity.class);
                        break;
                    case 4:
                        openActivity(DataStatisticsActivity.class);
                        break;
                    // Positions outside 0 to 4 do nothing.
                    default:
                        break;
                }
            }
        });
    }

    private void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
