/*
 * Shows an order form for the item passed in the starting intent, and returns the order to the
 * caller. The user picks a style and a quantity and fills in delivery details. onCreate builds one
 * radio button per style entry, fills the delivery fields from saved preferences and shows the
 * first total. A style change or a tap on the +/- buttons recomputes the total through
 * updatePrice, which gets the chosen style from getSelectedStyleId. On submit, the required fields
 * are checked in order and the delivery details are saved back to preferences. Quantity, unit
 * price, total, style id and delivery details then go back with RESULT_OK before the screen
 * finishes.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import cn.elvetro.common.widget.FlowRadioGroup;
import cn.elvetro.manga.logic.ChapterHolder;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.logic.UserPrefs;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import app.support.KeyboardWatcher;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

public class ActivitySubmitOrder extends BukaTranslucentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Toolbar toolbar;
    private TextView goodsNameText;
    private LinearLayout styleContainer;
    private TextView descriptionText;
    private FlowRadioGroup styleGroup;
    private ImageView decreaseButton, increaseButton;
    private TextView numberText;
    private TextView totalPriceText;
    private EditText consigneeEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private Button submitButton;

    /**
     * Mirrors the number shown in numberText; it is read back from that text before each use, so
     * the text view is the real source of the count.
     */
    private int quantity;
    /**
     * Null when the intent carries no "goods" extra; onCreate then leaves the form unfilled but
     * still attaches the listeners.
     */
    private ChapterHolder goods;

    /**
     * 10dp in pixels, used as the left margin between style buttons.
     */
    private int itemMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492969);

        KeyboardWatcher.install(this);

        itemMargin = ScreenUtil.dpToPx(10.0F, this);

        goods = (ChapterHolder) getIntent().getSerializableExtra("goods");

        toolbar =  findViewById(2131297743);
        goodsNameText = findViewById(2131298010);
        styleContainer = findViewById(2131297090);
        descriptionText = findViewById(2131297988);
        styleGroup = findViewById(2131296805);
        increaseButton = findViewById(2131296935);
        decreaseButton = findViewById(2131296936);
        numberText = findViewById(2131297986);
        totalPriceText = findViewById(2131298053);
        consigneeEdit = findViewById(2131296735);
        phoneEdit = findViewById(2131296742);
        addressEdit = findViewById(2131296732);
        submitButton = findViewById(2131296438);

        // The starting count comes from the text the layout gives numberText, not from code.
        quantity = Integer.parseInt(numberText.getText().toString());;

        if (goods != null && goods.info != null && goods.chapters != null) {
            goodsNameText.setText(goods.chapters.title);

            // The style section is shown only when there is at least one extraInfo entry.
            boolean show = goods.chapters.extraInfo != null && goods.chapters.extraInfo.length > 0;

            styleContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            styleGroup.setVisibility(show ? View.VISIBLE : View.GONE);

            if (!TextUtils.isEmpty(goods.chapters.extraInfoTitle)) {
                descriptionText.setText(getString(2131690130, goods.chapters.extraInfoTitle));
            }

            if (show) {
                boolean checked = false;

                // Each style button's id is its index into extraInfo, and getSelectedStyleId
                // relies on that to index the array directly.
                for (int i = 0; i < goods.chapters.extraInfo.length; i++) {
                    GoodsItem item = goods.chapters.extraInfo[i];

                    RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(2131493192, styleGroup, false);
                    // the button id is the index of the style item
                    button.setId(i);

                    RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) button.getLayoutParams();

                    // The first button gets no left margin, so the spacing falls only between
                    // buttons.
                    if (i > 0) {
                        lp.leftMargin = itemMargin;
                    }

                    button.setLayoutParams(lp);

                    String text;

                    // A style that is sold out or has a nonzero status gets a status suffix on its
                    // label. The status uses the goods info's flags by default. When the entry has
                    // a positive goodsId and findItem finds a match, the match's flags are used
                    // instead.
                    if (item.soldOut || item.status != 0) {
                        String status;
                        boolean soldOut = goods.info.soldOut;
                        int st = goods.info.status;

                        if (item.goodsId > 0) {
                            GoodsItem m = goods.findItem(item.goodsId);
                            if (m != null) {
                                soldOut = m.soldOut;
                                st = m.status;
                            }
                        }

                        // Sold out takes precedence over status. Status 0, status 1 and any other
                        // value each pick their own string.
                        if (soldOut) {
                            status = getString(2131690119);
                        } else {
                            switch (st) {
                                case 0:
                                    status = getString(2131690118);
                                    break;
                                case 1:
                                    status = getString(2131690117);
                                    break;
                                default:
                                    status = getString(2131690120);
                                    break;
                            }
                        }

                        text = getString(2131690129, item.goodsName, status);
                    } else {
                        text = item.goodsName;
                    }

                    button.setText(text);

                    // Only entries that are neither sold out nor nonzero in status can be chosen.
                    // Of those, only the first is checked, because of the checked flag below.
                    boolean enabled = !item.soldOut && item.status == 0;
                    button.setEnabled(enabled);
                    button.setChecked(enabled && !checked);

                    styleGroup.addView(button);

                    // Once the group reports a checked id, checked stays true, so later enabled
                    // buttons start unchecked. For entries [sold out, ok, ok], button 0 is
                    // disabled, button 1 is checked and button 2 is unchecked.
                    checked = checked || styleGroup.getCheckedRadioButtonId() != -1;
                }
            }

            // Each hint is set in a small 12dp span. A saved delivery value replaces the empty
            // field only when it is non-empty.
            consigneeEdit.setHint(getSmallHint(2131690597));
            String consignee = UserPrefs.getDeliveryConsignee(this);
            if (!TextUtils.isEmpty(consignee)) {
                consigneeEdit.setText(consignee);
            }

            phoneEdit.setHint(getSmallHint(2131690599));
            String phone = UserPrefs.getDeliveryTelephone(this);
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
            }

            addressEdit.setHint(getSmallHint(2131690595));
            String address = UserPrefs.getDeliveryAddress(this);
            if (!TextUtils.isEmpty(address)) {
                addressEdit.setText(address);
            }

            // The total is computed after the style buttons exist, so updatePrice sees the default
            // selection. The change listener is attached later, so the default check does not fire
            // onCheckedChanged.
            quantity = Integer.valueOf(numberText.getText().toString());
            updatePrice(quantity);
        }

        // These listeners are attached even when the goods data was incomplete.
        toolbar.setNavigationOnClickListener(new SubmitOrderCloseListener(this));
        styleGroup.setOnCheckedChangeListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        consigneeEdit.setOnFocusChangeListener(focusListener);
        phoneEdit.setOnFocusChangeListener(focusListener);
        addressEdit.setOnFocusChangeListener(focusListener);
    }

    /**
     * Adds n to the quantity but ignores a negative step when the quantity is exactly 1. For
     * example, 2 with -1 gives 1 and disables decrease; a further -1 does nothing. At 1 or below,
     * the decrease button is disabled and gets the other drawable. The total is then refreshed.
     */
    private void changeQuantity(int n) {
        if (!(quantity == 1 && n < 0)) {
            quantity += n;
            numberText.setText(String.valueOf(quantity));

            if (quantity <= 1) {
                decreaseButton.setEnabled(false);
                decreaseButton.setImageDrawable(getResources().getDrawable(2131231624));
            } else {
                decreaseButton.setEnabled(true);
                decreaseButton.setImageDrawable(getResources().getDrawable(2131231623));
            }

            updatePrice(quantity);
        }
    }

    /**
     * Returns 0 when the goods has no style entries, which means the base price applies. Returns
     * -1 and shows a toast when styles exist but none is checked. Otherwise it uses the checked
     * button id as an index into extraInfo and returns that entry's goodsId. updatePrice calls
     * this too, so the toast can also appear during a price update.
     */
    private int getSelectedStyleId() {
        int id = styleGroup.getCheckedRadioButtonId();

        GoodsItem[] items = goods.chapters.extraInfo;
        int styleId = 0;

        if (items != null && items.length > 0) {
            if (id == -1) {
                Toast.makeText(this, 2131690693, Toast.LENGTH_SHORT).show();
                styleId = -1;
            } else {
                styleId = items[id].goodsId;
            }
        }

        return styleId;
    }

    @NonNull
    private SpannedString getSmallHint(int resId) {
        SpannableString ss = new SpannableString(getString(resId));
        AbsoluteSizeSpan tSpan = new AbsoluteSizeSpan(12, true);
        ss.setSpan(tSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannedString(ss);
    }

    /**
     * The unit price is the price of the selected style when its goodsId is positive and findItem
     * finds it; otherwise it is goods.info.price. The total is count × price, divided by 100 and
     * shown with two decimals. For example, 3 × 1250 = 3750 shows as 37.50.
     */
    private void updatePrice(int count) {
        ChapterHolder goods = this.goods;
        if (goods == null || goods.info == null || goods.chapters == null) {
            return;
        }

        int styleId = getSelectedStyleId();
        int price;

        if (styleId > 0) {
            GoodsItem m = goods.findItem(styleId);
            if (m != null) {
                price = m.price;
            } else {
                price = goods.info.price;
            }
        } else {
            price = goods.info.price;
        }

        int totalPrice = count * price;
        String formatedTotalPrice = BukaUtils.formatTwoDecimals(BukaUtils.divideScale(totalPrice, 100.0, 2));

        totalPriceText.setText(getString(2131689492, formatedTotalPrice));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Re-reads the shown count so the new style's price is multiplied by the current quantity.
        quantity = Integer.valueOf(numberText.getText().toString());
        updatePrice(quantity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296438: // submit button
                boolean isSubmit = true;
                String consignee = this.consigneeEdit.getText().toString();
                String phone = this.phoneEdit.getText().toString();
                String address = this.addressEdit.getText().toString();
                int hintRes = 0;

                // Fields are checked in the order consignee, phone, address, and only the first
                // empty one is reported. Its message is the field's string followed by a shared
                // suffix string.
                if (TextUtils.isEmpty(consignee)) {
                    hintRes = 2131690124;
                } else if (TextUtils.isEmpty(phone)) {
                    hintRes = 2131690127;
                } else if (TextUtils.isEmpty(address)) {
                    hintRes = 2131690123;
                }

                if (hintRes != 0) {
                    isSubmit = false;
                    String text = getString(hintRes) + getString(2131689764);
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                }

                if (isSubmit) {
                    int styleId = getSelectedStyleId();
                    if (styleId < 0) {
                        // No style is chosen when styles exist; the toast has already been shown,
                        // so the form stays open.
                        break;
                    }
                    ChapterHolder goods = this.goods;
                    int price;
                    // Uses the same price rule as updatePrice, so the returned price matches the
                    // shown total.
                    if (styleId > 0) {
                        GoodsItem m = goods.findItem(styleId);
                        if (m != null) {
                            price = m.price;
                        } else {
                            price = goods.info.price;
                        }
                    } else {
                        price = goods.info.price;
                    }

                    int totalPrice;
                    quantity = Integer.valueOf(numberText.getText().toString());
                    totalPrice = quantity * price;

                    consignee = this.consigneeEdit.getText().toString();
                    phone = this.phoneEdit.getText().toString();
                    address = this.addressEdit.getText().toString();

                    // Saved so that the next order form starts with these values filled in.
                    UserPrefs.setDeliveryConsignee(this, consignee);
                    UserPrefs.setDeliveryTelephone(this, phone);
                    UserPrefs.setDeliveryAddress(this, address);

                    int n = quantity;
                    // The caller reads these keys from the result. styleId is 0 when the goods has
                    // no styles.
                    Intent intent = new Intent();
                    intent.putExtra("num", n);
                    intent.putExtra("price", price);
                    intent.putExtra("totalPrice", totalPrice);
                    intent.putExtra("styleId", styleId);
                    intent.putExtra("consignee", consignee);
                    intent.putExtra("phone", phone);
                    intent.putExtra("address", address);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case 2131296936: // decrease button
                changeQuantity(-1);
                break;
            case 2131296935: // increase button
                changeQuantity(1);
                break;
        }
    }

    /**
     * Clears a field's hint while it has focus and restores the small hint when focus leaves. Each
     * field maps to the same hint string that onCreate sets for it.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            int res;

            switch (id) {
                case 2131296735: // consignee
                    res = 2131690597;
                    updateHintOnFocus((EditText) v, hasFocus, res);
                    break;
                case 2131296742: // phone
                    res = 2131690599;
                    updateHintOnFocus((EditText) v, hasFocus, res);
                    break;
                case 2131296732: // address
                    res = 2131690595;
                    updateHintOnFocus((EditText) v, hasFocus, res);
                    break;
            }
        }
    };

    /**
     * An empty hint while focused keeps the hint from showing under the cursor; on blur it is
     * rebuilt through getSmallHint so it keeps the 12dp size.
     */
    void updateHintOnFocus(EditText editText, boolean hasFocus, int resId) {
        if (hasFocus) {
            editText.setHint("");
        } else {
            editText.setHint(getSmallHint(resId));
        }
    }
}
