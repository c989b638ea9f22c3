/*
 * Stacks image-text buttons vertically and styles them as one joined group. Each addItem call
 * appends a button and swaps backgrounds so that a lone item, the top item, the middle items and
 * the bottom item each get their own drawable. The items list mirrors the layout's children, and
 * removeAllItems clears both together. Each button paints a right-aligned arrow bitmap behind its
 * text.
 */
package com.lanrinix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanrinix.R;

import java.util.ArrayList;
import java.util.List;

public class List_RoundButton extends LinearLayout
{
	List<Button_ImageText> items = new ArrayList<Button_ImageText>();

	public List_RoundButton(Context context)
	{
		super(context);

	}

	public List_RoundButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public Button_ImageText addItem()
	{
		return addItem(null);
	}

	public Button_ImageText addItem(Object tag)
	{
		Button_ImageText vi = new Button_ImageText(getContext());
		if (tag != null)
			vi.setTag(tag);

		// Density converts dp to pixels; at density 2 the button is 600 by 120 px and the left
		// padding is 20 px.
		float d = getContext().getResources().getDisplayMetrics().density;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (300 * d), (int) (60 * d));

		vi.setLayoutParams(lp);

		vi.setTextSize(18);
		vi.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

		// background depends on position: single, first, middle or last item
		if (items.isEmpty())
		{
			vi.setBackgroundResource(R.drawable.dish_button);
		}
		else if (items.size() == 1)
		{
			((LinearLayout.LayoutParams) items.get(0).getLayoutParams()).setMargins(0, 0, 0, -1);
			// With one existing item, that item becomes the top piece; its -1 bottom margin makes
			// the adjacent borders overlap by one pixel.
			items.get(0).setBackgroundResource(R.drawable.dish_button_0);
			items.get(0).invalidate();
			items.get(0).setPadding((int)(10 * d), 0, 0, 0);
			vi.setBackgroundResource(R.drawable.dish_button_2);
		}
		else
		{
			// With two or more items, the current last one becomes a middle piece before the new
			// item takes the bottom drawable.
			Button b = items.get(items.size() - 1);
			b.setBackgroundResource(R.drawable.dish_button_1);
			((LinearLayout.LayoutParams) b.getLayoutParams()).setMargins(0, 0, 0, -1);
			b.setPadding((int)(10 * d), 0, 0, 0);
			vi.setBackgroundResource(R.drawable.dish_button_2);
		}

		lp.setMargins(0, 0, 0, 0);
		vi.setPadding((int)(10 * d), 0, 0, 0);

		items.add(vi);
		addView(vi);

		return vi;
	}

	public int size()
	{
		return items.size();
	}
	public Button_ImageText get(int i)
	{
		return items.get(i);
	}

	public void removeAllItems()
	{
		items.clear();
		this.removeAllViews();
	}

	public class Button_ImageText extends Button
	{
		private int             resourceId = 0;
		private Bitmap  bitmap;

		public Button_ImageText(Context context)
		{
			super(context);
			this.setClickable( true );

			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_expend_right);
		}

		public Button_ImageText(Context context, AttributeSet attrs)
		{
			super( context, attrs );

			this.setClickable( true );

			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chevron_1);
		}

		public Button_ImageText(Context context, AttributeSet attrs, int defStyle)
		{
			super( context, attrs, defStyle );

			this.setClickable( true );

			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chevron_1);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// The arrow sits 40 px left of the right edge and is centred vertically; for example,
			// a height of 120 and a bitmap height of 40 give y = 40. It is drawn before
			// super.onDraw, so the text paints over it.
			int x = this.getMeasuredWidth() - bitmap.getWidth() - 40;
			int y = (this.getHeight() - bitmap.getHeight()) >> 1;

			canvas.drawBitmap(bitmap, x, y, null );

			super.onDraw(canvas);
		}

		public void setIcon( Bitmap bitmap )
		{
			this.bitmap = bitmap;
			this.invalidate();			// force to refresh the view
		}

		public void setIcon( int resourceId )
		{
			this.bitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
			this.invalidate();			// force to refresh the view
		}
	}

}
