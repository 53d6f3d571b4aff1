/*
 * Draws a horizontal level meter of twenty equal cells, filling the first ones with the lit bitmap
 * and the rest with the unlit one, in proportion to a stored level from 0 to 100. Each constructor
 * loads both bitmaps through initLayout. setRecordingLevel only stores the value, and onDraw reads
 * it at the next draw. Because onDraw reads the bitmap array, it must not run after releaseLayout
 * has cleared it.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.velbemex.android.elenotehd.R;

public class RecordingLevelView extends LinearLayout {

//////////////////////////////////////////////////////////////////////////////////////////
//	Vars
//////////////////////////////////////////////////////////////////////////////////////////

	/* Vars. */
	int m_nLevel = 0;
	
	/**
	 * Holds two bitmaps: index 1 is drawn for lit cells and index 0 for the remaining cells, and
	 * the size of index 0 sets the cell height.
	 */
	Bitmap	m_bmpIndicator[];
	
	final int LEVEL_NUM		= 20;
	final int LEVEL_MAX		= 100;
	
//////////////////////////////////////////////////////////////////////////////////////////
//	Constructor
//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor.
	 * 
	 */
	public RecordingLevelView( Context context )
	{
		super(context);
		initLayout();
	}

	public RecordingLevelView( Context context, AttributeSet attrs )
	{
		super(context, attrs );
		initLayout();
	}
	
	/**
	 * Initialize.
	 * 
	 */
	protected void	initLayout()
	{
		// Runs from both constructors, so the bitmaps exist before the first draw.
		m_bmpIndicator	= new Bitmap[2];
		
		m_bmpIndicator[0] = BitmapFactory.decodeResource( getResources(), R.drawable.vm_input_indicator_vol_1 );
		m_bmpIndicator[1] = BitmapFactory.decodeResource( getResources(), R.drawable.vm_input_indicator_vol_2 );
	}
	
	/**
	 * Release.
	 * 
	 */
	protected void	releaseLayout()
	{
		m_bmpIndicator[0] = null;
		m_bmpIndicator[1] = null;

		m_bmpIndicator = null;
	}
	
//////////////////////////////////////////////////////////////////////////////////////////
//	System
//////////////////////////////////////////////////////////////////////////////////////////

	/* Draw the level indicator. */
	protected void	onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
		
		int w = m_bmpIndicator[0].getWidth();
		int h = m_bmpIndicator[0].getHeight();
		// Half of the width left over after dividing into twenty cells; for a width of 410 this is
		// 410 % 20 / 2 = 5.
		int lw = this.getWidth() % LEVEL_NUM / 2;
		// Cell width for the same 410 example: (410 - 5) / 20 = 20 in integer division.
		int level_width = (this.getWidth() - lw) / LEVEL_NUM;
		int ox = (((View)this.getParent()).getWidth() - this.getWidth()) / 2;
		// Centres the bitmap vertically inside the view.
		int py = (this.getHeight() - h) / 2;
		int i;
		// Number of lit cells, rounded down: a level of 57 gives 57 * 20 / 100 = 11, and any level
		// below 5 lights none.
		int nLevelOn = m_nLevel * LEVEL_NUM / LEVEL_MAX;
		// Left margin that centres all twenty cells; with width 410 and cell width 20 this is (410
		// - 400) / 2 = 5.
		int px = (this.getWidth() - level_width * LEVEL_NUM) / 2;
		
		Rect	rcSrc = new Rect();
		// The source rectangle covers the whole bitmap; the vertical offset used to centre the
		// bitmap applies only to the destination.
		rcSrc.set( 0, 0, w, h );
		Rect	rcDst = new Rect();
		rcDst.set( px, py, px + level_width, py + h  );
		
		// The destination rectangle moves one cell right after each draw, and the second loop
		// continues from where this one stops, so twenty cells are drawn in all.
		for( i = 0 ; i < nLevelOn ; i++ )
		{
			canvas.drawBitmap( m_bmpIndicator[1], rcSrc, rcDst, null );
			rcDst.offset( level_width, 0 );
		}
		for( i = nLevelOn ; i < LEVEL_NUM ; i++ )
		{
			canvas.drawBitmap( m_bmpIndicator[0], rcSrc, rcDst, null );
			rcDst.offset( level_width, 0 );
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Set recording level.
	 * @param level 録音レベル (0-100%)
	 * @return 0:Succeeded 1:Failed
	 */
	public int setRecordingLevel( int level )
	{
		// Values outside 0 to 100 are rejected with 1, and the previously stored level stays.
		if( level < 0 || level > LEVEL_MAX )
		{	// レベル範囲外.
			return 1;
		}
		
		m_nLevel = level;
		
		return 0;
	}

}
