/*
 * Shows one selection list, chosen by the int flag extra, and returns the pick to the caller
 * through setResult: 256 lists plates, 257 house types and 272 prices. The lists come from static
 * fields of HttpGetJson. When any of them is missing, setData first fills them from a cached
 * string, then builds lv1's adapter. For 257 and 272 a tap on lv1 returns at once. For 256 the tap
 * fills lv2 with that plate's children, and the result is sent only after a tap on lv2, carrying
 * the joined area name and the child id.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdarex.R;
import com.evdarex.activity.adapter.ArrayAdapter;
import com.evdarex.activity.adapter.PlateAdapter;
import com.evdarex.activity.adapter.PriceAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.bean.BuildInfo;
import com.evdarex.bean.PlateInfo;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends BaseActivity
{

    private NavigationBar navigationBar;
    private ListView lv1, lv2;
    private List<String> platelist;
    /**
     * Selection mode from the intent; it is -1 when absent, and then no list is filled and taps do
     * nothing.
     */
    private int flag = -1;
    private int position = -1;
    private List<String> buildlist;

    /**
     * Name of the plate last tapped in lv1, put before the child name in the result.
     */
    private String area = "";
    private String conditonString = "";
    /**
     * Counts reloads from the cached string so that setData's recursion stops after three.
     */
    private int times = 0;
    /**
     * Set only in mode 256, so that a tap in lv1 can mark the selected row.
     */
    ArrayAdapter<String> plateAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_layout);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.init();
        lv1 = (ListView) findViewById(R.id.lv_select);
        lv2 = (ListView) findViewById(R.id.lv_select2);
        flag = getIntent().getIntExtra("flag", -1);
        setData();
        if (flag == 256)
            navigationBar.setTitle("选择区域");
        else if (flag == 257)
            navigationBar.setTitle("选择房型");
        else if (flag == 272)
            navigationBar.setTitle("选择价格");
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    switch (flag)
                    {
                    case 256:
                        lv2.setVisibility(View.VISIBLE);
                        // lv1 row p is plate_list index p + 2, because getPlateList skips the
                        // first two entries; row 0 is index 2.
                        area = HttpGetJson.plate_list.get(position + 2).getPlateName();
                        SelectActivity.this.position = position + 2;
                        if (plateAdapter != null)
                        {
                            // Receives the row position, not the plate_list index.
                            plateAdapter.setSelectPosition(position);
                            plateAdapter.notifyDataSetChanged();
                        }
                        // childlist is refilled here and the same list is given to the adapter, so
                        // lv2's rows and the list read by lv2's listener stay in step.
                        List<PlateInfo> list = getChildPlate(HttpGetJson.plate_list.get(position + 2).getChildPlate());
                        PlateAdapter plateAdapter2 = new PlateAdapter(SelectActivity.this, list);
                        lv2.setAdapter(plateAdapter2);
                        break;
                    case 257:
                        Intent data = new Intent();
                        data.putExtra("housetype", buildlist.get(position));
                        SelectActivity.this.setResult(RESULT_OK, data);
                        finish();
                        break;
                    case 272:
                        Intent data1 = new Intent();
                        data1.putExtra("price", HttpGetJson.priceList.get(position).getName());
                        SelectActivity.this.setResult(RESULT_OK, data1);
                        finish();
                        break;
                    }
                }
            });

        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Ignores a tap whose position lies past the current child list.
                    if (childlist != null && childlist.size() > position)
                    {
                        Intent data = new Intent();
                        // Area and child names are joined with no separator.
                        data.putExtra("area", area + childlist.get(position).getPlateName());
                        data.putExtra("id", childlist.get(position).getPlateID());
                        SelectActivity.this.setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
    }

    private void setData()
    {
        // If any list is missing, the cached condition string is parsed and setData tries again,
        // at most three times. Example: if the lists stay null, setData runs four times and parses
        // the string three times, then leaves lv1 without an adapter. An empty cached string stops
        // at the first pass.
        if (HttpGetJson.plate_list == null || HttpGetJson.housetype_list == null || HttpGetJson.priceList == null)
        {
            conditonString = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
            if (!conditonString.equals("") && times < 3)
            {
                times++;
                HttpGetJson.getinstance().setConditionList(conditonString);
                setData();
            }
        }
        else
        {
            switch (flag)
            {
            case 256:
                getPlateList(HttpGetJson.plate_list);
                plateAdapter = new ArrayAdapter<String>(SelectActivity.this, R.layout.textview, platelist);
                lv1.setAdapter(plateAdapter);
                break;
            case 257:
                getBuildList(HttpGetJson.build_list);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectActivity.this, R.layout.textview,
                        buildlist);
                lv1.setAdapter(adapter);
                break;
            case 272:
                PriceAdapter adaper = new PriceAdapter(SelectActivity.this, HttpGetJson.priceList);
                lv1.setAdapter(adaper);
                break;
            }
        }
    }

    private List<PlateInfo> childlist = new ArrayList<PlateInfo>();

    // 子板块列表，跳过第一项
    private List<PlateInfo> getChildPlate(List<PlateInfo> list)
    {
        // Reuses the one childlist instance and skips the first child, so children [c0, c1, c2]
        // give [c1, c2], and lv2 row 0 is c1.
        childlist.clear();
        for (int i = 1; i < list.size(); i++)
            childlist.add(list.get(i));
        return childlist;
    }

    // 板块名称列表，跳过前两项
    private void getPlateList(List<PlateInfo> list)
    {
        // Builds a new list each call, holding names from plate_list index 2 onward in order.
        platelist = new ArrayList<String>();
        for (int i = 2; i < list.size(); i++)
        {
            String str = list.get(i).getPlateName();
            platelist.add(str);
        }
    }

    // 生成房型名称列表
    private void getBuildList(List<BuildInfo> list)
    {
        buildlist = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
        {
            String str = list.get(i).getName();
            buildlist.add(str);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
