/*
 * Shows a list of remote file entries in a RecyclerView, one netdisk_list_item row for each
 * FileItemVo in the list passed to the constructor. Binding fills each row's size, name,
 * modification time and type icon from its entry. A plain tap on a row goes to the registered
 * OnItemClickListener with the row's current adapter position, and a long press goes to the
 * overridable onItemLongClick hook. The adapter keeps a reference to the given list and reads it
 * on every bind and count.
 */
package com.example.dwd.myapplication;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolor.utils.DateUtil;
import com.dalvolor.utils.FileType;
import com.dalvolor.utils.FileUtils;
import com.pan.bean.FileItemVo;

import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private ItemLongClickListener itemLongClickListener;

    private OnItemClickListener onItemClickListener;

    private List<FileItemVo> files;

    public FileListAdapter(List<FileItemVo> files) {
        this.files = files;
    }

    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.netdisk_list_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        FileItemVo fileItemVo = files.get(position);
        // Directories show an empty size, because formatSize formats only when isdir is 0.
        holder.sizeText.setText(formatSize(fileItemVo.getIsdir(), fileItemVo.getSize()));
        holder.nameText.setText(fileItemVo.getServer_filename());
        // server_mtime is treated as seconds and scaled to the milliseconds Date expects; for
        // example, 1,700,000,000 becomes 1,700,000,000,000 ms. The 1000L literal keeps the product
        // in long arithmetic.
        holder.timeText.setText(DateUtil.format2t(new Date(fileItemVo.getServer_mtime() * 1000L)));
        // The icon depends on the file name and on whether isdir equals 1.
        holder.iconImage.setImageResource(FileType.getType(fileItemVo.getServer_filename(), fileItemVo.getIsdir() == 1).mResourceIdList);
        holder.itemView.setLongClickable(true);
        // A new listener is attached on every bind and captures this bind's position. Returning
        // false tells the framework the long press was not consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Empty hook that subclasses override to react to a long press on the row at position.
     */
    protected void onItemLongClick(View view, int position) {

    }

    public void setItemLongClickListener(ItemLongClickListener l) {
        itemLongClickListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }


    /**
     * isDir 0 is treated as a file and gets a formatted size. Any other value, such as 1, gives an
     * empty string.
     */
    private String formatSize(int isDir, long size) {
        return isDir == 0 ? FileUtils.getFormatSize(size) : "";
    }

    /**
     * Inner (non-static) class, so each holder can reach the adapter's onItemClickListener.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView sizeText;

        public TextView nameText;

        public TextView timeText;

        public ImageView iconImage;


        public FileViewHolder(View itemView) {
            super(itemView);
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size);
            nameText = (TextView) itemView.findViewById(R.id.tv_file_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_server_mtime);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_file_type);
            // A plain click goes to onItemClickListener.
            itemView.setOnClickListener(v -> this.onItemClicked(v));
        }

        private void onItemClicked(View v) {
            // getAdapterPosition is read at tap time rather than at bind time. A listener must be
            // set through setOnItemClickListener before rows are tapped.
            onItemClickListener.onItemClick(v, this.getAdapterPosition());
        }
    }


    public interface ItemLongClickListener {

        void onItemLongClick(View view, int position);
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
