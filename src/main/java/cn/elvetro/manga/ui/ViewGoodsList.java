/*
 * Lists the goods for one class id in a paged list built on ViewNetListBase. initListView creates
 * the adapter and backing list, styles the ListView, and computes the cover size and a grayscale
 * filter. requestPage fetches 20 goods for clsId and the page, and parseResponse appends them and
 * saves the response timestamp in AppPrefs. Rows whose status is not 0 show a gray cover, a
 * disabled name color and a badge. Item clicks go to the GoodsListListener, if one is set.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvetro.manga.logic.ChapterListResult;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatusResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewGoodsList extends ViewNetListBase implements AdapterView.OnItemClickListener{
	private int clsId;
	private int imageWidth;
	private int imageHeight;
	private List<GoodsItem> goods;
	private GoodsAdapter adapter;
	private GoodsListListener listener;
	/**
	 * Saturation-0 filter that renders a cover in grayscale, used for goods whose status is not 0.
	 */
	private ColorMatrixColorFilter grayFilter;

	public ViewGoodsList(Context context) {
		super(context);
	}

	@Override
	public void initListView(BaseAdapter adapter) {
		// The adapter argument is ignored; this view always installs its own GoodsAdapter. goods
		// is only created here, which is why the adapter methods allow for a null list.
		this.adapter = new GoodsAdapter();
		goods = new ArrayList<GoodsItem>();

		super.initListView(this.adapter);

		int dividerHeight = (int) getResources().getDimension(R.dimen.divider_height);
		ListView listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.divider_color));
		listView.setDividerHeight(dividerHeight);
		listView.setPadding(0, (int) getResources().getDimension(R.dimen.padding), 0, 0);
		listView.setClipChildren(false);
		listView.setClipToPadding(false);

		ColorMatrix colorMat = new ColorMatrix();
		colorMat.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(colorMat);

        float density = getResources().getDisplayMetrics().density;
        // The cover fills the screen width minus 16 dp at a 3.6:1 ratio: a 1080-pixel screen at
        // density 3 gives 1080 - 48 = 1032 wide and 1032 / 3.6 = 286 high after truncation.
        imageWidth = (int) (getResources().getDisplayMetrics().widthPixels - 16 * density);
        imageHeight = (int) (imageWidth / 3.6f);
	}

	public void setGoodsListListener(GoodsListListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onRequestStart(Object data) {
	}

	@Override
	protected Object requestPage(int pageNum) {
		MangaApi mangaApi = new MangaApi();
        // clsId must be set with setClsId first; each page asks for 20 items.
        return mangaApi.getGoodsList(clsId, pageNum, 20);
	}

	@Override
	protected StatusResult parseResponse(Object response) {
		if (response == null) {
			return null;
		}

		ChapterListResult result = (ChapterListResult)response;
        StatusResult sResult = new StatusResult();
        sResult.code = result.retCode;
        // success is true only when the response's count equals 1; the return code is kept apart
        // in code.
        sResult.success = result.count==1;
		// Goods and the last-open time are recorded only on code 0 with a non-null array.
		// Otherwise total stays at its default and nothing is appended.
		if (sResult.code == 0 && result.chapters != null) {
            AppPrefs.getInstance().setGoodsLastOpenTime(getContext(), result.timestamp);
			GoodsItem[] value = result.chapters;
	        sResult.total = value.length;
	        Collections.addAll(goods, value);
	        adapter.notifyDataSetChanged();
		}
		return sResult;
	}

    class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	if (goods != null) {
        		return goods.size();
        	}
            return 0;
        }

        @Override
        public Object getItem(int position) {
        	if (goods != null && position >= 0 && position < goods.size()) {
        		return goods.get(position);
        	}
            return null;
        }

        @Override
        public long getItemId(int position) {
        	if (goods != null && position >= 0 && position < goods.size()) {
        		return position;
        	}
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	if (goods == null || position < 0 || position >= goods.size()) {
        		return null;
        	}
        	
            GoodsViewHolder holder;
			if (convertView == null) {
	            holder = new GoodsViewHolder();
	            
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_layout, parent, false);

	            holder.cover = (ImageView)convertView.findViewById(R.id.cover);
	            // The cover size is set only when a row is first inflated; reused rows keep it.
	            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
	            params.width = imageWidth;
	            params.height = imageHeight;
	            holder.cover.requestLayout();

	            holder.nameText = (TextView)convertView.findViewById(com.huawei.android.hms.base.R.id.name);
	            holder.descText = (TextView)convertView.findViewById(butterknife.R.id.text);
	            holder.statusText = (TextView)convertView.findViewById(R.id.statusState);
	            holder.badge = (ImageView)convertView.findViewById(R.id.badge);

	            convertView.setTag(holder);
            } else {
            	holder = (GoodsViewHolder)convertView.getTag();
            }
            
            GoodsItem item = goods.get(position);

            // An empty image string clears whatever image the recycled row last showed.
            if(!TextUtils.isEmpty(item.cover)) {
                holder.cover.setImageURI(Uri.parse(item.cover));
            } else {
                holder.cover.setImageDrawable(null);
            }
            holder.nameText.setText(item.name);
			holder.descText.setText(item.text);
			
			// Status 0 gives the normal look and any other value grays the row. Both branches set
			// every property because recycled rows keep the previous row's filter, colors and
			// visibility.
			if (item.status == 0) {
				holder.cover.setColorFilter(null);
				holder.nameText.setTextColor(getContext().getResources().getColor(com.handmark.pulltorefresh.library.R.color.text_title));
				holder.statusText.setVisibility(View.VISIBLE);
				holder.badge.setVisibility(View.GONE);
			} else {
				holder.cover.setColorFilter(grayFilter);
				holder.nameText.setTextColor(getContext().getResources().getColor(R.color.text_disabled));
				holder.statusText.setVisibility(View.GONE);
				holder.badge.setVisibility(View.VISIBLE);
			}

            return convertView;
        }
    }

    private class GoodsViewHolder {
		public ImageView cover;
		public TextView nameText;
		public TextView descText;
		public TextView statusText;
		public ImageView badge;
    }
    
	public interface GoodsListListener {
		public void onGoodsClick2(GoodsItem item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is bounds-checked before lookup. Clicks are dropped when no listener is
		// set.
		if (goods != null && position >= 0 && position < goods.size()) {
			GoodsItem item = goods.get(position);
			if (listener != null) {
				listener.onGoodsClick2(item);
			}
		}
	}

	/**
	 * Selects the class whose goods requestPage fetches.
	 */
	public void setClsId(int clsId) {
		this.clsId = clsId;
	}
}
