/*
 * Small replacement for the sectioned RecyclerView adapter library (not served), written from the
 * project's subclass: each section is a header, its items, then a footer where it has one. The
 * row table is rebuilt whenever the adapter is notified, so data changed without a notify shows
 * only after the next one.
 */
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Header, footer and item rows always get the fixed types -1, -2 and -3 here; the library also
 * lets subclasses supply their own view types for each of these kinds, which this stub does not
 * offer.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    private int[] sectionForPosition = new int[0];
    private int[] positionWithinSection = new int[0];
    private int[] typeForPosition = new int[0];
    private int count = 0;
    private boolean built = false;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                build();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                build();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                build();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                build();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                build();
            }
        });
    }

    private void build() {
        int sections = getSectionCount();
        int total = 0;
        for (int s = 0; s < sections; s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[total];
        positionWithinSection = new int[total];
        typeForPosition = new int[total];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            set(p++, s, 0, TYPE_SECTION_HEADER);
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                set(p++, s, i, TYPE_ITEM);
            }
            if (hasFooterInSection(s)) {
                set(p++, s, 0, TYPE_SECTION_FOOTER);
            }
        }
        count = total;
        built = true;
    }

    private void set(int position, int section, int index, int type) {
        sectionForPosition[position] = section;
        positionWithinSection[position] = index;
        typeForPosition[position] = type;
    }

    private void ensureBuilt() {
        if (!built) {
            build();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        build();
    }

    @Override
    public int getItemCount() {
        ensureBuilt();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ensureBuilt();
        return typeForPosition[position];
    }

    public boolean isSectionHeaderPosition(int position) {
        ensureBuilt();
        return typeForPosition[position] == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        ensureBuilt();
        return typeForPosition[position] == TYPE_SECTION_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ensureBuilt();
        int section = sectionForPosition[position];
        int type = typeForPosition[position];
        if (type == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, section, position);
        } else if (type == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position], type);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section, int realPosition);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position, int viewType);
}
