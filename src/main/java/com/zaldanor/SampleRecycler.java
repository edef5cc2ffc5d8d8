package com.zaldanor;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An empty adapter that a list holds until its data is loaded.
 */
public class SampleRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
