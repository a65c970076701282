/*
 * Plain data for one calculator row, kept in public fields that the calculator reads and changes
 * directly.
 */
package mobi.ixtevan.zainiqroaming.model;

/**
 * A row of the usage calculator: a slider value up to maxValue per day, its price per unit, and
 * for data rows the KB one unit uses on a mobile and on a tablet; the last figure is not used.
 */
public class UsageItem {
    public String title;
    public int iconRes;
    public int value;
    public int maxValue;
    public double price;
    public int mobileValue;
    public int tabletValue;

    public UsageItem(String title, int iconRes, int value, int maxValue, double price, int mobileValue, int tabletValue, int unusedValue) {
        this.title = title;
        this.iconRes = iconRes;
        this.value = value;
        this.maxValue = maxValue;
        this.price = price;
        this.mobileValue = mobileValue;
        this.tabletValue = tabletValue;
    }
}
