/*
 * Lets the user pick a color with four seek bars for red, green, blue and alpha, seven preset
 * swatches and a preview swatch, and hands the color back to the caller. onCreate splits the
 * incoming argb extra into its four channels, fills the text labels and seek bars, and attaches
 * the listeners. Moving a bar copies its value into the matching label and repaints the preview.
 * Tapping a preset copies its red, green and blue from resource arrays and sets alpha to 255. Ok
 * parses the four labels and returns them along with the combined color; Cancel finishes without
 * setting a result.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;

public class ViewSettingColorPicker extends Activity {

	//	シークバーにつける変数チェンジリスナー
	private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener
			= new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(final SeekBar seekBar, final int progress
				, final boolean fromUser) {
			// The bar's id picks the label that mirrors it. Ok reads these labels back, so they
			// must stay equal to the bars.
			int id = 0;
			if (seekBar.getId() == R.id.SeekR) {
				id = R.id.TextR;
			} else if (seekBar.getId() == R.id.SeekG) {
				id = R.id.TextG;
			} else if (seekBar.getId() == R.id.SeekB) {
				id = R.id.TextB;
			} else if (seekBar.getId() == R.id.SeekA) {
				id = R.id.TextA;
			}

			TextView value = (TextView) findViewById(id);
			value.setText(Integer.toString(progress));

			setColor();
		}

		@Override
		public void onStartTrackingTouch(final SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
		}
	};

	//	Ok,Cancel,色ボタンにつけるクリックリスナー
	private final View.OnClickListener onClickListener
			= new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			if (view.getId() == R.id.Ok) {
				Intent intent = new Intent();
				// Each label holds a decimal channel value. The four values go out as label text
				// under a, r, g and b, and also as one int under argb built by Color.argb.
				int a = Integer.parseInt((String) ((TextView) findViewById(R.id.TextA)).getText());
				int r = Integer.parseInt((String) ((TextView) findViewById(R.id.TextR)).getText());
				int g = Integer.parseInt((String) ((TextView) findViewById(R.id.TextG)).getText());
				int b = Integer.parseInt((String) ((TextView) findViewById(R.id.TextB)).getText());
				intent.putExtra("a", ((TextView) findViewById(R.id.TextA)).getText());
				intent.putExtra("r", ((TextView) findViewById(R.id.TextR)).getText());
				intent.putExtra("g", ((TextView) findViewById(R.id.TextG)).getText());
				intent.putExtra("b", ((TextView) findViewById(R.id.TextB)).getText());
				intent.putExtra("argb", Color.argb(a, r, g, b));

				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (view.getId() == R.id.Cancel) {
				finish();
			} else if (view.getId() == R.id.Color01
					|| view.getId() == R.id.Color02
					|| view.getId() == R.id.Color03
					|| view.getId() == R.id.Color04
					|| view.getId() == R.id.Color05
					|| view.getId() == R.id.Color06
					|| view.getId() == R.id.Color07) {
				((TextView) findViewById(R.id.TextR))
						.setText(String.valueOf(
								colors(view.getId(), "r")));
				((SeekBar) findViewById(R.id.SeekR))
						.setProgress(colors(view.getId(), "r"));
				((TextView) findViewById(R.id.TextG))
						.setText(String.valueOf(
								colors(view.getId(), "g")));
				((SeekBar) findViewById(R.id.SeekG))
						.setProgress(colors(view.getId(), "g"));
				((TextView) findViewById(R.id.TextB))
						.setText(String.valueOf(
								colors(view.getId(), "b")));
				((SeekBar) findViewById(R.id.SeekB))
						.setProgress(colors(view.getId(), "b"));
				((TextView) findViewById(R.id.TextA)).setText("255");
				((SeekBar) findViewById(R.id.SeekA)).setProgress(255);

				// Alpha is forced to 255, so a preset always shows opaque whatever alpha was set
				// before.
				setColor();
			}
		}
	};

	/**色が選択されたときRGB値のint配列からRGBの値を返す
	 * @param id   選択された色のID
	 * @param color R,G,Bどの色か
	 * @return     選択された色のRGB値
	 */
	private int colors(final int id, final String color) {
		int num = 0;
		// Color01 to Color07 map to indexes 0 to 6 of the local_event_colors_r, _g and _b arrays;
		// any other id reads index 0.
		int cid = 0;
		Resources normalRes = getResources();
		if (id == R.id.Color01) {
			cid = 0;
		} else if (id == R.id.Color02) {
			cid = 1;
		} else if (id == R.id.Color03) {
			cid = 2;
		} else if (id == R.id.Color04) {
			cid = 3;
		} else if (id == R.id.Color05) {
			cid = 4;
		} else if (id == R.id.Color06) {
			cid = 5;
		} else if (id == R.id.Color07) {
			cid = 6;
		}
		// A channel name other than "r", "g" or "b" returns 0.
		if (color == "r") {
			int[] r = normalRes.getIntArray(R.array.local_event_colors_r);
			num = r[cid];
		} else if (color == "g") {
			int[] g = normalRes.getIntArray(R.array.local_event_colors_g);
			num = g[cid];
		} else if (color == "b") {
			int[] b = normalRes.getIntArray(R.array.local_event_colors_b);
			num = b[cid];
		}
		return num;
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewsetting_colorpicker);

		//	Intent取得
		Intent intent = getIntent();

		//	色取得
		Resources normalRes = getResources();
		// The first seven entries of local_event_colors paint the preset swatches, so the array
		// must hold at least seven.
		int[] colors = normalRes.getIntArray(R.array.local_event_colors);

		//	リスト表示
		((ImageView) findViewById(R.id.Color01)).setBackgroundColor(colors[0]);
		((ImageView) findViewById(R.id.Color02)).setBackgroundColor(colors[1]);
		((ImageView) findViewById(R.id.Color03)).setBackgroundColor(colors[2]);
		((ImageView) findViewById(R.id.Color04)).setBackgroundColor(colors[3]);
		((ImageView) findViewById(R.id.Color05)).setBackgroundColor(colors[4]);
		((ImageView) findViewById(R.id.Color06)).setBackgroundColor(colors[5]);
		((ImageView) findViewById(R.id.Color07)).setBackgroundColor(colors[6]);

		//	RGB設定
		int argb = intent.getIntExtra("argb", -1);
		// When there is no argb extra, the default of -1 decodes below to 255 in every channel,
		// which is opaque white.
		int a;
		int r;
		int g;
		int b;

		//	初期値のRGB表示
		if (argb < 0) {
			// A negative argb, meaning alpha of 128 or more, becomes its bitwise complement -argb
			// - 1, which is non-negative. Each channel is then read as 255 minus the complement's
			// byte. For opaque black, -16777216, the complement is 16777215, giving a = 255 and r
			// = g = b = 0.
			argb = (argb * -1) - 1;
			a = 255 - (int) (argb / (Math.pow(256, 3)));
			r = 255 - (int) ((argb / (Math.pow(256, 2))) % (Math.pow(256, 1)));
			g = 255 - (int) ((argb / (Math.pow(256, 1))) % (Math.pow(256, 1)));
			b = 255 - (int) (argb % (Math.pow(256, 1)));

		} else {
			// A non-negative argb is split by dividing by powers of 256 and taking the remainder
			// mod 256, so alpha here can only be 0 to 127. For example, 0x40FF8000 gives a 64, r
			// 255, g 128 and b 0.
			a = (int) (argb / (Math.pow(256, 3)));
			r = (int) ((argb / (Math.pow(256, 2))) % (Math.pow(256, 1)));
			g = (int) ((argb / (Math.pow(256, 1))) % (Math.pow(256, 1)));
			b = (int) (argb % (Math.pow(256, 1)));
		}
		((TextView) findViewById(R.id.TextR)).setText(String.valueOf(r));
		((TextView) findViewById(R.id.TextG)).setText(String.valueOf(g));
		((TextView) findViewById(R.id.TextB)).setText(String.valueOf(b));
		((TextView) findViewById(R.id.TextA)).setText(String.valueOf(a));
		((SeekBar) findViewById(R.id.SeekR)).setProgress(r);
		((SeekBar) findViewById(R.id.SeekG)).setProgress(g);
		((SeekBar) findViewById(R.id.SeekB)).setProgress(b);
		((SeekBar) findViewById(R.id.SeekA)).setProgress(a);

		//	RGBリスナー
		SeekBar seekr = (SeekBar) findViewById(R.id.SeekR);
		// The labels above are set directly because the bar listeners are attached only after the
		// progress values are set.
		seekr.setOnSeekBarChangeListener(onSeekBarChangeListener);
		SeekBar seekg = (SeekBar) findViewById(R.id.SeekG);
		seekg.setOnSeekBarChangeListener(onSeekBarChangeListener);
		SeekBar seekb = (SeekBar) findViewById(R.id.SeekB);
		seekb.setOnSeekBarChangeListener(onSeekBarChangeListener);
		SeekBar seeka = (SeekBar) findViewById(R.id.SeekA);
		seeka.setOnSeekBarChangeListener(onSeekBarChangeListener);

		//	クリックリスナー
		ImageView color01 = (ImageView) findViewById(R.id.Color01);
		color01.setOnClickListener(onClickListener);
		ImageView color02 = (ImageView) findViewById(R.id.Color02);
		color02.setOnClickListener(onClickListener);
		ImageView color03 = (ImageView) findViewById(R.id.Color03);
		color03.setOnClickListener(onClickListener);
		ImageView color04 = (ImageView) findViewById(R.id.Color04);
		color04.setOnClickListener(onClickListener);
		ImageView color05 = (ImageView) findViewById(R.id.Color05);
		color05.setOnClickListener(onClickListener);
		ImageView color06 = (ImageView) findViewById(R.id.Color06);
		color06.setOnClickListener(onClickListener);
		ImageView color07 = (ImageView) findViewById(R.id.Color07);
		color07.setOnClickListener(onClickListener);
		Button ok = (Button) findViewById(R.id.Ok);
		ok.setOnClickListener(onClickListener);
		Button cancel = (Button) findViewById(R.id.Cancel);
		cancel.setOnClickListener(onClickListener);

		// Paints the preview once so it matches the starting channels before any bar moves.
		setColor();

	}

	/**
	 * ImageViewに色を設定するメソッド.
	 */
	private void setColor() {
		SeekBar r = (SeekBar) findViewById(R.id.SeekR);
		SeekBar b = (SeekBar) findViewById(R.id.SeekB);
		SeekBar g = (SeekBar) findViewById(R.id.SeekG);
		SeekBar a = (SeekBar) findViewById(R.id.SeekA);
		ImageView color = (ImageView) findViewById(R.id.Color08);
		// The preview takes its channels from the bars' progress, not from the labels.
		color.setBackgroundColor(Color.argb(a.getProgress(), r.getProgress(), g.getProgress(), b.getProgress()));
	}

}
