// Stand-in for SectionedRecyclerViewAdapter SectionedRecyclerViewAdapter, written from this app's calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows its sections one after another in the order they were added; each section contributes
 * its header row and then its item rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Map<String, StatelessSection> sectionsByTag = new LinkedHashMap<>();
    private final List<StatelessSection> sections = new ArrayList<>();

    /** Adds the section under tag, after the ones already added. */
    public void addSection(String tag, StatelessSection section) {
        sectionsByTag.put(tag, section);
        sections.clear();
        sections.addAll(sectionsByTag.values());
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            // Every section counts a header row here, unlike the library, which adds one only for
            // a section that has a header layout and leaves out sections set invisible.
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    /** View type = section index * 2, plus 1 for an item row. */
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int size = 1 + sections.get(i).getContentItemsTotal();
            if (position < start + size) {
                return i * 2 + (position == start ? 0 : 1);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StatelessSection section : sections) {
            int size = 1 + section.getContentItemsTotal();
            if (position < start + size) {
                if (position == start) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - start - 1);
                }
                return;
            }
            start += size;
        }
    }
}
