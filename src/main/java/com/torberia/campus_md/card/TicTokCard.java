/*
 * Inflates the card_tictok layout into a BusCard tagged '2' and sends its clicks to the listener
 * passed in; both ClickCallback methods have empty bodies, so calling them has no effect.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;

public class TicTokCard implements ClickCallback
{
	public BusCard card;
	private final Context context;
	private final View.OnClickListener clickListener;

	public TicTokCard(Context context, LayoutInflater layoutInflater, View.OnClickListener clickListener)
	{
		card = (BusCard)layoutInflater.inflate(R.layout.card_tictok, null);
		card.cardType = '2';
		this.clickListener = clickListener;
		this.context = context;
		card.setOnClickListener(this.clickListener);
	}

	@Override
	public void onViewClick(View v)
	{

	}

	@Override
	public void onDismiss()
	{

	}
}
