package com.welvavia.keepmeon.listener;

import com.welvavia.keepmeon.model.AppInfo;

import java.util.List;

/**
 * Callback interface for {@link com.welvavia.keepmeon.task.GetRunningAppsTask}
 */
public interface GetRunningAppsTaskListener {
    /**
     * Triggered when {@link com.welvavia.keepmeon.task.GetRunningAppsTask} finishes process running apps list
     *
     * @param appInfoList {@link java.util.List} of {@link AppInfo}
     */
    void onRunningAppsRetrieved(List<AppInfo> appInfoList);
}
