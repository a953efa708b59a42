/*
 * Drop-down menu built on ViewPop, a vertical white LinearLayout placed in the pop view with one
 * text row per item and a divider between rows. It grows from the top when shown and shrinks to
 * the top when hidden. initPopView must be called before addItem, because addItem adds views to
 * contentLayout, which initPopView creates. items and the layout's children grow together, so a
 * clear resets both. Each row gets an ItemClickListener that carries the item's id.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.DropdownItem;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewDropdownList extends ViewPop {
    private LinearLayout contentLayout;
    /**
     * Counts items added since the last clear; its only use is deciding whether a divider goes
     * before the next row.
     */
    private int itemCount;
    DropDownListener dropDownListener;

    /**
     * DropdownItem entries in insertion order; addItem keeps their ids unique.
     */
    private ArrayList items = new ArrayList();

    Animation showAnimation2;
    Animation hideAnimation2;

    public ViewDropdownList(Context context) {
        super(context);
        // Loaded in every constructor so that initPopView can hand them to ViewPop.
        showAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_top);
        hideAnimation2 = AnimationUtils.loadAnimation(getContext(),
                R.anim.shrink_to_top);
    }

    public ViewDropdownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        showAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_top);
        hideAnimation2 = AnimationUtils.loadAnimation(getContext(),
                R.anim.shrink_to_top);
    }

    public ViewDropdownList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_top);
        hideAnimation2 = AnimationUtils.loadAnimation(getContext(),
                R.anim.shrink_to_top);
    }

    /**
     * Inflated with no parent, so layout parameters from the row layout's root aren't applied.
     */
    public View createItemView(DropdownItem item) {
        TextView view = (TextView) LayoutInflater.from(this.getContext()).inflate(
                R.layout.list_item_text, null);
        view.setText(item.text);
        view.setOnClickListener(new ItemClickListener(this, item.id));
        return view;
    }

    public DropdownItem getItemById(int id) {
        DropdownItem item = null;
        for (Iterator it = items.iterator(); it.hasNext();) {
            DropdownItem i = (DropdownItem) it.next();
            if (i.id == id) {
                item = i;
                break;
            }
        }
        return item;
    }

    /**
     * The superclass call creates popView; without it setView would drop contentLayout.
     */
    @Override
    public boolean initPopView() {
        super.initPopView();

        // 创建下拉列表内容View
        contentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xffffffff);

        this.setView(contentLayout);

        // Setting the hide animation also posts a delayed HideRunnable in ViewPop.
        this.setShowPopViewAnimation(showAnimation2);
        this.setHidePopViewAnimation(hideAnimation2);

        return true;
    }

    /**
     * Returns false and adds nothing when the id exists. Example: adding ids 1 and 2 gives the
     * children row 1, divider, row 2.
     */
    public boolean addItem(int id, String text) {
        if (getItemById(id) != null) {
            return false;
        }
        DropdownItem item = new DropdownItem(id, text);
        if (itemCount > 0) {
            contentLayout.addView(this.getDivider());
        }
        items.add(item);
        contentLayout.addView(createItemView(item));
        itemCount++;

        return true;
    }

    /**
     * Out-of-range indexes, negatives included, give null.
     */
    public DropdownItem getItemAt(int direction) {
        if (direction < items.size() && direction >= 0) {
            return (DropdownItem) items.get(direction);
        }
        return null;
    }

    /**
     * Callable before initPopView, when contentLayout is still null.
     */
    public void clearItems() {
        if (contentLayout != null)
            contentLayout.removeAllViews();
        items.clear();
        itemCount = 0;
    }

    /**
     * A new divider view is built for each call, since one view can't have two parents.
     */
    public View getDivider() {
        ImageView divider = new ImageView(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setImageDrawable(getResources().getDrawable(R.drawable.list_divider_big));
        return divider;
    }

    /**
     * Returns the live list; changes made through it don't touch contentLayout.
     */
    public ArrayList getItems() {
        return items;
    }

    public void setDropDownListener(DropDownListener listener) {
        this.dropDownListener = listener;
    }
}
