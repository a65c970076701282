/*
 * A usage row priced per call or message. It adds nothing to UsageItem and only passes its values
 * through.
 */
package mobi.ixtevan.zainiqroaming.model;

/**
 * A call or SMS row of the usage calculator; only value and price count.
 */
public class CostItem extends UsageItem {

    public CostItem(String title, int iconRes, int value, int maxValue, double price, int mobileValue, int tabletValue, int unusedValue) {
        super(title, iconRes, value, maxValue, price, mobileValue, tabletValue, unusedValue);
    }
}
