package com.alvilia.cleanboost.adapter;

public class ScannerItemProperty
{
    private String item;
    private int number;
    /**
     * New items start checked; the adapter's check box then shows and changes this state.
     */
    private boolean isChecked = true;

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
