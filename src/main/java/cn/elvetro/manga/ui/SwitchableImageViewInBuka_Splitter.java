/*
 * Shows a chapter in a three-slot horizontal switcher where a page loaded in split mode is cut
 * into two half-images, each taking its own scroll position, so positions and source pages no
 * longer map one to one. The outer currentPage holds the scroll position and
 * pageHolder.currentPage the source page; subViews[0..2] hold the previous, current and next
 * positions, and each view's tag records what it shows (1 first half, 2 second half, 0 whole
 * image, null not yet known). shiftToPage rotates or resets the three views and adjusts the source
 * page, then bindPages labels them; loadPages asks the loader for missing images, and onResult
 * crops, places and tags them on the UI thread. positionToPage and pageToPosition convert between
 * the two numbering schemes by reading those tags.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import cn.elvetro.manga.logic.ChapterLoader;
import cn.elvetro.manga.logic.ImageSlot;
import app.cache.PageNavigator.NavigationRequest;
import app.cache.CacheStore.Slot;
import app.cache.TextLayoutProvider.TextPageInfo;

public class SwitchableImageViewInBuka_Splitter extends SwitchableImageViewInBuka_Horz
{
	/**
	 * When set, onResult swaps the two crops so the right half of the image is shown first; tags 1
	 * and 2 then refer to display order, not to the side of the image.
	 */
	private boolean invertedDisplay = false;
	/**
	 * True after the last shiftToPage moved more than one position; onResult then places a split
	 * page's first half in the current view.
	 */
	private boolean jumped = false;
	/**
	 * Scroll position of subViews[1]; -1 before the first shift.
	 */
	private int currentPage = -1;
	
	@Override
	protected void advancePage(boolean force)
	{
		if (force) {			
			// Re-applies the current index; if it is more than two positions away, the jump branch
			// of shiftToPage sets the source page to 2147483646, the same value setPosition stores
			// before re-basing.
			shiftToPage(currentIndex, 2147483646);
			pageHolder.loadPages();
		}
	}
	
	/**
	 * page is a scroll position, and basePage is the source page used only when page is more than
	 * two positions from currentPage. Steps of one or two reuse views that still hold images; any
	 * other move clears all three.
	 */
	private void shiftToPage(final int page, int basePage) 
	{
		if (page == currentPage)
            return;
		
		// One step back: the old next view is recycled as the new previous view. The source page
		// stays the same when the current view showed a second half, since the step lands on the
		// first half of the same page.
		if (page == currentPage - 1) {
            BukaSubViewInSwitcher newView = pageHolder.subViews[2];
	        newView.clear();
	        
	        int type = -1;
	        Integer halfTag = (Integer) pageHolder.subViews[1].getTag();
			if (halfTag == null || halfTag.intValue() != 2)
				pageHolder.currentPage--;
			
	        // If the view becoming current is a second half, its first half is the new previous
	        // position, so the empty view is tagged 1 before anything loads.
	        halfTag = (Integer) pageHolder.subViews[0].getTag();
	        if (halfTag != null && halfTag.intValue() == 2)
	        	type = 1;
	        
	        if (type != -1) {
	        	newView.setTag(type);
	        } else {
		        newView.setTag(null);		
	        }
	        
	        pageHolder.subViews[2] = pageHolder.subViews[1];
	        pageHolder.subViews[1] = pageHolder.subViews[0];
	        pageHolder.subViews[0] = newView;
	    } else if (page == currentPage + 1) {
            BukaSubViewInSwitcher newView = pageHolder.subViews[0];
	        newView.clear();
	        
	        int type = -1;
	        Integer halfTag = (Integer) pageHolder.subViews[1].getTag();
			if (halfTag == null || halfTag.intValue() != 1)
				pageHolder.currentPage++;
			
	        halfTag = (Integer) pageHolder.subViews[2].getTag();
	        if (halfTag != null && halfTag.intValue() == 1)
	        	type = 2;
	        
	        if (type != -1) {
	        	newView.setTag(type);
	        } else {
		        newView.setTag(null);		
	        }
	        
	        pageHolder.subViews[0] = pageHolder.subViews[1];
	        pageHolder.subViews[1] = pageHolder.subViews[2];
	        pageHolder.subViews[2] = newView;
		} else if (page == currentPage - 2) {
			pageHolder.currentPage--;
			
			Integer halfTag = (Integer) pageHolder.subViews[0].getTag();
			if (halfTag != null && halfTag.intValue() == 2) {
				pageHolder.subViews[1].setTag(1);
			} else {
				pageHolder.subViews[1].setTag(null);
				if (halfTag == null || halfTag.intValue() != 1)
					pageHolder.currentPage--;
			}
			
            BukaSubViewInSwitcher newView = pageHolder.subViews[2];
	        newView.clear();
	        newView.setTag(null);
	        
	        pageHolder.subViews[2] = pageHolder.subViews[0];
	        pageHolder.subViews[1].clear();
	        pageHolder.subViews[0] = newView;
		}else if (page == currentPage + 2) {
			pageHolder.currentPage++;
			
			Integer halfTag = (Integer) pageHolder.subViews[2].getTag();
			if (halfTag != null && halfTag.intValue() == 1) {
				pageHolder.subViews[1].setTag(2);
			} else {
				pageHolder.subViews[1].setTag(null);
				if (halfTag == null || halfTag.intValue() != 2)
					pageHolder.currentPage++;
			}
			
            BukaSubViewInSwitcher newView = pageHolder.subViews[0];
	        newView.clear();
	        newView.setTag(null);
	        
	        pageHolder.subViews[0] = pageHolder.subViews[2];	        
	        pageHolder.subViews[1].clear();
	        pageHolder.subViews[2] = newView;
        }else {
			// Jump: all three views are emptied and untagged, so the source page comes from
			// basePage and halves are worked out again as images arrive.
			pageHolder.subViews[0].clear();
			pageHolder.subViews[0].setTag(null);
			
			pageHolder.subViews[1].clear();
			pageHolder.subViews[1].setTag(null);
			
			pageHolder.subViews[2].clear();
			pageHolder.subViews[2].setTag(null);
			
			pageHolder.currentPage = basePage;			
		}
		
        // Must read the old currentPage before it is overwritten. forward2 sets the preload
        // direction in loadPages and, for untagged views, which half onResult shows first.
        jumped = Math.abs(page-currentPage) > 1;
        int oldPage = currentPage;
        currentPage = page;
		forward2 = oldPage == 2147483646 || page > oldPage;
		pageHolder.bindPages();		
		if (null != this.eventCallback) {
			this.eventCallback.onIndexChanged(pageHolder.currentPage);
		}
	}
	
	public View getSlotView(int page)
	{
		// Maps only the three held positions to views; any other position gives null.
		if (page == currentPage) {
			return pageHolder.subViews[1];
		} else if (page == (currentPage-1)) {
			return pageHolder.subViews[0];
		} else if (page == (currentPage+1)) {
			return pageHolder.subViews[2];
		}
		return null;
	}
	
	public SwitchableImageViewInBuka_Splitter(Context context, boolean vertical) 
	{
		super(context, vertical);
	}

	@Override
	public void setData(ChapterLoader loader)
	{
		pageHolder = new SubViewSet();
		pageHolder.createSubViews(getContext());
		
		this.loader = loader;
		setAdapter(new PageAdapter());
		setAdapter(new SplitterAdapter());
	}
	
	private class SplitterAdapter extends PageAdapter {		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int page = positionToPage(position);
			// Allows one position beyond each end for the header and footer views; anything
			// further gets null.
			if (page < (minPage-1) || page > (maxPage+1))
				return null;
			
			final int slot = position;
			if (page == minPage - 1 && (headerView != null))
				return headerView;
			if (page == maxPage + 1 && (footerView != null))
				return footerView;
			
			// The position is passed unchanged, since getSlotView compares against scroll
			// positions, not source pages.
			return getSlotView(slot);
		}
	}
	
	@Override
	public void setPosition(int page) 
	{
        // Takes a source page. A negative position, which pageToPosition gives while the source
        // page is 2147483646, leads to a full reset.
        int pos = pageToPosition(page);
        if (pos < 0) {
        	for (int i = 0; i < pageHolder.subViews.length; i++) {
				pageHolder.subViews[i].setTag(null);
				pageHolder.subViews[i].clear();
			}
        	// With both counters at 2147483646, shiftToPage takes its jump branch for position
        	// 1073741824, stores page as the source page and, because the old position is
        	// 2147483646, sets forward2.
        	pageHolder.currentPage = 2147483646;
        	currentPage = 2147483646;
        	shiftToPage(1073741824, page);        	
        	setCurrentPosition(1073741824);
        } else {
        	shiftToPage(pos, page);
        	setCurrentPosition(pos);
        }
        // Runs after shiftToPage has bound the views, so requests see the rotated views and their
        // tags.
        pageHolder.loadPages();

	}
	
	public void setInvertedDisplay (boolean invert)
	{
		invertedDisplay = invert;
	}
	
	@Override
	public int positionToPage(int position)
	{
		// Example: source page 10 at position 100 with subViews[1] tagged 2; position 99 gives 10
		// (first half of the same page) and position 97 gives (10-100)+97+1 = 8. While the source
		// page is 2147483646 every position maps to it.
		if (pageHolder.currentPage == 2147483646 || position == currentPage)
			return pageHolder.currentPage;
		else if (position == currentPage - 1) {
			Integer type = (Integer)pageHolder.subViews[1].getTag();
    		return type == null || type.intValue() != 2 ? pageHolder.currentPage - 1 : pageHolder.currentPage; 		
		} else if (position < currentPage - 1) {
	        int resultPage =  -1;
			Integer type = (Integer)pageHolder.subViews[1].getTag();
			if (type != null && type.intValue() == 2) {
				resultPage = (pageHolder.currentPage - currentPage) + position + 1;
			} else {
	    		// With no half in the current view, the extra 1 accounts for the previous view
	    		// being a second half, whose first half takes one more position.
	    		type = (Integer)pageHolder.subViews[0].getTag();    		
	    		int v = type != null && type.intValue() == 2 ? 1 : 0;
				resultPage = (pageHolder.currentPage - currentPage) + position + v;
			}
			return resultPage;
		} else if (position == currentPage + 1) {
			Integer type = (Integer)pageHolder.subViews[1].getTag();
    		return type == null || type.intValue() != 1 ? pageHolder.currentPage + 1 : pageHolder.currentPage; 
		} else if (position > currentPage + 1) {
	        int resultPage =  -1;
			Integer type = (Integer)pageHolder.subViews[1].getTag();
			if (type != null && type.intValue() == 1) {
				resultPage = (pageHolder.currentPage - currentPage) + position - 1;
			} else {
	    		type = (Integer)pageHolder.subViews[2].getTag();    		
	    		int v = type != null && type.intValue() == 1 ? 1 : 0;
				resultPage = (pageHolder.currentPage - currentPage) + position - v;
			}
			return resultPage;
		}
		return 2147483646;
    }
	
	@Override
	public int pageToPosition(int page)
	{
		// Inverse of positionToPage: with source page 10 at position 100 and subViews[1] tagged 2,
		// page 9 maps to 98 (position 99 is the first half of page 10) and page 8 to (100-10)+8-1
		// = 97.
		if (pageHolder.currentPage == 2147483646)
			return -1;
		if (page == pageHolder.currentPage)
			return currentPage;
		else if (page == pageHolder.currentPage - 1) {
			Integer type = (Integer)pageHolder.subViews[1].getTag();
    		return type == null || type.intValue() != 2 ? currentPage - 1 : currentPage - 2; 
		} else if (page < pageHolder.currentPage - 1) {
	        int positionOffset  = -1;
			Integer type = (Integer)pageHolder.subViews[1].getTag();
			if (type != null && type.intValue() == 2) {
				positionOffset = (currentPage - pageHolder.currentPage) + page - 1;
			} else {
	    		type = (Integer)pageHolder.subViews[0].getTag();    		
	    		int v = type != null && type.intValue() == 2 ? 1 : 0;
	    		positionOffset =  (currentPage - pageHolder.currentPage) + page - v;
			}
	    	return positionOffset;
		} else if (page == pageHolder.currentPage + 1) {
			Integer type = (Integer)pageHolder.subViews[1].getTag();
    		return type == null || type.intValue() != 1 ? currentPage + 1 : currentPage + 2;
		} else if (page > pageHolder.currentPage + 1) {
	        int positionOffset  = -1;
			Integer type = (Integer)pageHolder.subViews[1].getTag();
			if (type != null && type.intValue() == 1) {
				// With the current view a first half, position 101 is the second half of the same
				// page, so later pages shift one further: page 11 gives 100+11-10+1 = 102.
				positionOffset = currentPage + page - pageHolder.currentPage + 1;
			} else {
	    		type = (Integer)pageHolder.subViews[2].getTag();    		
	    		int v = type != null && type.intValue() == 1 ? 1 : 0;
	    		positionOffset =  currentPage + page - pageHolder.currentPage + v;
			}
	    	return positionOffset;
		} 
		return -1;
	}
	
	/**
	 * Inside this inner class an unqualified currentPage is the holder's source page; the scroll
	 * position is reached through SwitchableImageViewInBuka_Splitter.this.currentPage.
	 */
	private class SubViewSet extends PageHolder
	{
		@Override
	    public void loadPages()
		{
			if ( null == loader) 
				return;

			// Drops pending requests before queuing those for the new position.
			loader.clear();

			//下载当前页
			if (!subViews[1].hasImage()) {
				// The view's tag travels with the request and comes back in onResult, which uses
				// it to crop only the half that view needs.
				loader.update(currentPage, subViews[1].getTag(), 3, this);
			} else if (null != eventCallback) {
				eventCallback.onStop(currentPage);
			}
			/**
			 * 根据滑动方向加载pregap页
			 */
			if (forward2) {
				// Preloads only in the direction of travel; going forward also flags the page
				// after next through setFlag.
				int page_next = positionToPage(SwitchableImageViewInBuka_Splitter.this.currentPage+1);
				if (!subViews[2].hasImage()) {
					loader.update(page_next, subViews[2].getTag(), 3, this);
				}
				loader.setFlag(page_next+1, forward2, 5, this);
			} else {
				if (!subViews[0].hasImage()) {
					loader.update(positionToPage(SwitchableImageViewInBuka_Splitter.this.currentPage-1), subViews[0].getTag(), 3, this);
				}				
			}
		}		
		
		@Override
		protected void bindPages()
		{
			// Labels each empty view with a one-based page number from the loader's slot status;
			// positions outside minPage..maxPage get -1.
			for (int i = 0; i < 3; ++i) {
				if (!subViews[i].hasImage()){
					int p = positionToPage(SwitchableImageViewInBuka_Splitter.this.currentPage+i-1);					
					//无效页码
					if (p < minPage || p > maxPage) {						
						subViews[i].setPageNumber(-1);
						continue;
					}					
		            Slot slot = loader.getStatus(p);
		            if (slot != null) {
			            if (slot.id == 4)
			                subViews[i].setPageNumber(((TextPageInfo)slot).pageIndex+1);
		            	else if(slot.id == 3)
							subViews[i].setPageNumber(((NavigationRequest) slot).index + 1);

		            }
				}				
			}
		}

		@Override
		public void onResult(final int kind, final int page, final Object tag, final ImageSlot slot, final int mode)
		{
			final Integer type = (Integer) tag;
			Bitmap bmp1 = null;
			Bitmap bmp2 = null;
	        // Cropping runs on the calling thread before posting; a null tag crops both halves,
	        // otherwise only the half the tag asks for. Example: a 1600x1200 image gives two
	        // 800x1200 halves.
	        if (kind == 0 && slot.bitmap != null && mode == 1) {
	        	if (type == null || ((invertedDisplay ? type.intValue() == 2 : type.intValue() == 1))) {
	        		try {
						bmp1 = Bitmap.createBitmap(slot.bitmap, 0, 0, slot.bitmap.getWidth()/2, slot.bitmap.getHeight());				
					} catch (OutOfMemoryError e) {
						// this half stays empty
					}
	        	} 
	        	
	        	if (type == null || ((invertedDisplay ? type.intValue() == 1 : type.intValue() == 2))) {
	        		try {
						bmp2 = Bitmap.createBitmap(slot.bitmap, slot.bitmap.getWidth()/2, 0, slot.bitmap.getWidth()/2, slot.bitmap.getHeight());					
					} catch (OutOfMemoryError e2) {
						// this half stays empty
					}
	        	}
	       
	        	// After the swap bmp1 holds the half shown first and bmp2 the half shown second,
	        	// matching tags 1 and 2.
	        	if (invertedDisplay) {
	        		Bitmap tmp = bmp1;
	        		bmp1 = bmp2;
	        		bmp2 = tmp;
	        	}	        	
	        }
	        final Bitmap left = bmp1;
	        final Bitmap right = bmp2;
	        // View changes are posted to the UI thread; the posted code checks loader again, since
	        // it may have been cleared meanwhile.
	        post(new Runnable() {	
				@Override
				public void run() {
					
					if (loader==null)
						return;
						
					int used1 = 0;
					int used2 = 0;
					// kind 2 carries only a last-page flag; used2 is reused to hold it, and
					// onModeChanged receives 0 for the last page and 1 otherwise.
					if (kind == 2) {
						used2 = page >= maxPage ? 1 : 0;
						int offset = pageToPosition(page) - SwitchableImageViewInBuka_Splitter.this.currentPage;
						if (offset >= -1 && offset <= 1)
							subViews[offset+1].setLastPage(used2==1);
						if (null != eventCallback && page == currentPage) {
							eventCallback.onModeChanged(used2 ^ 1);
						}
					} else {	
						if (ImageSlot.isReady(slot) && slot.state == 0) {
							Integer type = (Integer) subViews[1].getTag();
							if (page == currentPage) {
								if (mode == 1) {																													
									// After a jump, with an untagged view moving forward, or with
									// a view already tagged 1, the first half goes to the current
									// view and the second to the next; otherwise the second half
									// becomes current and the first goes to the previous view, so
									// moving backwards lands on a page's second half.
									if (jumped || ((type == null || type.intValue() == 0) ? forward2 : type.intValue() == 1)) {
										if (left != null) {
											used1 = 1;
											subViews[1].setTag(1);
											subViews[1].setImage(left, new Rect(0, 0, left.getWidth(), left.getHeight()));
										}
										if (right != null) {
											used2 = 1;
											subViews[2].setTag(2);
											subViews[2].setImage(right, new Rect(0, 0, right.getWidth(), right.getHeight()));
										}
									} else {
										if (right != null) {
											used2 = 1;
											subViews[1].setTag(2);
											subViews[1].setImage(right, new Rect(0, 0, right.getWidth(), right.getHeight()));
										}
										if (left != null) {
											used1 = 1;
											subViews[0].setTag(1);
											subViews[0].setImage(left, new Rect(0, 0, left.getWidth(), left.getHeight()));
										}										
									}				
									
								} else {															
									// Whole-page result: the neighbour that held the other half of
									// this page is emptied so it reloads as a separate page.
									if (type != null) {
										if (type.intValue() == 1) {
											subViews[2].clear();
											subViews[2].setTag(null);
										} else if (type == 2) {
											subViews[0].clear();
											subViews[0].setTag(null);										
										}
									}
									subViews[1].setTag(0);
									subViews[1].setImage(slot.bitmap, slot.bounds);
								}	
								if (null != eventCallback) {
									eventCallback.onStop(currentPage);
								}
								
							} else if (page == currentPage-1) {			
								// When the current view is a second half, the previous view
								// already holds the first half of the same page, so a result for
								// the previous page is ignored.
								if (type == null || type.intValue() != 2) {
									if (mode != 0) {
										if (right != null) {
											used2 = 1;
											subViews[0].setTag(2);
											subViews[0].setImage(right, new Rect(0, 0, right.getWidth(), right.getHeight()));
										}
									} else {
										subViews[0].setTag(0);
										subViews[0].setImage(slot.bitmap, slot.bounds);
									}
								}
							} else if (page == currentPage+1) {						
								if (type == null || type.intValue() != 1) {
									if (mode != 0) {
										if (left != null) {
											used1 = 1;
											subViews[2].setTag(1);
											subViews[2].setImage(left, new Rect(0, 0, left.getWidth(), left.getHeight()));
										}
									} else {
										subViews[2].setTag(0);
										subViews[2].setImage(slot.bitmap, slot.bounds);
									}
								}
							}
							
							// Halves not placed in any view are recycled at once to free their
							// memory.
							if (left !=null && used1 != 1) {
								left.recycle();
							}
							if (right != null && used2 != 1) {
								right.recycle();
							}					
						}
					}
					// Reported for every result that reaches the UI thread while the loader is
					// set, whether or not it was placed.
					if (null != eventCallback) {
						eventCallback.onSizeChanged(kind, page);
					}
				}
			});
			
	        
		}		
	}

}
