/*
 * Wraps an inflated card_order_template BusCard and exposes setters for its icon, text, background
 * colour and fixed icon; callers add the public card to a layout.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.BusCard;

public class ReorderCard {
    private ImageView icon, fixedIcon;
    private TextView text;
    public BusCard card;

    public ReorderCard(Context context, LayoutInflater layoutInflater) {
        // With a null parent the root's layout parameters are not applied until the card is added
        // somewhere.
        card = (BusCard)layoutInflater.inflate(R.layout.card_order_template, null);
        icon = (ImageView) card.findViewById(R.id.home_cards_reorder_icon);
        text = (TextView) card.findViewById(R.id.home_cards_reorder_text);
        fixedIcon = (ImageView) card.findViewById(R.id.home_cards_reorder_fixed);
    }

    public void setIconResource(int id) {
        icon.setImageResource(id);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * Each component is expected in 0–255 with alpha fully opaque, e.g. (255, 0, 0) is opaque red.
     */
    public void setCardColor(int r, int g, int b) { card.setCardBackgroundColor(Color.rgb(r, g, b)); }

    public void setFixedIconVisible(boolean isVisible) {
        if(isVisible) fixedIcon.setVisibility(View.VISIBLE);
        else fixedIcon.setVisibility(View.GONE);
    }
}
