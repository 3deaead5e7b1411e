package com.alvilia.cleanboost.adapter;

public class ScannerItemProperty
{
    private String item;
    private int number;
    /**
     * New items start unchecked; the adapter marks an item checked when its row is bound.
     */
    private boolean isChecked = false;

    public ScannerItemProperty(String item, int number)
    {
        this.item = item;
        this.number = number;
    }

    public boolean getChecked()
    {
        return isChecked;
    }

    public String getItem()
    {
        return item;
    }

    public int getNumber()
    {
        return number;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

}
