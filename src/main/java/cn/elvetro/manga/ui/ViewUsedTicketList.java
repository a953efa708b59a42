/*
 * Shows tickets of one type: it downloads them through DataLoader, stores them through
 * TicketManager and rereads the stored list, falling back to the local copy when the download
 * returns null or a nonzero code. After a reload, positionsByImageId maps each image id to the ids
 * of the tickets using it, so onBitmapLoaded can put a loaded bitmap into every matching row found
 * by tag. initListView must run before any request or bitmap callback, because it creates the
 * adapter, manager, picture cache and map. release closes and drops all of them.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.DataLoader;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.TicketItem;
import cn.elvetro.manga.logic.TicketManager;
import cn.elvetro.manga.logic.TicketsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewUsedTicketList extends ViewNetListBase implements PictureLoader.BitmapListener {
	private TicketAdapter ticketAdapter;
	int pageCount;
	List tickets;
	PictureLoader bitmapCache;
	/**
	 * Passed to the picture cache's configure call and also used as the multiplier in the eviction
	 * threshold of onBitmapLoaded.
	 */
	private final int cacheSize=3;
	
	private String ticketParam;
	private int ticketType;
	
	private TicketManager ticketManager;
	/**
	 * Keys are image ids and values are lists of ticket ids; only indexByImageId fills it.
	 */
	private Map positionsByImageId;
	
	public ViewUsedTicketList(Context context) {
		super(context);
	}
	
	public ViewUsedTicketList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewUsedTicketList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Does nothing if the manager is missing or not ready; otherwise it saves the downloaded array
	 * and then requeries by type, so tickets holds the stored rows rather than the raw array.
	 */
	private void loadTickets(TicketItem[] ticketItems) {
		if (ticketManager==null || !ticketManager.isReady()) {return;}
		
		if (tickets!=null) {tickets.clear();}
		
		ticketManager.saveTickets(ticketItems);
		tickets=ticketManager.queryTickets(ticketType);
	}
	
	//重新读出票券列表
	private void refreshTickets() {
		if (tickets!=null) {tickets.clear();}
		if (positionsByImageId!=null) {positionsByImageId.clear();}
		// Assumes initListView already created ticketManager.
		tickets=ticketManager.queryTickets(ticketType);
		
		indexByImageId();
	}
	
	private void indexByImageId() {
		if (positionsByImageId==null || tickets==null) {return;}
		
		positionsByImageId.clear();
		Iterator ite=tickets.iterator();
		while (ite.hasNext()) {
			TicketItem item=(TicketItem)(ite.next());
			// Tickets sharing one image id share one list, so a single bitmap fills several rows.
			if (positionsByImageId.containsKey(item.image.id)) {
				List plist=(List)positionsByImageId.get(item.image.id);
				plist.add(item.id);
			}
			else {
				List plist=new ArrayList();
				plist.add(item.id);
				positionsByImageId.put(item.image.id, plist);
			}
		}
	}
	
	@Override
	public void release() {
		super.release();
		
		if (positionsByImageId!=null) {
			positionsByImageId.clear();
			positionsByImageId=null;
		}
		if (tickets!=null) {
			tickets.clear();
			tickets=null;
		}
		
		if (ticketManager!=null) {
			ticketManager.close();
			ticketManager=null;
		}
		if (bitmapCache!=null) {
			bitmapCache.release();
			bitmapCache=null;
		}
	}
	
	@Override
	protected void onRequestStart(Object param) {
	}
	
	@Override
	protected StatusResult parseResponse(Object param) {
		StatusResult result = new StatusResult();
		
		//param为null，说明下载失败，用本地
		if (param==null) {
			//如果返回的是null，说明下载失败了，从本地获取
			refreshTickets();
			
			result.code = 0;
			result.success = false;
			// Relies on queryTickets returning a list, since size() is called without a null
			// check.
			result.total = tickets.size();
		}
		else {
			TicketsResponse response=(TicketsResponse)(param);
			if (response.code!=0) {
				//如果返回码不等于0，也代表下载失败，从本地获取
				refreshTickets();
				
				// With no local tickets, result keeps the defaults from the StatusResult
				// constructor.
				if (tickets!=null && tickets.size()>0) {
					result.code = 0;
					result.success = false;
					result.total = tickets.size();
				}
			}
			else {
				result.code = response.code;
				result.success = false;
				
				if (response.tickets!=null && response.tickets.length>0) {
					result.total = response.tickets.length;
					
					this.loadTickets(response.tickets);
					
					indexByImageId();
				}
			}
		}
		
		if (ticketAdapter!=null) {ticketAdapter.notifyDataSetChanged();}
		
		// The feedback dialog appears only when a response object arrived, and it uses that
		// response's code.
		if (param!=null) {FileUtil.showFeedbackDialog(this.getContext(), ((TicketsResponse)param).code, null);}
		
		return result;
	}

	@Override
	protected Object requestPage(int page) {
		DataLoader loader=new DataLoader();
		// The page argument is ignored, so every request loads the same type and parameter.
		return loader.load(ticketType,ticketParam);
	}
	
	public List getTickets() {
		return this.tickets;
	}
	
	@Override
	public void onBitmapLoaded(final int imageId,final Bitmap bitmap) {
		if (bitmap==null || tickets==null || positionsByImageId==null) {return;}
		
		int firstPos=this.getFirstVisiblePosition();
		int lastPos=this.getLastVisiblePosition();
		if (lastPos<firstPos) {return;}
		
		//扩一下图片范围
		int delta=lastPos-firstPos;
		// Example: with rows 10 to 14 visible, delta is 4 and the checked window runs from 6 to
		// 18.
		int right=lastPos+delta;
		int left=firstPos-delta;
		
		//这张图片如果不在扩展后的范围内，就不加到缓存里了
		boolean imageInvisible=true;
		for (int i=left;i<=right;++i) {
			if (i<0 || i>=tickets.size()) {continue;}
			
			if (((TicketItem)(tickets.get(i))).image.id==imageId) {
				imageInvisible=false;
				break;
			}
		}
		
		if (imageInvisible) {return;}
		
		//把不在扩展范围内显示的图片从缓存里删除
		for (int i=0;i<tickets.size();++i) {
			// Eviction stops once the cache holds no more than delta times cacheSize entries; with
			// delta 4 that is 12.
			if (bitmapCache.getCacheSize()<=delta*this.cacheSize) {break;}
			
			if (i>=left && i<=right) {continue;}
			
			//范围之前的位置不检查缓存，直接尝试删除
			if (i>right && !bitmapCache.isCached(((TicketItem)(tickets.get(i))).image.id)) {continue;}
			
			// A position outside the window may share its image with a ticket inside it, so that
			// image is kept.
			boolean itemInvisible=true;
			for (int idx=left;idx<=right;++idx) {
				if (idx<0 || idx>=tickets.size()) {continue;}
				
				if (((TicketItem)(tickets.get(idx))).image.id==((TicketItem)(tickets.get(i))).image.id) {
					itemInvisible=false;
					break;
				}
			}
			
			if (itemInvisible) {
				bitmapCache.recycleBitmap(((TicketItem)(tickets.get(i))).image.id);
			}
		}
		
		//把新获取到的图片加入缓存
		bitmapCache.cacheBitmap(imageId, bitmap);
		
		List positions=(List)positionsByImageId.get(imageId);
		Iterator it=positions.iterator();
		while (it.hasNext()) {
			// Rows are looked up by their ticket id tag; rows that are not on screen return null
			// and are skipped.
			ImageView imageView=(ImageView)(findViewWithTag(((Integer)(it.next())).intValue()));
			if (imageView!=null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	public void setTicketParams(int ticketType,String ticketParam) {
		this.ticketType=ticketType;
		this.ticketParam=ticketParam;
	}
	
	@Override
	public void initListView(BaseAdapter adapter) {
		ticketAdapter=new TicketAdapter(this);
		ticketManager=new TicketManager(getContext());
		bitmapCache=new PictureLoader();
		bitmapCache.configure(this.cacheSize,this);
		positionsByImageId=new HashMap();
		
		// The adapter argument is ignored and the view's own TicketAdapter is installed instead.
		super.initListView(ticketAdapter);
	}
}
