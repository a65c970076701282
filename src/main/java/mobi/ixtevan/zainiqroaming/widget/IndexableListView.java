/*
 * Replaces ListView fast scroll with a drawn index strip. sections() is the single gate: it
 * returns the adapter's sections only when the flag is on, the adapter is a SectionIndexer and the
 * list is non-empty, and drawing, interception and touch handling all do nothing without it.
 * dispatchDraw draws one label per equal slice of the padded height. A touch that starts in the
 * strip is taken from the children, and every move until it is lifted selects the first row of the
 * section under the finger.
 */
package mobi.ixtevan.zainiqroaming.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView whose fast scroll is an index strip: with fast scroll on, the adapter's sections
 * (SectionIndexer) are drawn top to bottom along the side with the larger padding (right on a
 * tie), and touching one jumps to its first row.
 */
public class IndexableListView extends ListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indexShown;
    private boolean indexing;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * super is never called, so the platform fast scroller stays off; the flag only turns the
     * strip on or off.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexShown = enabled;
        invalidate();
    }

    private Object[] sections() {
        // A missing adapter fails the instanceof test, so it also gives null.
        Object[] sections = indexShown && getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
        return sections != null && sections.length > 0 ? sections : null;
    }

    private float stripWidth() {
        return 20 * getResources().getDisplayMetrics().density;
    }

    private boolean onLeft() {
        return getPaddingLeft() > getPaddingRight();
    }

    private float rowHeight(Object[] sections) {
        // Each section gets an equal slice of the height inside the padding; for example, height
        // 540, top and bottom padding 20 and 10 sections give 50px per slice.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
    }

    private boolean inStrip(MotionEvent ev) {
        // The strip is measured from the view's edge, not from inside the padding; ties in padding
        // put it on the right.
        return sections() != null && (onLeft() ? ev.getX() < stripWidth() : ev.getX() > getWidth() - stripWidth());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null)
            return;
        float h = rowHeight(sections);
        float x = onLeft() ? stripWidth() / 2 : getWidth() - stripWidth() / 2;
        // Text is 70% of the smaller of the slice height and the strip width, so labels fit both
        // ways.
        paint.setTextSize(Math.min(h, stripWidth()) * 0.7f);
        // Each label's baseline sits three quarters of the way down its slice, e.g. at 20 + 50*i +
        // 37.5 with the numbers above.
        for (int i = 0; i < sections.length; i++)
            canvas.drawText(sections[i].toString(), x, getPaddingTop() + h * i + h * 0.75f, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming touches in the strip keeps child rows from getting presses meant for the index.
        return inStrip(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides; the rest of the gesture follows that choice even if the finger
        // leaves the strip.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            indexing = inStrip(ev);
        if (!indexing)
            return super.onTouchEvent(ev);
        Object[] sections = sections();
        if (sections != null) {
            // The slice under the finger: y 145 with top padding 20 and 50px slices gives 2.5,
            // truncated to 2.
            int section = (int) ((ev.getY() - getPaddingTop()) / rowHeight(sections));
            // Clamped so that dragging above the first label or below the last still picks a valid
            // section.
            section = Math.max(0, Math.min(sections.length - 1, section));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        // Indexing ends when the gesture ends, so the next gesture starts fresh.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
            indexing = false;
        return true;
    }
}
