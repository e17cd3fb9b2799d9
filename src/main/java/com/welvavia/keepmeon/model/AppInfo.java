package com.welvavia.keepmeon.model;

/**
 * Holds an application's name and package name
 */
public class AppInfo {

    private String name;
    private String packagename;

    /**
     * Neither field is checked. equals and hashCode dereference the package name, so a null one
     * throws there.
     */
    public AppInfo(String name, String packagename){
        this.name = name;
        this.packagename = packagename;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppInfo appInfo = (AppInfo) o;

        // Equality depends on the package name alone. The display name is ignored.
        return getPackagename().equals(appInfo.getPackagename());
    }

    @Override
    public int hashCode() {
        // The package name alone, as in equals.
        return getPackagename().hashCode();
    }
}
