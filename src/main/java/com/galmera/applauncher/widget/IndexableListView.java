package com.galmera.applauncher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.galmera.applauncher.utils.Utility;

/**
 * ListView with an index bar of its SectionIndexer's sections along the right edge, shown once
 * fast scroll is enabled. Touching or dragging over a letter selects the first position of that
 * section. The platform fast scroller is not used.
 */
public class IndexableListView extends ListView {

    // Not initialised in the declaration: the ListView constructor may already call
    // setFastScrollEnabled, before field initialisers run.
    private boolean indexBarEnabled;
    private SectionIndexer indexer;
    private Object[] sections;
    private boolean isIndexing = false;
    private Paint barPaint;
    private Paint letterPaint;
    private float barWidth;
    private float letterSize;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = Utility.dp2px(getResources(), 24);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(0x22000000);
        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setColor(0xFF666666);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterSize = Utility.sp2px(getResources(), 12);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexBarEnabled = enabled;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SectionIndexer)
            updateSections((SectionIndexer) adapter);
    }

    /**
     * Reads the sections again, after the adapter rebuilt them, and redraws the bar.
     */
    public void updateSections(SectionIndexer indexer) {
        this.indexer = indexer;
        sections = indexer.getSections();
        invalidate();
    }

    private boolean hasIndexBar() {
        return indexBarEnabled && sections != null && sections.length > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!hasIndexBar())
            return;
        float left = getWidth() - barWidth;
        float sectionHeight = (float) getHeight() / sections.length;
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        // Each letter is centred in its equal share of the height, shrunk if the share is small.
        letterPaint.setTextSize(Math.min(letterSize, sectionHeight * 0.8f));
        float textOffset = -(letterPaint.ascent() + letterPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++)
            canvas.drawText(String.valueOf(sections[i]), left + barWidth / 2,
                    sectionHeight * i + sectionHeight / 2 + textOffset, letterPaint);
    }

    /**
     * Takes a touch that starts on the bar from the row under it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && hasIndexBar()
                && ev.getX() >= getWidth() - barWidth)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!hasIndexBar() || ev.getX() < getWidth() - barWidth)
                    break;
                isIndexing = true;
                selectSectionAt(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isIndexing)
                    break;
                selectSectionAt(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isIndexing)
                    break;
                isIndexing = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void selectSectionAt(float y) {
        int section = (int) (y * sections.length / getHeight());
        section = Math.max(0, Math.min(section, sections.length - 1));
        setSelection(indexer.getPositionForSection(section));
    }
}
