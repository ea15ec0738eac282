/*
 * Shows a list of PermissionPolicy entries in a RecyclerView, one row per policy with its title,
 * description and icon, using the item_policy layout. The framework's onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindHolder, which work on the nested holder type.
 */
package com.db.policylib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PolicyAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept as the caller's own list rather than a copy; a null list shows no rows.
     */
    private List<PermissionPolicy> policies;
    private LayoutInflater inflater;

    public PolicyAdapter(Context context, List<PermissionPolicy> policies) {
        this.context = context;
        this.policies = policies;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class PolicyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView desView;
        ImageView iconView;

        PolicyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            desView = itemView.findViewById(R.id.tv_des);
            iconView = itemView.findViewById(R.id.iv_icon);

        }
    }


    public PolicyViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new PolicyViewHolder(
                inflater.inflate(R.layout.item_policy, parent, false));
    }


    public void bindHolder(PolicyViewHolder holder, int position) {
        holder.titleView.setText(policies.get(position).getTitle());
        holder.desView.setText(policies.get(position).getDes());
        holder.iconView.setImageResource(policies.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return policies == null ? 0 : policies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the single view type 0 covers all positions.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PolicyViewHolder instances.
        bindHolder((PolicyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
