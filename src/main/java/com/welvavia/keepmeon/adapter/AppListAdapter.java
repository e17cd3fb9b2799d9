package com.welvavia.keepmeon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvavia.keepmeon.R;
import com.welvavia.keepmeon.model.AppInfo;
import com.welvavia.keepmeon.model.AppList;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row a package, with a tick that adds it to or removes it from {@link AppList}
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {

    private int mResource;

    public AppListAdapter(Context context, int resource, List<AppInfo> appInfoList) {
        // Backed by a list of its own, so a null appInfoList still gives an empty adapter.
        super(context, resource, new ArrayList<AppInfo>());
        mResource = resource;
        if (appInfoList != null) {
            addAll(appInfoList);
        }
    }

    /**
     * Replaces the rows with the given apps and redraws the list
     *
     * @param appInfoList {@link List} of {@link AppInfo}
     */
    public void updateData(List<AppInfo> appInfoList) {
        clear();
        addAll(appInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }

        final AppInfo appInfo = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(appInfo.getName());
        ((TextView) row.findViewById(R.id.packagename)).setText(appInfo.getPackagename());

        CheckBox checkBox = row.findViewById(R.id.checkbox);
        // Drops a recycled row's listener before its tick is set to this row's app.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(AppList.getInstance().isAppInList(appInfo.getPackagename()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppList.getInstance().addApp(appInfo.getPackagename());
                } else {
                    AppList.getInstance().removeApp(appInfo.getPackagename());
                }
                // Saved at once: getAppList reloads and merges the saved list, so an unsaved
                // removal would come back.
                AppList.getInstance().saveList(getContext());
            }
        });

        return row;
    }
}
