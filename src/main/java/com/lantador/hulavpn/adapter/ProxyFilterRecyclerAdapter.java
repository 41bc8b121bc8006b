/*
 * Lists app entries with a name, an icon and a switch, and keeps each entry's type in step with
 * the switch: checked means type 0, unchecked means type 1. Taps update the AppInfo in the shared
 * list directly. The tapped position is then reported to the optional listener, which the owner
 * assigns through the public field.
 */
package com.lantador.hulavpn.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantador.hulavpn.R;

import app.filter.data.model.AppInfo;

import java.util.List;

public class ProxyFilterRecyclerAdapter extends RecyclerView.Adapter {
    public List<AppInfo> apps;
    public OnItemToggleListener listener;

    public ProxyFilterRecyclerAdapter(List<AppInfo> list) {
        apps = list;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
        // Reads the item through the holder's current position rather than the one passed in.
        AppInfo app = apps.get(appViewHolder.getBindingAdapterPosition());
        appViewHolder.nameView.setText(app.getAppName());
        appViewHolder.iconView.setImageDrawable(app.getIcon());
        appViewHolder.switchView.setChecked(app.getType() == 0);
        // Consumes only ACTION_MOVE, so dragging the thumb cannot change the switch while a tap
        // still reaches the click listener.
        appViewHolder.switchView.setOnTouchListener((view, motionEvent) -> motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE);
        appViewHolder.switchView.setOnClickListener(view -> {
            // SwitchCompat has already flipped its checked state when onClick runs, so the new
            // state is read here: a switch turned on stores 0 and a switch turned off stores 1.
            apps.get(appViewHolder.getBindingAdapterPosition()).setType(!appViewHolder.switchView.isChecked() ? 1 : 0);
            if (listener != null) {
                // Null-checked because this class never assigns a listener.
                listener.onItemToggled(appViewHolder.getBindingAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter_app, viewGroup, false));
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public SwitchCompat switchView;

        public AppViewHolder(@NonNull View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_app_name);
            iconView = view.findViewById(R.id.iv_app_icon);
            switchView = view.findViewById(R.id.switch_app);
        }
    }

    public interface OnItemToggleListener {
        void onItemToggled(int position);
    }
}
