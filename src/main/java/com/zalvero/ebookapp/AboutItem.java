package com.zalvero.ebookapp;

/**
 * One row of the About list: the name of its icon drawable, a key and a value.
 */
public class AboutItem
{
    private final String iconName;
    private final String key;
    private final String value;

    public AboutItem(String iconName, String key, String value)
    {
        this.iconName=iconName;
        this.key=key;
        this.value=value;
    }

    public String getIconName()
    {
        return iconName;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
