/*
 * Holds navigation data in private lists reached through getters and setters: app function models
 * and index templates as untyped objects, and nav bars as Navigation items.
 */
package com.elralio.smarthome.support.api.bean.tc;

import java.util.List;

public class NavigationBean {

    private List<Object> appFunctionModels;
    private List<Object> indexTemplates;
    private List<Navigation> navBars;

    /**
     * Getters return the stored list itself and give null until a setter or parser has filled it.
     */
    public List<Object> getAppFunctionModels() {
        return appFunctionModels;
    }

    public List<Object> getIndexTemplates() {
        return indexTemplates;
    }

    public List<Navigation> getNavBars() {
        return navBars;
    }

    /**
     * Setters keep the given list reference as is, so later changes to that list show through
     * here.
     */
    public void setAppFunctionModels(List<Object> appFunctionModels) {
        this.appFunctionModels = appFunctionModels;
    }

    public void setIndexTemplates(List<Object> indexTemplates) {
        this.indexTemplates = indexTemplates;
    }

    public void setNavBars(List<Navigation> navBars) {
        this.navBars = navBars;
    }
}
