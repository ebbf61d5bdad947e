package com.rennelia.sharefile.fmanager.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter of sections, each shown as a header row followed by its items. Empty
 * sections are not shown at all. Subclasses give the section and item counts and bind the rows;
 * this class maps adapter positions to sections.
 * <p>
 * Positions: an adapter position counts header rows, a relative position is the index inside the
 * section, and an absolute position counts the items of all shown sections but no header. In the
 * first section the adapter position is therefore the absolute position + 1.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    private GridLayoutManager layoutManager;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    /**
     * View type of an item row; VIEW_TYPE_ITEM (-1) unless a subclass tells them apart. Headers
     * always get VIEW_TYPE_HEADER (-2).
     */
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * Lets headers take a whole row of the grid while items take one cell each.
     */
    public void setLayoutManager(GridLayoutManager manager) {
        layoutManager = manager;
        if (manager == null) {
            return;
        }
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public boolean isHeader(int position) {
        return locate(position)[1] == -1;
    }

    /**
     * Section index and relative position of an adapter position; the relative position of a
     * header is -1.
     */
    public int[] getSectionIndexAndRelativePosition(int position) {
        int[] location = locate(position);
        return new int[]{location[0], location[1]};
    }

    /**
     * Adapter position of the item at an absolute position: the absolute position plus one
     * header row for each shown section up to and including the item's own.
     */
    public int getAdapterPosition(int absolutePosition) {
        int headers = 0;
        int itemsBefore = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int count = getItemCount(section);
            if (count == 0) {
                continue;
            }
            headers++;
            if (absolutePosition < itemsBefore + count) {
                break;
            }
            itemsBefore += count;
        }
        return absolutePosition + headers;
    }

    /**
     * Walks the shown sections up to the position and returns {section, relative, absolute}.
     * A header yields relative -1 and the absolute position of the section's first item.
     */
    private int[] locate(int position) {
        int headerPosition = 0;
        int itemsBefore = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int count = getItemCount(section);
            if (count == 0) {
                continue;
            }
            if (position <= headerPosition + count) {
                int relative = position - headerPosition - 1;
                return new int[]{section, relative, itemsBefore + Math.max(relative, 0)};
            }
            headerPosition += count + 1;
            itemsBefore += count;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    /**
     * One header row per non-empty section plus its items.
     */
    @Override
    public final int getItemCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int items = getItemCount(section);
            if (items > 0) {
                count += items + 1;
            }
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] location = locate(position);
        if (location[1] == -1) {
            return VIEW_TYPE_HEADER;
        }
        return getItemViewType(location[0], location[1], location[2]);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int[] location = locate(position);
        if (location[1] == -1) {
            onBindHeaderViewHolder(holder, location[0]);
        } else {
            onBindViewHolder(holder, location[0], location[1], location[2]);
        }
    }
}
