/*
 * Mutable bean pairing a parameter name with a checked flag, changed only through its setters;
 * unlike the model classes it is not Serializable and has no JSON constructor.
 */
package com.synelin.proximity.models.object;

public class SearchParamItem {
    private  String paramName;
    private  boolean checked;

    /**
     * Leaves paramName null and checked false until the setters run.
     */
    public SearchParamItem() {
    }

    public SearchParamItem(String paramName,boolean checked) {
        this.paramName=paramName;
        this.checked=checked;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "SearchParamItem{" +
                "paramName='" + paramName + '\'' +
                ", checked=" + checked +
                '}';
    }
}
