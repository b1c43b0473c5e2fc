/*
 * Lists media entries in a RecyclerView and picks a tile layout for each entry from
 * IMediaItem.getType(). setItems builds a new adapter around the given list and listener. The
 * adapter inflates one of four layouts in onCreateViewHolder, and each holder passes the item and
 * listener on to its tile's own bind. The listener thus travels from setItems through the adapter
 * into the preview tiles, where delete and preview taps reach it.
 */
package com.tencent.qqpinyin.home.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.IMediaItem;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;

import java.util.List;

public class ImageRecyclerView extends RecyclerView {
	private OnItemActionListener listener;

	public ImageRecyclerView(Context context) {
		super(context);
	}

	public ImageRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Each call replaces the adapter, so existing holders are dropped and all rows are created and
	 * bound again. The adapter keeps the given list object rather than a copy.
	 */
	public void setItems(List<IMediaItem> items, OnItemActionListener listener) {
		this.listener = listener;

		ImageAdapter adapter = new ImageAdapter(getContext(), items, listener);
		setAdapter(
				adapter);
	}

	public interface OnItemActionListener {
		void onDelete(IMediaItem item);

		void onPreview(IMediaItem item);
	}

	private static class ImageAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		private LayoutInflater inflater;
		private List<IMediaItem> items;
		private Context context;
		private OnItemActionListener listener;

		public ImageAdapter(Context context, List<IMediaItem> items, OnItemActionListener listener) {
			this.listener = listener;
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		/**
		 * Type -1 maps to the add tile, 1000 to the image preview, 1001 to the GIF preview and
		 * 1004 to the skin preview. Any other type returns null from this method.
		 */
		public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
				case -1:
					return new AddItemViewHolder(
							inflater.inflate(R.layout.editor_image_add_item_layout,
									parent, false));
				case 1000:
					return new ImagePreviewViewHolder(
							inflater.inflate(
									R.layout.editor_image_preview_item_layout, parent,
									false));
				case 1001:
					return new GifPreviewViewHolder(inflater.inflate(R.layout.editor_gif_preview_item_layout,
							parent,
							false));
				case 1004:
					return new SkinPreviewViewHolder(inflater.inflate(R.layout.editor_skin_preview_item,
							parent,
							false));
				default:
					break;
			}
			return null;
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			bindItem(holder, position);
		}

		public void bindItem(ItemViewHolder holder, int position) {
			holder.bind(items.get(position), listener);
		}

		/**
		 * The view type is whatever the item reports, so an item has to return one of the four
		 * types handled in createItemViewHolder.
		 */
		@Override
		public int getItemViewType(int position) {
			return items.get(position).getType();
		}


		@Override
		public int getItemCount() {
			// A null list counts as empty, so neither getItemViewType nor bindItem is called and
			// items.get is never reached.
			return items == null ? 0 : items.size();
		}
	}

	private abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
		public ItemViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(IMediaItem item, OnItemActionListener listener);
	}

	private static class AddItemViewHolder extends ItemViewHolder {
		private ImageAddItem addItemView;

		/**
		 * Scaling is applied once when the holder is built, not on each bind, and the cast
		 * requires the inflated root to be an ImageAddItem.
		 */
		public AddItemViewHolder(View itemView) {
			super(itemView);
			addItemView = (ImageAddItem) itemView;
			AutoLayoutScaler.applyScale(addItemView);
		}

		/**
		 * The add tile ignores the item and the listener.
		 */
		@Override
		public void bind(IMediaItem item, OnItemActionListener listener) {
			addItemView.setup();
		}
	}

	private static class ImagePreviewViewHolder extends ItemViewHolder {
		private ImagePreviewItem previewItem;

		public ImagePreviewViewHolder(View itemView) {
			super(itemView);

			previewItem = (ImagePreviewItem) itemView;
			AutoLayoutScaler.applyScale(previewItem);
		}

		@Override
		public void bind(IMediaItem item, OnItemActionListener listener) {
			previewItem.bind(item, listener);
		}
	}

	private static class GifPreviewViewHolder extends ItemViewHolder {
		private GifPreviewItem gifItem;

		public GifPreviewViewHolder(View itemView) {
			super(itemView);

			gifItem = (GifPreviewItem) itemView;
			AutoLayoutScaler.applyScale(gifItem);
		}

		@Override
		public void bind(IMediaItem item, OnItemActionListener listener) {
			gifItem.bind(item, listener);
		}
	}

	private static class SkinPreviewViewHolder extends ItemViewHolder {
		private SkinPreviewItem skinItem;

		public SkinPreviewViewHolder(View itemView) {
			super(itemView);

			skinItem = (SkinPreviewItem) itemView;
			AutoLayoutScaler.applyScale(skinItem);
		}

		@Override
		public void bind(IMediaItem item, OnItemActionListener listener) {
			skinItem.bind(item, listener);
		}
	}
}
