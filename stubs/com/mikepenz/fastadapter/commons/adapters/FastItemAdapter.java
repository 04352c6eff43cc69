// Stand-in for FastItemAdapter of com.mikepenz:fastadapter-commons 3.2.9 (not served): a FastAdapter
// that holds one ItemAdapter, built on the served fastadapter 3.2.9 core.
package com.mikepenz.fastadapter.commons.adapters;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.List;

public class FastItemAdapter<Item extends IItem> extends FastAdapter<Item> {
    private final ItemAdapter<Item> itemAdapter;

    public FastItemAdapter() {
        itemAdapter = new ItemAdapter<>();
        addAdapter(0, itemAdapter);
    }

    public FastItemAdapter<Item> add(List<Item> items) {
        itemAdapter.add(items);
        return this;
    }
}
