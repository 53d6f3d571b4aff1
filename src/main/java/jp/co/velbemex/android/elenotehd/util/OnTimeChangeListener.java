/*
 * Keeps a four-digit time picker (hour tens and ones, minute tens and ones) within its hour and
 * minute limits each time one digit picker changes, then shows the corrected time in the dialog's
 * title. Each event rebuilds the hour and minute as tens*10+ones and picks its correction from the
 * picker that fired. For touch changes to a ones digit, a wrap from 9 to 0 or 0 to 9 is carried
 * into the tens digit. updateTitle runs after the correction, so the title shows the digits as
 * they end up.
 */
package jp.co.velbemex.android.elenotehd.util;

/**
 * 時間を変更したときのリスナー
 * 変更後も正しい時間をTitleに表示するため、ここで判定する
 */
public class OnTimeChangeListener implements NumberPicker_org.OnChangedListener {
	
	/** ログ出力用タグ */
	private static final String TAG = OnTimeChangeListener.class.getSimpleName();
	
	/** 時間の制限値 */
	private final int hMaxRange;
	/** 分の制限値 */
	private final int mMaxRange;
	/** 時間タグ2 */
	private final NumberPicker_org mHour2;
	/** 時間タグ1 */
	private final NumberPicker_org mHour1;
	/** 分タグ2 */
	private final NumberPicker_org mMinute2;
	/** 分タグ1 */
	private final NumberPicker_org mMinute1;
	/** 現在の時間 */
	private int currentHour;
	/** 現在の分 */
	private int currentMinute;
	/**
	 * TimePickerDialogのクラス
	 * Titleを表示している関係上必要
	 */
	private final TimePickerDialog_org mTimePickerOrg;


	/** コンストラクタ 
	 * @param timeDialog TimePickerDialogクラス
	 * @param mHour1 時間の1の桁
	 * @param mHour2 時間の10の桁
	 * @param hMaxRange 時間の制限値
	 * @param mMinute1 分の1の桁
	 * @param mMinute2 分の10の桁
	 * @param mMaxRange 分の制限値
	 */
	public OnTimeChangeListener(TimePickerDialog_org timeDialog, NumberPicker_org mHour1, NumberPicker_org mHour2, int hMaxRange, NumberPicker_org mMinute1, NumberPicker_org mMinute2, int mMaxRange) {
		this.hMaxRange = hMaxRange;
		this.mMaxRange = mMaxRange;
		this.mHour2 = mHour2;
		this.mHour1 = mHour1;
		this.mMinute2 = mMinute2;
		this.mMinute1 = mMinute1;
		this.mTimePickerOrg = timeDialog;
		// The constructor reads the digits the pickers already hold, e.g. tens 1 and ones 5 give
		// hour 15.
		currentHour = (mHour2.getCurrent() * 10) + mHour1.getCurrent();
		currentMinute = (mMinute2.getCurrent() * 10) + mMinute1.getCurrent(); 
	}

	/**
	 * TimePickerの時間・分の値が変更されたイベント.
	 */
	@Override
	public void onChanged(NumberPicker_org picker, int oldVal, int newVal, boolean numberPickerTouched) {

		// Both values are rebuilt before any correction, so every check below sees the combination
		// the user just produced, not the corrected one.
		currentHour = (mHour2.getCurrent() * 10) + mHour1.getCurrent();
		currentMinute = (mMinute2.getCurrent() * 10) + mMinute1.getCurrent();
		// 時間・分それぞれについて現在の値を見て制限値を超えたら補正を掛ける
		if (picker == mHour2) {
			
			LogWriter.d(TAG, "mHour2: mHour2=" + mHour2.getCurrent()  + " mHour1=" + mHour1.getCurrent() + " mMinute2=" + mMinute2.getCurrent() + " mMinute1=" + mMinute1.getCurrent());
			
			// With hMaxRange 23, turning the tens digit to 2 while the ones digit is 7 gives 27,
			// which exceeds the limit, so the ones digit is cleared and the hour becomes 20.
			if (currentHour > hMaxRange) {
				mHour1.setCurrent(0);
			}
			
		} else if (picker == mHour1) {
			
			LogWriter.d(TAG, "mHour1 mHour2=" + mHour2.getCurrent()  + " mHour1=" + mHour1.getCurrent() + " mMinute2=" + mMinute2.getCurrent() + " mMinute1=" + mMinute1.getCurrent());
			
			// The carry logic runs only for touch changes; any other change to the ones digit that
			// passes the limit clears just the tens digit, e.g. 27 becomes 07.
			if (numberPickerTouched) {
				// 変化時に上位の桁をインクリメントする
				if (currentHour%10 == 0 && oldVal == 9 && newVal == 0) {
					// A 9 to 0 wrap carries upward, e.g. 19 wraps to 10 and the tens digit is
					// raised to give 20.
					mHour2.setCurrent(mHour2.getCurrent() + 1);
				}
				// 変化時に上位の桁をデクリメントする
				if (currentHour%10 == 9 && oldVal == 0 && newVal == 9) {
					
					// A 0 to 9 wrap borrows from the tens digit, e.g. 10 becomes 19 and then 09.
					// If the tens digit is already 0 (00 becomes 09), the hour jumps to the limit
					// instead, so with hMaxRange 23 it shows 23.
					if (currentHour/10 != 0) {
						mHour2.setCurrent(mHour2.getCurrent() - 1);
					} else if (currentHour/10 == 0) {
						mHour2.setCurrent(hMaxRange/10);
						mHour1.setCurrent(hMaxRange%10);
					}
				}
				
				// 制限値を超えたら両方の桁を0に戻す
				if (currentHour > hMaxRange) {
					// Both digits are cleared when the pre-correction hour is over the limit,
					// except at 29. In the 20 to 29 wrap the borrow above has already lowered the
					// tens digit to give 19.
					if (currentHour != 29) {	// 29の場合は補正しない
						mHour2.setCurrent(0);
						mHour1.setCurrent(0);
					}
				}
			} else if (currentHour > hMaxRange) {
				// タッチ以外で変更された場合は10の桁のみ補正する
				mHour2.setCurrent(0);
			}
			
		} else if (picker == mMinute2) {
			
			LogWriter.d(TAG, "mMinute2 mHour2=" + mHour2.getCurrent()  + " mHour1=" + mHour1.getCurrent() + " mMinute2=" + mMinute2.getCurrent() + " mMinute1=" + mMinute1.getCurrent());
			
			// With mMaxRange 59, a tens digit that makes 65 is cleared to give 05.
			if (currentMinute > mMaxRange) {
				mMinute2.setCurrent(0);
			}
			
		} else if (picker == mMinute1) {
			
			LogWriter.d(TAG, "mMinute1 mHour2=" + mHour2.getCurrent()  + " mHour1=" + mHour1.getCurrent() + " mMinute2=" + mMinute2.getCurrent() + " mMinute1=" + mMinute1.getCurrent());
			
			if (numberPickerTouched) {
                // 変化時に上位の桁をインクリメントする
                if (currentMinute%10 == 0 && oldVal == 9 && newVal == 0) {
                    // At tens 5, a 59 to 50 wrap would carry to 60, so the minute goes to 00
                    // instead. Lower tens digits carry normally, e.g. 19 to 10 becomes 20.
                    if (currentMinute/10 != 5) {
                        mMinute2.setCurrent(mMinute2.getCurrent() + 1);
                    } else {
                        mMinute2.setCurrent(0);
                        mMinute1.setCurrent(0);
                    }
                }
                // 変化時に上位の桁をデクリメントする
                if (currentMinute%10 == 9 && oldVal == 0 && newVal == 9) {
                    // Borrow as for hours: 20 to 29 becomes 19, and 00 to 09 jumps to the limit,
                    // e.g. 59.
                    if (currentMinute/10 != 0) {
                        mMinute2.setCurrent(mMinute2.getCurrent() - 1);
                    } else if (currentMinute/10 == 0) {
                        mMinute2.setCurrent(mMaxRange/10);
                        mMinute1.setCurrent(mMaxRange%10);
                    }
                }
            }	
			// This check runs for touch and non-touch changes alike and uses the pre-correction
			// minute.
			if (currentMinute > mMaxRange) {
				mMinute2.setCurrent(0);
				mMinute1.setCurrent(0);
			}
			
		} 
		
		// The digits are read back from the pickers, so the title includes every correction made
		// above.
		mTimePickerOrg.updateTitle(mHour2.getCurrent(),mHour1.getCurrent(),mMinute2.getCurrent(),mMinute1.getCurrent());
		LogWriter.d(TAG, "updateTitle" 
				+ Integer.toString(mHour2.getCurrent())
				+ Integer.toString(mHour1.getCurrent())
				+ ":" 
				+ Integer.toString(mMinute2.getCurrent())
				+ Integer.toString(mMinute1.getCurrent()));
	}
	

}
