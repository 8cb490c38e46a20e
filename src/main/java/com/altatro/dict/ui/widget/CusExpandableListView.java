/*
 * Gives an ExpandableListView that pins a copy of the current group's header at the top while that
 * group's children scroll past. After normal drawing, dispatchDraw asks the adapter for the header
 * of the group owning the first visible row, sizes it to the list's inner width and draws it over
 * the top edge, and the next group's header pushes it up as it arrives. The list keeps its own
 * scroll listener and forwards to any listener set later. WrapperExpandableListAdapter passes
 * every call to the wrapped adapter and repeats its data-change notices to its own observers.
 */
package com.altatro.dict.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group header stays at the top while its children scroll, and
 * the adapter wrapper it takes.
 */
public class CusExpandableListView {
    public static class FloatingGroupExpandableListView extends ExpandableListView {
        /**
         * One view reused on every frame as convertView, so the adapter rebinds it instead of
         * inflating a new one; it is only drawn, never added to the list.
         */
        private View floatingView;
        private OnScrollListener scrollListener;

        public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The list keeps its own scroll listener; the one set from outside hears the scrolls
            // through it from then on.
            super.setOnScrollListener(new OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
                }

                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (scrollListener != null) scrollListener.onScroll(view, first, visible, total);
                }
            });
        }

        @Override
        public void setOnScrollListener(OnScrollListener listener) {
            // Stores the listener instead of installing it; the list's own listener keeps
            // forwarding, and null stops the forwarding.
            scrollListener = listener;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            ExpandableListAdapter adapter = getExpandableListAdapter();
            if (adapter == null || getChildCount() == 0) return;
            // The packed position says whether the top row is a group header, a child or neither.
            long packed = getExpandableListPosition(getFirstVisiblePosition());
            int type = getPackedPositionType(packed);
            // Nothing floats when the top row is not a group or child, or when it is a group
            // header whose top is not above the top padding, since the real header is then fully
            // shown.
            if (type == PACKED_POSITION_TYPE_NULL
                    || (type == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop())) return;
            // Always bound as expanded, to the group that owns the top row.
            floatingView = adapter.getGroupView(getPackedPositionGroup(packed), true, floatingView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // The width is exact and the height unspecified, so the header takes its natural
            // height; the translate below places it.
            floatingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            floatingView.layout(0, 0, width, floatingView.getMeasuredHeight());
            // The next group's header pushes the floating one up.
            int offset = 0;
            // Example: with a 40 px header, padding 0 and the next group's header at top 25, the
            // offset is min(0, 25 - 0 - 40) = -15, so the copy is drawn 15 px higher; from 40 px
            // down it stays at 0.
            if (getChildCount() > 1 && getPackedPositionType(getExpandableListPosition(getFirstVisiblePosition() + 1))
                    == PACKED_POSITION_TYPE_GROUP) {
                offset = Math.min(0, getChildAt(1).getTop() - getPaddingTop() - floatingView.getMeasuredHeight());
            }
            // Save and restore keep the translate from shifting later drawing on this canvas.
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
            floatingView.draw(canvas);
            canvas.restore();
        }
    }

    public static class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
        private final ExpandableListAdapter wrapped;

        public WrapperExpandableListAdapter(ExpandableListAdapter wrapped) {
            this.wrapped = wrapped;
            // Changes in the wrapped adapter are repeated to this wrapper's observers, such as the
            // list that shows it.
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        public int getGroupCount() {
            return wrapped.getGroupCount();
        }

        public int getChildrenCount(int groupPosition) {
            return wrapped.getChildrenCount(groupPosition);
        }

        public Object getGroup(int groupPosition) {
            return wrapped.getGroup(groupPosition);
        }

        public Object getChild(int groupPosition, int childPosition) {
            return wrapped.getChild(groupPosition, childPosition);
        }

        public long getGroupId(int groupPosition) {
            return wrapped.getGroupId(groupPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return wrapped.getChildId(groupPosition, childPosition);
        }

        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return wrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            return wrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return wrapped.isChildSelectable(groupPosition, childPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Passes expand and collapse on, so the wrapped adapter can track them;
            // BaseExpandableListAdapter's own versions do nothing.
            wrapped.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            wrapped.onGroupCollapsed(groupPosition);
        }
    }
}
